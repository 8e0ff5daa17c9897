/*
 * Runs a banner adapter's load on the TaskExecutor instead of the calling thread. Any Throwable
 * that escapes the adapter call becomes a load failure with error code 2006 on the listener.
 * createAdapter wraps CustomBannerFactory, logs any reflection failure and returns null.
 */
package com.anythink.banner.loader.adapter;

import android.content.Context;

import com.anythink.banner.api.ATBannerView;
import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.banner.unitgroup.api.CustomBannerListener;
import com.anythink.core.api.AdError;
import com.anythink.core.api.ErrorCode;
import com.anythink.core.common.base.TaskExecutor;
import com.anythink.core.strategy.PlaceStrategy;

import java.util.Map;

public final class CustomBannerLoader {

    private CustomBannerLoader() {
    }

    @SuppressWarnings("unused")
    private static CustomBannerAdapter createAdapter(PlaceStrategy.UnitGroupInfo unitGroupInfo) {
        try {
            return CustomBannerFactory.createAdapter(unitGroupInfo.adapterClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Load Mediation.
     *
     * @param bannerView
     * @param mContext
     * @param adapter
     * @param mLocalExtra
     * @param listener
     */
    public static void loadBanner(final ATBannerView bannerView, final Context mContext, final CustomBannerAdapter adapter, final Map<String, Object> mLocalExtra,
                                  final CustomBannerListener listener) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //call adapter
                try {
                    // The fourth argument is always null from this path.
                    adapter.loadBannerAd(bannerView, mContext, mLocalExtra, null, listener);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Only Throwables that escape this call are caught; the error carries code
                    // "2006", an empty second field and the exception message.
                    AdError error = ErrorCode.getErrorCode("2006", "", e.getMessage());
                    // listener must not be null, because it is called without a check.
                    listener.onBannerAdLoadFail(adapter, error);
                }
            }
        });

    }

}
