/*
 * Background action that does no work itself but shows an error dialog once it finishes. The
 * constructor registers an ErrorPopupCallback whose actionFinished queues the dialog on the AWT
 * event thread.
 */
package SourceFile;

public class ErrorPopupTask extends BackgroundAction {
  public ErrorPopupTask(PopupActionException e) {
    // A null exception falls back to the generic error title as the dialog message.
    this(e != null ? e.getDetailedMessage() : Messages.getMessage("generic.er.title"));
  }

  public ErrorPopupTask(String message) {
    setFinishListener(new ErrorPopupCallback(this, message));
  }

  @Override
  public String getDescription() {
    return Messages.getMessage("errorpopup.ti");
  }

  @Override
  public int getStepCount() {
    return 3;
  }

  @Override
  public void execute() {

  }

  @Override
  public String getExecutingMessage() {
    return null;
  }

}
