package SourceFile;

class ErrorPopupRunnable implements Runnable {
  final ErrorPopupCallback listener;

  ErrorPopupRunnable(ErrorPopupCallback callback) {
    listener = callback;
  }

  @Override
  public void run() {
    GuiUtils.showErrorDialog(Messages.getMessage("generic.er.title"), listener.message);
  }
}
