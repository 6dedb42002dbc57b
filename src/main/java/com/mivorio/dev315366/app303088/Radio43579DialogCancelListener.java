/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, so the flag matches the
 * screen.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43579DialogCancelListener implements DialogInterface.OnCancelListener {
  final Radio43579 radio;

  Radio43579DialogCancelListener(final Radio43579 ar) {
    radio = ar;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
