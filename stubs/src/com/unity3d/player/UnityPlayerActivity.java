// Stand-in for the Unity game's main activity (not available here): a plain Activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Plain Activity here; Unity's also creates and runs the player view.
 */
public class UnityPlayerActivity extends Activity {
}
