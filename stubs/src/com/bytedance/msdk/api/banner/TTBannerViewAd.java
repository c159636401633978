// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTBannerViewAd {

    private final Activity activity;
    private final String adUnitId;
    private boolean allowClose;
    private TTAdBannerListener listener;
    private FrameLayout bannerView;
    private boolean destroyed;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setRefreshTime(int refreshTime) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowClose = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdSlot adSlot, final TTAdBannerLoadCallBack callback) {
        TTMediationAdSdk.reportLoad(() -> destroyed, () -> {
            bannerView = makeBannerView();
            callback.onAdLoaded();
        }, callback::onAdFailedToLoad);
    }

    private FrameLayout makeBannerView() {
        FrameLayout view = new FrameLayout(activity);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null && !destroyed) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (allowClose) {
            View closeButton = new View(activity);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !destroyed) {
                        listener.onAdClosed();
                    }
                }
            });
            view.addView(closeButton, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        }
        return view;
    }

    public View getBannerView() {
        return destroyed ? null : bannerView;
    }

    public String getAdNetworkRitId() {
        return "stub-" + adUnitId;
    }

    public void destroy() {
        destroyed = true;
    }
}
