/*
 * Keeps a queue of mediation banner ads and places one at the bottom of the shared ad container,
 * reloading on a timer. `showBanner` clears the container, attaches the first ad whose view is
 * available and schedules the refresh runnable, 30 s after a successful show and 10 s otherwise.
 * Each tick, while the game activity is in the foreground, either shows a ready banner when none
 * is on screen or queues a new load and sets `waitForRefresh`, so that the load callback shows it
 * on arrival. Ads that fail are parked and destroyed once a later load succeeds. The state has no
 * locking; the handler's runnables run on the main thread.
 */
package com.valrera.android.sdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ADBannerManager {

    /**
     * Every schedule first clears all callbacks on this handler, so at most one refresh tick is
     * pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lazily created without synchronization.
     */
    private static ADBannerManager adManager;
    /**
     * Seconds until the next refresh tick: 30 after a banner is shown, 10 when none was ready or
     * the user closed one.
     */
    private int refreshTime = 30;
    /**
     * Set when a tick asked for a load; the next successful load shows the banner and clears the
     * flag.
     */
    private volatile boolean waitForRefresh;
    /**
     * Ads that are loading or loaded, oldest first; `getReadyBanner` scans them in this order.
     */
    private LinkedList<TTBannerViewAd> mBannerViews = new LinkedList<>();
    private List<TTBannerViewAd> mFailedAds = new ArrayList<>();
    /**
     * False until `onGameActivityResume`; while false, ticks do nothing but keep rescheduling.
     */
    private boolean     isForeground;

    public static ADBannerManager getInstance() {
        if (adManager == null) {
            adManager = new ADBannerManager();
        }
        return adManager;
    }

    public void loadBannerAd() {
        // Loading starts inside `createNewBannerAd`, before the ad is queued.
        mBannerViews.add(createNewBannerAd());
    }

    public void onGameActivityPause() {
        isForeground = false;
    }

    public void onGameActivityResume() {
        isForeground = true;
    }

    private void clearFailAd() {
        try {
            for (TTBannerViewAd ad : mFailedAds) {
                ad.destroy();
            }
            mFailedAds.clear();
        } catch (Exception e) {
        }
    }

    private class BannerLoadListener implements TTAdBannerLoadCallBack{

        private TTBannerViewAd mBannerViewAd;

        public BannerLoadListener(TTBannerViewAd ad){
            this.mBannerViewAd=ad;
        }

        @Override
        public void onAdFailedToLoad(AdError adError) {
            // Taken out of the queue so `getReadyBanner` skips it; it is destroyed by
            // `clearFailAd` on the next successful load.
            mBannerViews.remove(mBannerViewAd);
            mFailedAds.add(mBannerViewAd);
        }

        @Override
        public void onAdLoaded() {
            mFailedAds.remove(mBannerViewAd);
            clearFailAd();
            // Only a load requested by a refresh tick shows itself; loads from other calls wait in
            // the queue.
            if (waitForRefresh){
                waitForRefresh = false;
                if (XSAdSdk.adContainer != null && XSAdSdk.adContainer.get() != null) {
                    showBanner(XSAdSdk.adContainer.get());
                }
            }
        }
    }

    private class BannerListener implements TTAdBannerListener{

        private TTBannerViewAd mBannerViewAd;

        public BannerListener(TTBannerViewAd ad){
            this.mBannerViewAd=ad;
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdShow() {
            if (mBannerViewAd != null){
                reportBannerShow(mBannerViewAd.getAdNetworkRitId());
            }
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdClosed() {
            // 关闭banner，开启自动刷新
            cleanBannerShow(XSAdSdk.adContainer.get());
            // `cleanBannerShow` has just stopped the refresh and cleared `waitForRefresh`, so this
            // restarts it on the short 10 s interval.
            refreshTime = 10;
            startAutoRefresh();
        }
    }

    private void reportBannerShow(String source){
        try {
            JSONObject debug = new JSONObject();
            debug.put("source", "-1");
            debug.put("ad_type","banner");
            debug.put("sourceid",source);
            UnityNative.OnEventString("banner_show", debug.toString());
        }catch (Exception e){}
    }

    private TTBannerViewAd createNewBannerAd() {
        //创建Banner广告对象
        TTBannerViewAd ad = new TTBannerViewAd(AdVideoHelper.mainActivity.get(), AdID.getAdID("banner_ad"));
        ad.setRefreshTime(3000);
        ad.setAllowShowCloseBtn(true);
        ad.setTTAdBannerListener(new BannerListener(ad));
        ad.loadAd(new AdSlot.Builder().setBannerSize(4).build(), new BannerLoadListener(ad));
        return ad;
    }

    public void showBanner(ViewGroup parentView) {
        try {
            // 先移除ViewGroup中现有的banner
            cleanBannerShow(parentView);
            View view = getReadyBanner();
            if (view != null) {
                addBannerView(parentView, view);
                refreshTime = 30;
            } else {
                refreshTime = 10;
            }
            // 启动自动刷新
            startAutoRefresh();
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_showBanner");
        }
    }

    private void startAutoRefresh() {
        // Drops any pending tick first; the runnable schedules itself again at its end, so the
        // chain only stops through `stopAutoRefresh`.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isForeground) {
                    // When a banner is already on screen, the else branch loads a fresh ad with
                    // `waitForRefresh` set, and the load callback then replaces the visible banner
                    // through `showBanner`.
                    if (!hasBannerShow() && getReadyBanner() != null) {
                        if (XSAdSdk.adContainer != null && XSAdSdk.adContainer.get() != null) {
                            showBanner(XSAdSdk.adContainer.get());
                        }
                    } else {
                        waitForRefresh = true;
                        loadBannerAd();
                    }
                }
                startAutoRefresh();
            }
        }, refreshTime * 1000);
    }

    private void stopAutoRefresh() {
        waitForRefresh = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Relies on every container child having been tagged by `getReadyBanner`, so its tag holds the
     * ad that is dequeued and destroyed.
     */
    private void clearBannerView(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            TTBannerViewAd ad = (TTBannerViewAd) view.getTag();
            mBannerViews.remove(ad);
            ad.destroy();
        }
    }

    /**
     * Returns the first queued ad with a non-null view, tagging the view with its ad so
     * `clearBannerView` can find it later; null when none is ready.
     */
    private View getReadyBanner() {
        for (TTBannerViewAd ad : mBannerViews) {
            View view = ad.getBannerView();
            if (view != null) {
                view.setTag(ad);
                return view;
            }
        }
        return null;
    }

    private void addBannerView(ViewGroup parentView, View view) {
        // Full width and 58 dp high, aligned to the bottom; the rule only applies when the
        // container is a RelativeLayout.
        RelativeLayout.LayoutParams  lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(AdVideoHelper.mainActivity.get(), 58));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentView.addView(view, lp);
    }

    /**
     * 判断是否有Banner在展示
     */
    public boolean hasBannerShow() {
        if (XSAdSdk.adContainer != null && XSAdSdk.adContainer.get() != null) {
            // Any child of the container counts as a shown banner.
            return XSAdSdk.adContainer.get().getChildCount() > 0;
        }
        return false;
    }

    /**
     * 隐藏Banner
     */
    public void cleanBannerShow(ViewGroup parentView) {
        // 关闭自动刷新
        stopAutoRefresh();
        try {
            // Children are copied before `removeAllViews`, because afterwards `getChildAt` can no
            // longer reach them to destroy their ads.
            List<View> views = new ArrayList<>();
            if (parentView != null && parentView.getChildCount() > 0) {
                for (int i = 0; i < parentView.getChildCount(); i++) {
                    views.add(parentView.getChildAt(i));
                }
                parentView.removeAllViews();
            }

            for (View view : views) {
                clearBannerView(view);
            }
        }catch (Exception e){
            XSSDKDebug.onError("ERROR_cleanBannerShow");
        }
    }
}
