/*
 * On cancel, if trackInfoTask exists, calls cancel(true) on it and removes the overlay, the
 * content view and dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43579DialogTaskCancelListener implements DialogInterface.OnCancelListener {
  final Radio43579 radio;

  Radio43579DialogTaskCancelListener(final Radio43579 ar) {
    radio = ar;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    if (radio.trackInfoTask != null) {
      radio.trackInfoTask.cancel(true);
      radio.dismissInGameOverlay();
      radio.removeContentView();
      radio.removeDialog(3);
    }
  }
}
