/*
 * Interstitial variant of ADFullManager, kept as a lazily created singleton. showInterstitial goes
 * straight to the inherited showFullVideo, and the two overridden hooks supply the interstitial ad
 * type from AdID and the label "Inter".
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public class ADInterstitialManager extends ADFullManager {

    private static ADInterstitialManager adManager;

    public static ADInterstitialManager getInstance() {
        if (adManager == null) {
            adManager = new ADInterstitialManager();
        }
        return adManager;
    }

    public void showInterstitial(AdData adData, XSAdSdk.OnAdShowListner listener) {
        showFullVideo(adData, listener);
    }

    @Override
    protected String getAdType() {
        return AdID.INTER_AD;
    }

    @Override
    public String getVideoType() {
        return "Inter";
    }
}
