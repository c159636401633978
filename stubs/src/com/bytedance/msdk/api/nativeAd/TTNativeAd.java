// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.TTMediationAdSdk;

/**
 * Fakes an express native ad: render makes a green View and posts onRenderSuccess with fixed sizes
 * -1 and -2; on attach it fires onAdShow, then onVideoStart and onVideoCompleted together.
 */
public class TTNativeAd {

    private final Context context;
    private TTDislikeCallback dislikeCallback;
    private TTNativeExpressAdListener adListener;
    private TTVideoListener videoListener;
    private View expressView;
    private boolean destroyed;

    TTNativeAd(Context context) {
        this.context = context;
    }

    public boolean isExpressAd() {
        return true;
    }

    public boolean hasDislike() {
        return true;
    }

    /**
     * This stub stores the dislike callback but never calls it.
     */
    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setTTNativeAdListener(TTNativeExpressAdListener listener) {
        this.adListener = listener;
    }

    public void setTTVideoListener(TTVideoListener listener) {
        this.videoListener = listener;
    }

    public void render() {
        final View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#388E3C"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null && !destroyed) {
                    adListener.onAdClick();
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (destroyed) {
                    return;
                }
                if (adListener != null) {
                    adListener.onAdShow();
                }
                if (videoListener != null) {
                    videoListener.onVideoStart();
                    videoListener.onVideoCompleted();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        expressView = view;
        TTMediationAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && !destroyed) {
                    adListener.onRenderSuccess(view, -1f, -2f);
                }
            }
        });
    }

    public View getExpressView() {
        return expressView;
    }

    public void destroy() {
        destroyed = true;
    }
}
