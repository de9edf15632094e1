package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

class ConfigureFollowUpAction extends BackgroundAction {
    final DialogWorker owner;

    final ActionDialog dialog2;

    ConfigureFollowUpAction(DialogWorker owner, ActionDialog dia2) {
        this.owner = owner;
        this.dialog2 = dia2;
    }

    @Override
    public void execute() {
        this.setProgressMessage(-1, "Konfiguriere", "Konfiguriere");

        BackgroundAction followUp = dialog2.getFollowUpAction();
        // Without a follow-up action nothing is queued.
        if(followUp != null) {
            followUp.setDialog(dialog2);
            ActionRunner.execute(followUp);
        }
    }

    @Override
    public int getStepCount()
    {
        // Step count 0 makes the executor hide the progress content and show it only after 3
        // seconds.
        return 0;
    }

    @Override
    public String getDescription()
    {
        return "Konfiguriere Folgeaktion";
    }
}
