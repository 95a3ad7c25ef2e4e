// Stand-in for the outside SDK class com.google.firebase.messaging.MessageForwardingService; it has only the members this project calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {
  private static Intent lastIntent;

  public static Intent getLastIntent() {
    return lastIntent;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    lastIntent = intent;
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
