// Stand-in for the GroMore mediation ad SDK (not available here): plain behaviour so the project's code runs.
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

/**
 * Fakes a banner ad: a successful reported load builds an orange FrameLayout, with a 48px close
 * button when allowed, and the listener gets onAdShow on attach and onAdClosed from that button.
 */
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

    /**
     * This stub ignores the refresh time, so the banner never reloads itself, unlike the GroMore
     * SDK, which rotates the banner at that interval.
     */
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
        view.setBackgroundColor(Color.parseColor("#FFA000"));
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
            TextView closeButton = new TextView(activity);
            closeButton.setText("关闭");
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
            closeButton.setTextColor(Color.WHITE);
            closeButton.setGravity(Gravity.CENTER);
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.BLACK));
            states.addState(new int[0], new ColorDrawable(Color.parseColor("#616161")));
            closeButton.setBackground(states);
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
