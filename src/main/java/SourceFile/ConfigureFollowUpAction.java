/*
 * Background action queued for a confirmed ActionDialog that hands the dialog's follow-up action,
 * if any, to ActionRunner with the dialog attached, so the follow-up runs as its own queued
 * action.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

class ConfigureFollowUpAction extends BackgroundAction {
    final DialogWorker owner;

    final ActionDialog actionDialog;

    ConfigureFollowUpAction(DialogWorker owner, ActionDialog actionDialog) {
        this.owner = owner;
        this.actionDialog = actionDialog;
    }

    @Override
    public void execute() {
        this.setProgressMessage(-1, "Konfiguriere", "Konfiguriere");

        BackgroundAction followUp = actionDialog.getFollowUpAction();
        if(followUp != null) {
            followUp.setDialog(actionDialog);
            ActionRunner.execute(followUp);
        }
    }

    /**
     * Zero steps makes ActionExecutor hide the progress content and reveal it only after three
     * seconds.
     */
    @Override
    public int getStepCount()
    {
        return 0;
    }

    @Override
    public String getDescription()
    {
        return "Konfiguriere Folgeaktion";
    }
}
