// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

public class TTUnifiedNativeAd {

    private final Context context;
    private boolean destroyed;

    public TTUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
    }

    public void loadAd(AdSlot adSlot, final TTNativeAdLoadCallback callback) {
        TTMediationAdSdk.reportLoad(() -> destroyed, () -> {
            List<TTNativeAd> ads = new ArrayList<>();
            ads.add(new TTNativeAd(context));
            callback.onAdLoaded(ads);
        }, callback::onAdLoadedFail);
    }

    public void destroy() {
        destroyed = true;
    }
}
