/*
 * Returns the UnityBridge singleton as the CallbackApi implementation.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.bridge.CallbackApi;
import com.valrera.android.xsbusi.bridge.unity.UnityBridge;

public class BridgeHelper {
    public static CallbackApi getBridge() {
        return UnityBridge.getInstance();
    }
}
