// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.reward;

import android.app.Activity;

import a.a.a.c.g.d;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTRewardAd {

    private final String adUnitId;
    private boolean ready;
    private boolean destroyed;
    private d a;

    public TTRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadRewardAd(AdSlot adSlot, final TTRewardedAdLoadCallback callback) {
        TTMediationAdSdk.reportLoad(() -> destroyed, () -> {
            a = new d(adUnitId);
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * In this stub no video plays: show, reward verify with a new RewardItem, complete and close
     * fire at once on the main looper, unlike the real SDK.
     */
    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        if (!isReady()) {
            return;
        }
        ready = false;
        TTMediationAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedAdShow();
                listener.onRewardVerify(new RewardItem());
                listener.onVideoComplete();
                listener.onRewardedAdClosed();
            }
        });
    }

    public String getAdNetworkRitId() {
        return "stub-" + adUnitId;
    }

    public void destroy() {
        destroyed = true;
    }
}
