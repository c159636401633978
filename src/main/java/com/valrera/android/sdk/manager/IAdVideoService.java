/*
 * Common interface that AdVideoHelper uses to rank ad services by status and to show, clear or
 * preload video ads.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdVideoService {

    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner);

    //获取当前状态
    ATAdStatusInfo checkAdStatus();

    void clearPlay();

    void preLoad();

    String getVideoType();

}
