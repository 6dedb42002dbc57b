/*
 * Compares each broadcast's action with the SetRingtoneService action names for a Radio43579
 * screen; onReceive makes no change to the held activity.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; unregistered
 * in onStop.
 */
public class Radio43579SetRingtoneReceiver extends BroadcastReceiver {
   final Radio43579 activity;

   public Radio43579SetRingtoneReceiver(Radio43579 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      // The comparisons call equals on the literal, so a null action matches neither name and
      // raises no exception.
      String action = intent.getAction();
      if(!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action);
      }
   }
}
