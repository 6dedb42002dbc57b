package com.mivorio.dev315366.app303088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio43586$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio43586 activity;

  public Radio43586$SetRingtoneReceiver(Radio43586 paramRadio43586)
  {
    this.activity = paramRadio43586;
  }

  /**
   * Handles the SetRingtoneService RINGTONE_SET and ERROR broadcasts; it is registered in
   * Radio43586.onStart and unregistered in onStop.
   */
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if (!"com.mivorio.dev315366.app303088.SetRingtoneService.RINGTONE_SET".equals(str1))
      "com.mivorio.dev315366.app303088.SetRingtoneService.ERROR".equals(str1);
  }
}
