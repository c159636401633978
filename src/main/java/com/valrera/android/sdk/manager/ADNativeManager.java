/*
 * Loads a unified native ad and keeps the first returned ad in the singleton for later use.
 * loadNativeAd builds the loader against the activity held by AdVideoHelper.mainActivity and the
 * native ad ID from AdID, so that activity must be set before the call. A failed load only reports
 * an event with the error code.
 */
package com.valrera.android.sdk.manager;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.valrera.android.sdk.utils.UnityNative;

import java.util.List;

public class ADNativeManager {

    private static ADNativeManager adManager;
    /**
     * Holds the last ad kept from a successful load. A later load that returns ads replaces it,
     * while a null or empty list leaves the previous one.
     */
    private TTNativeAd mNativeAd;

    public static ADNativeManager getInstance() {
        if (adManager == null) {
            adManager = new ADNativeManager();
        }
        return adManager;
    }

    public void loadNativeAd() {
        TTUnifiedNativeAd unifiedNativeAd = new TTUnifiedNativeAd(AdVideoHelper.mainActivity.get(), AdID.getAdID(AdID.NATIVE_AD));
        unifiedNativeAd.loadAd(new AdSlot.Builder().setAdStyleType(1).build(), new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    mNativeAd = ads.get(0);
                }
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                UnityNative.OnEvent("ADLOAD_NATIVE_ERROR:" + adError.code);
            }
        });
    }

    /**
     * Callback contract for native ad click, impression, video start and video end, each receiving
     * the ad concerned.
     */
    public interface XSNativeEventListener {
        void onAdClicked(TTNativeAd ad);

        void onAdImpressed(TTNativeAd ad);

        void onAdVideoStart(TTNativeAd ad);

        void onAdVideoEnd(TTNativeAd ad);
    }
}
