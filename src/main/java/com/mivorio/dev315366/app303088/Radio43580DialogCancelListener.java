/*
 * Clears showingTrackInfo when the attached dialog is cancelled, keeping the flag in step with the
 * screen.
 */
package com.mivorio.dev315366.app303088;

import android.content.DialogInterface;

final class Radio43580DialogCancelListener implements DialogInterface.OnCancelListener {
  final Radio43580 radio;

  Radio43580DialogCancelListener(final Radio43580 ar) {
    radio = ar;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
