/*
 * Abstract base for banner ad adapters: subclasses supply the banner view, and notfiyShow logs the
 * show and sends two event reports with tracking info that carries the current session id.
 */
package com.anythink.banner.loader;

import android.content.Context;
import android.view.View;

import com.anythink.core.common.AdLoadManager;
import com.anythink.core.common.base.AdConst;
import com.anythink.core.common.base.BaseAdAdapter;
import com.anythink.core.common.report.AgentEventManager;
import com.anythink.core.common.track.AdTrackingInfo;

public abstract class BannerAdBase extends BaseAdAdapter {

    public abstract View getBannerView();

    /**
     * 广告曝光
     * @param context
     */
    public final void notfiyShow(Context context) {
        AdTrackingInfo trackingInfo = getTrackingInfo();
        // Without tracking info, nothing is logged or reported.
        if (trackingInfo != null) {
            log(AdConst.LogKey.ACTION_SHOW, AdConst.LogKey.RESULT_SUCCESS, "");
            AdLoadManager adSource = AdLoadManager.getLoadManager(trackingInfo.getUnitId());
            // The session id comes from the load manager registered for this unit id, or is an
            // empty string if none is registered.
            trackingInfo.sessionId = adSource != null ? adSource.getSessionId() : "";
            // sessionId is set before both reports, so each one carries it.
            AgentEventManager.getInstance(context).report(4, trackingInfo);
            AgentEventManager.getInstance(context).report(13, trackingInfo);
        }
    }
}
