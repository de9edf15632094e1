/*
 * Shows the callback's message in an error dialog with the generic error title, on the AWT event
 * thread via ErrorPopupCallback.
 */
package SourceFile;

class ErrorPopupRunnable implements Runnable {
  final ErrorPopupCallback callback;

  ErrorPopupRunnable(ErrorPopupCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    GuiUtils.showErrorDialog(Messages.getMessage("generic.er.title"), callback.message);
  }
}
