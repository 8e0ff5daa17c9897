/*
 * Per-unit banner load manager. getInstance reuses the AdLoadManager registered for an ad unit id
 * when it is a BannerLoader; otherwise it creates and registers a new one. loadBanner starts a
 * load through the base class. When the strategy is ready, a BannerAdLoader is created for that
 * request, stored by request id and made current. Load success or failure is passed to the
 * listener together with the refresh flag.
 */
package com.anythink.banner.loader;

import android.content.Context;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.AdError;
import com.anythink.core.common.AdLoadManager;
import com.anythink.core.common.track.AdTrackingInfo;
import com.anythink.core.strategy.PlaceStrategy;

import java.util.List;
import java.util.Map;

public class BannerLoader extends AdLoadManager {

    public static final String TAG = "Banner" + BannerLoader.class.getSimpleName();

    private BannerLoader(Context context, String adUnitId) {
        /**
         * 初始化成员变量
         */
        super(context, adUnitId);
    }

    public static BannerLoader getInstance(Context context, String adUnitId) {
        AdLoadManager loadManager = AdLoadManager.getLoadManager(adUnitId);
        // A manager of another type registered under the same id is replaced in the registry, so
        // the id then maps to a BannerLoader.
        if (loadManager == null || !(loadManager instanceof BannerLoader)) {
            loadManager = new BannerLoader(context, adUnitId);
            AdLoadManager.putLoadManager(adUnitId, loadManager);
        }
        // This also runs for reused instances, so the stored context follows the latest caller.
        loadManager.refreshContext(context);
        return (BannerLoader) loadManager;
    }

    @Override
    public final void onUnitGroupTracked(PlaceStrategy.UnitGroupInfo unitGroupInfo, AdTrackingInfo trackingInfo) {

    }

    public final void loadBanner(final ATBannerView bannerView, final boolean pIsUp, final Map<String, String> localMap, final BannerLoadListener adListener) {
        this.startLoadAd(this.appContext, "2", this.unitId, pIsUp, localMap, new LoadCallback() {
            @Override
            public final void onLoadSuccess() {
                if (adListener != null) {
                    adListener.onBannerLoaded(pIsUp);
                }
            }

            @Override
            public final void onLoadFailed(AdError adError) {
                if (adListener != null) {
                    adListener.onBannerFailed(pIsUp, adError);
                }
            }

            @Override
            public final void onStrategyReady(String requestId, PlaceStrategy adResponse, List<PlaceStrategy.UnitGroupInfo> successChain) {
                BannerAdLoader adBanner = new BannerAdLoader(contextRef.get());
                adBanner.listener = adListener;
                // pIsUp acts as the refresh flag and is also passed back to the listener on
                // success and on failure.
                adBanner.setRefresh(pIsUp);
                adBanner.startLoad(bannerView, unitId, requestId, adResponse, successChain);

                // Stored after startLoad begins, so the map entry and currentAdLoader point to the
                // newest request's loader.
                adLoaderMap.put(requestId, adBanner);
                currentAdLoader = adBanner;
            }
        });
    }

}
