/*
 * Loads one native express ad into a given container and relays its lifecycle events to an
 * optional AdBigCallBack. The constructor builds a full-width, auto-height request with this
 * object as listener and starts the load at once. onADLoaded keeps the first returned view, after
 * destroying any view held before, and for video ads preloads the video. A caller then calls
 * showAd, which adds the held view to the container and renders it, or returns false while nothing
 * has loaded. Events that arrive while no callback is set are only logged. release destroys the
 * held view.
 */
package com.renlerix.mhweather.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.renlerix.mhweather.utils.LogUtils;

import java.util.List;

public class GdtAdFeed implements NativeExpressAD.NativeExpressADListener {

    public static final String TAG = "---GdtAdFeed---";

    private NativeExpressADView nativeExpressADView;
    private ViewGroup container;
    private NativeExpressAD nativeExpressAD;
    private AdBigCallBack adBigCallBack;

    public GdtAdFeed(Activity activity, String codeId, ViewGroup container) {
        this.container = container;
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // Passing this as the listener routes load, render and interaction results into the
        // overrides below.
        nativeExpressAD = new NativeExpressAD(activity, adSize, "1110149878", codeId, this);
        // The argument is 1, so getVideoPlayPolicy returns 1 and the network check for policy 0 is
        // never reached from here.
        nativeExpressAD.setVideoPlayPolicy(getVideoPlayPolicy(1, activity));// 本次拉回的视频广告，在用户看来是否为自动播放的
        // Asks for a single ad; onADLoaded keeps only the first element of the list it gets back.
        nativeExpressAD.loadAD(1);
    }


    // 1 = 自动播放, 2 = 手动播放, 0 = 未知
    public static int getVideoPlayPolicy(int videoPolicy, Context context) {
        // Values 1 and 2 pass through unchanged; 0 is resolved from the Wi-Fi state; any other
        // value yields 0.
        if (videoPolicy == 1) {
            return 1;
        } else if (videoPolicy == 0) {
            // getNetworkInfo can return null, for example on a device with no Wi-Fi, so null
            // counts as not connected and gives 2.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                return 1;
            } else {
                return 2;
            }
        } else if (videoPolicy == 2) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onADClicked");
        if (adBigCallBack != null) {
            adBigCallBack.onADClick();
        }
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onADCloseOverlay");
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onADClosed");
        if (adBigCallBack != null) {
            adBigCallBack.onADClose();
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onADExposure");
        if (adBigCallBack != null) {
            adBigCallBack.onADShow();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onADLeftApplication");
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtils.showLog(TAG, "onADLoaded");
        // The earlier view is destroyed before any result is checked, so a later load leaves at
        // most one live view.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        // An empty or null result is reported as onNoAD, the same signal the SDK failure path
        // sends.
        if (list == null || list.size() < 1) {
            if (adBigCallBack != null) {
                adBigCallBack.onNoAD();
            }
            return;
        }
        nativeExpressADView = list.get(0);
        if (adBigCallBack != null) {
            adBigCallBack.onADLoad();
        }
        // 2 = 视频广告
        if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
            // Every media callback is empty, so video events are neither logged nor forwarded.
            nativeExpressADView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView adView) {

                }

                @Override
                public void onVideoLoading(NativeExpressADView adView) {

                }

                @Override
                public void onVideoCached(NativeExpressADView adView) {

                }

                @Override
                public void onVideoReady(NativeExpressADView adView, long videoDuration) {

                }

                @Override
                public void onVideoStart(NativeExpressADView adView) {

                }

                @Override
                public void onVideoPause(NativeExpressADView adView) {

                }

                @Override
                public void onVideoComplete(NativeExpressADView adView) {

                }

                @Override
                public void onVideoError(NativeExpressADView adView, AdError adError) {

                }

                @Override
                public void onVideoPageOpen(NativeExpressADView adView) {

                }

                @Override
                public void onVideoPageClose(NativeExpressADView adView) {

                }
            });
            // Starts fetching the video now, before showAd is called.
            nativeExpressADView.preloadVideo();
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onADOpenOverlay");
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.showLog(TAG, String.format("onNoAD adError=%s", adError.getErrorMsg()));
        if (adBigCallBack != null) {
            adBigCallBack.onNoAD();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onRenderFail");
        // A render failure reports onError, while load failures report onNoAD, so a caller can
        // tell the two apart.
        if (adBigCallBack != null) {
            adBigCallBack.onError();
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LogUtils.showLog(TAG, "onRenderSuccess");
    }

    public boolean showAd() {
        if (nativeExpressADView != null) {
            container.addView(nativeExpressADView);
            // Rendering starts only after the view is attached; its outcome arrives in
            // onRenderSuccess or onRenderFail.
            nativeExpressADView.render();
            return true;
        } else {
            return false;
        }
    }


    public void release() {
        // Any exception thrown by destroy is caught and printed, so release does not throw it.
        try {
            if (nativeExpressADView != null) {
                nativeExpressADView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects only later showAd calls; a view that is already added stays in the old container.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setAdBigCallBack(AdBigCallBack adBigCallBack) {
        this.adBigCallBack = adBigCallBack;
    }
}
