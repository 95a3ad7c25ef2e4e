/*
 * Extends the Braze Unity player activity. Each new intent is passed on to Firebase's message
 * forwarding service before normal handling, and any Unity player left over from an earlier
 * instance is quit before onCreate builds a new one.
 */
package com.pelvotix.switchcraft;

import android.content.Intent;
import android.os.Bundle;

import com.appboy.unity.AppboyUnityPlayerActivity;
import com.google.firebase.messaging.MessageForwardingService;

/**
 * Forwards new intents to Firebase's MessageForwardingService.
 */
public class PelvotixUnityPlayerActivity extends AppboyUnityPlayerActivity {
    @Override
    protected void onNewIntent(Intent newIntent) {
        Intent intent = new Intent(this, MessageForwardingService.class);
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        // Extras and data are both copied, so the service receives the full notification content
        // of the incoming intent.
        intent.putExtras(newIntent);
        intent.setData(newIntent.getData());
        startService(intent);
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Release a leftover Unity player before creating a new one
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            // Clearing the field means super.onCreate starts from no player rather than reusing
            // the one that was just quit.
            mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
    }
}
