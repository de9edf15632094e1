/*
 * Finish listener that, when its action completes, queues an ErrorPopupRunnable on the AWT event
 * thread so that the error dialog is shown there.
 */
package SourceFile;

import java.awt.EventQueue;

class ErrorPopupCallback implements ActionFinishedListener {
  final ErrorPopupTask owner;
  final String message;

  ErrorPopupCallback(ErrorPopupTask owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void actionFinished() {
    EventQueue.invokeLater(new ErrorPopupRunnable(this));
  }
}
