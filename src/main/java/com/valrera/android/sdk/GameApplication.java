/*
 * On process start, passes the application and the Unity player activity's class name to
 * ValreRaApplication.init.
 */
package com.valrera.android.sdk;

import android.app.Application;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ValreRaApplication.init(this, "com.unity3d.player.UnityPlayerActivity");
    }
}
