// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

/**
 * Fakes a splash ad: showAd adds a full-size blue View, then a posted task calls onAdShow and
 * straight away onAdDismiss, with no countdown.
 */
public class TTSplashAd {

    private TTSplashAdListener listener;
    private boolean destroyed;

    public TTSplashAd(Activity activity, String adUnitId) {
    }

    public void loadAd(AdSlot adSlot, final TTSplashAdLoadCallback callback) {
        TTMediationAdSdk.reportLoad(() -> destroyed, () -> {
            callback.onSplashAdLoadSuccess();
        }, callback::onSplashAdLoadFail);
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        View view = new View(container.getContext());
        view.setBackgroundColor(Color.parseColor("#1976D2"));
        container.addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TTMediationAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdShow();
                    listener.onAdDismiss();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
