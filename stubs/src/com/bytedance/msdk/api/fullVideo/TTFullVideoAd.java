// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.fullVideo;

import android.app.Activity;

import a.a.a.c.g.d;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTFullVideoAd {

    private final String adUnitId;
    private boolean ready;
    private boolean destroyed;
    private d a;

    public TTFullVideoAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadFullAd(AdSlot adSlot, final TTFullVideoAdLoadCallback callback) {
        TTMediationAdSdk.reportLoad(() -> destroyed, () -> {
            a = new d(adUnitId);
            ready = true;
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, callback::onFullVideoLoadFail);
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    /**
     * In this stub nothing is displayed: the show, complete and close callbacks fire back to back
     * on the main looper, unlike the real SDK, which plays a video first.
     */
    public void showFullAd(Activity activity, final TTFullVideoAdListener listener) {
        if (!isReady()) {
            return;
        }
        ready = false;
        TTMediationAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onFullVideoAdShow();
                listener.onVideoComplete();
                listener.onFullVideoAdClosed();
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
