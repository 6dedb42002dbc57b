/*
 * Scrolls the view to trackInfoScrollY, read when the runnable runs rather than when it is built,
 * with x held at 0.
 */
package com.mivorio.dev315366.app303088;

import android.widget.ScrollView;

final class Radio43579ScrollRunnable implements Runnable {
  final Radio43579 radio;
  final ScrollView view;

  Radio43579ScrollRunnable(final Radio43579 ar, final ScrollView v) {
    radio = ar;
    view = v;
  }

  @Override
  public void run() {
    view.scrollTo(0, radio.trackInfoScrollY);
  }
}
