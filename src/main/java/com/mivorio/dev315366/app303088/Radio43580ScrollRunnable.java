/*
 * Scrolls to trackInfoScrollY as it stands at run time, keeping x at 0.
 */
package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

final class Radio43580ScrollRunnable implements Runnable {
  final Radio43580 radio;
  final ScrollView view;

  Radio43580ScrollRunnable(final Radio43580 ar, final ScrollView v) {
    radio = ar;
    view = v;
  }

  @Override
  public void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
