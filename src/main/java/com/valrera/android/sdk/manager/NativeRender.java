/*
 * Builds a display view for an express (template) native ad and forwards its click, impression and
 * video start and end events to an ADNativeManager listener. getExpressAdView returns an empty
 * FrameLayout at once. The ad's own view is put into it only when the render-success callback
 * fires after render().
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTVideoListener;

public class NativeRender {

    public static View getNativeAdView(Activity context, final TTNativeAd ad, final ADNativeManager.XSNativeEventListener listener) {
        // Non-express ads give null, so callers must handle a missing view.
        if (ad.isExpressAd()) {
            return getExpressAdView(context, ad, listener);
        } else {
            //非模版视图，暂不支持
            return null;
        }
    }

    private static View getExpressAdView(final Activity activity, final TTNativeAd ad, final ADNativeManager.XSNativeEventListener listener) {
        final FrameLayout adContainerView = new FrameLayout(activity);
        // Listeners are registered before render() so its callbacks reach them; any exception is
        // swallowed and the container, possibly still empty, is returned.
        try {
            // Dislike events are accepted but ignored.
            if (ad.hasDislike()) {
                ad.setDislikeCallback(activity, new TTDislikeCallback() {

                    @Override
                    public void onSelected(int type, String options) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onRefuse() {
                    }
                });
            }

            ad.setTTNativeAdListener(new TTNativeExpressAdListener() {

                @Override
                public void onAdClick() {
                    if(listener!=null) {
                        listener.onAdClicked(ad);
                    }
                }

                @Override
                public void onAdShow() {
                    if(listener!=null) {
                        listener.onAdImpressed(ad);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    View expressView = ad.getExpressView();
                    int wdp = ViewGroup.LayoutParams.MATCH_PARENT;
                    int hdp = ViewGroup.LayoutParams.WRAP_CONTENT;

                    //非自适应尺寸时按屏幕宽度等比缩放
                    if (width != ViewGroup.LayoutParams.MATCH_PARENT || height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                        wdp = dm.widthPixels;
                        hdp = (int) (wdp * height / width);
                    }
                    //校验bannerView是否已被其他view包含
                    if (expressView != null && expressView.getParent() == null) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wdp, hdp);
                        adContainerView.removeAllViews();
                        adContainerView.addView(expressView, lp);
                    }
                    adContainerView.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            });

            //如果是视频类广告的话需要设置TTVideoListener
            ad.setTTVideoListener(new TTVideoListener() {
                @Override
                public void onVideoStart() {
                    if(listener != null) {
                        listener.onAdVideoStart(ad);
                    }
                }

                @Override
                public void onVideoPause() {
                    //视频暂停回调
                }

                @Override
                public void onVideoResume() {
                    //视频恢复回调
                }

                @Override
                public void onVideoCompleted() {
                    if(listener != null) {
                        listener.onAdVideoEnd(ad);
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                }
            });
            ad.render();

        } catch (Exception e) {
        }
        return adContainerView;
    }
}
