/*
 * Receives audio cache service broadcasts; onReceive leaves every intent and the Radio43579
 * activity untouched.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43579AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio43579 activity;

   public void onReceive(Context context, Intent intent) {
   }
}
