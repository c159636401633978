/*
 * Two-call contract: an action/data string callback and a setter for the main Activity.
 */
package com.valrera.android.xsbusi.bridge;

import android.app.Activity;

public interface CallbackApi {

    void XSSdkCallback(String action, String data);

    void setMainGameActivity(Activity activity);
}
