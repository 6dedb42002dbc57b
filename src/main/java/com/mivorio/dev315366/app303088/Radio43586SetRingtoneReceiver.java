/*
 * Receives ringtone-service broadcasts for a Radio43586 screen, which is passed in at
 * construction. onReceive reads the intent's action and checks it against the set and error
 * actions without changing any state.
 */
package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43586SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio43586 activity;

  public Radio43586SetRingtoneReceiver(Radio43586 radio)
  {
    this.activity = radio;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(action))
      "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(action);
  }
}
