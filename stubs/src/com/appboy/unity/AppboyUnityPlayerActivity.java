// Stand-in for the outside SDK class com.appboy.unity.AppboyUnityPlayerActivity; it has only the members this project calls.
package com.appboy.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

// onCreate and onNewIntent are the plain Activity ones.
public class AppboyUnityPlayerActivity extends Activity {
  protected UnityPlayer mUnityPlayer;
}
