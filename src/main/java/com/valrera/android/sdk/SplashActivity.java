/*
 * Shows a full-screen splash ad at launch and closes itself once the ad is done. onCreate makes an
 * empty FrameLayout the whole content view, attaches the show, skip and dismiss listeners, then
 * starts the load. A successful load draws the ad into that container, while skip, dismiss, load
 * failure and timeout all end in finish(). Ad shows and load errors are reported as events.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusi;

/**
 * 开屏广告页
 */
public class SplashActivity extends Activity {

    /**
     * Assigned in onCreate before the load starts, and released in onDestroy.
     */
    private TTSplashAd mSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        setContentView(container);
        XSBusi.onSplashReady(this);

        mSplashAd = new TTSplashAd(this, AdID.SPLASH);
        mSplashAd.setTTAdSplashListener(new TTSplashAdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShow() {
                UnityNative.OnEvent("splash_show");
            }

            @Override
            public void onAdSkip() {
                finish();
            }

            @Override
            public void onAdDismiss() {
                finish();
            }
        });
        mSplashAd.loadAd(new AdSlot.Builder().setOrientation(1).build(), new TTSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadSuccess() {
                mSplashAd.showAd(container);
            }

            @Override
            public void onSplashAdLoadFail(AdError adError) {
                // The error code is appended to the event name, so a failure with code 20 is
                // logged as "splash_error:20".
                UnityNative.OnEvent("splash_error:" + adError.code);
                finish();
            }

            @Override
            public void onAdLoadTimeout() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad object that onCreate assigned.
        mSplashAd.destroy();
    }
}
