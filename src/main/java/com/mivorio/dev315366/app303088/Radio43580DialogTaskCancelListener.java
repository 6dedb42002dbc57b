/*
 * If infoTask exists, cancel calls cancel(true) on it and removes the overlay, the content view
 * and dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43580DialogTaskCancelListener implements DialogInterface.OnCancelListener {
  final Radio43580 radio;

  Radio43580DialogTaskCancelListener(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    if (radio.infoTask != null) {
      radio.infoTask.cancel(true);
      radio.dismissInGameOverlay();
      radio.removeContentView();
      radio.removeDialog(3);
    }
  }
}
