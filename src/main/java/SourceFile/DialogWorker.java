/*
 * Loop run by each DialogRunner's poller thread, which sleeps on the owner's lock until a dialog
 * is set. It then centres the dialog and shows it on the Swing event thread through
 * ShowDialogTask. For an ActionDialog it then either queues a ConfigureFollowUpAction or fires the
 * dialog's cancel event. Last, it resets the owner so the next dialog can be taken.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import static SourceFile.DialogRunner.logger;

class DialogWorker implements Runnable {
    final ShowDialogTask showRunner;
    final DialogRunner owner;

    DialogWorker( DialogRunner owner, ShowDialogTask showRunner) {
        this.owner = owner;
        this.showRunner = showRunner;
    }

    @Override
    @SuppressWarnings("squid:S2583")
        //false positive since this method never returns
    public void run() {
        while(true) {
            logger.log(Level.FINER, "Entering LOCK 1"); //$NON-NLS-1$
            synchronized(owner.lock) {
                logger.log(Level.FINER, "Entered LOCK 1"); //$NON-NLS-1$
                // The condition is checked again after every wakeup, since notifyAll or an
                // interrupt can return while no dialog is set. Interrupts are swallowed and the
                // wait resumes.
                while(owner.dialog == null) {
                    try {
                        logger.log(Level.FINER, "Waiting on LOCK 1"); //$NON-NLS-1$
                        owner.lock.wait();
                    } catch(InterruptedException ie) {
                        //ignore
                    }
                }
            }
            logger.log(Level.FINER, "Left LOCK 1"); //$NON-NLS-1$

            GuiUtils.centerWindow(owner.dialog);

            logger.log(Level.FINE, "showing Dialog " + owner.dialog.getName()); //$NON-NLS-1$

            try {
                // This blocks until ShowDialogTask's setVisible call has returned on the event
                // thread. The isConfirmed check below relies on that order.
                SwingUtilities.invokeAndWait( showRunner);

                if(owner.actionDialog != null)
                {
                    if(owner.actionDialog.isConfirmed()) {
                        logger.log(Level.FINE, "dia okay, configuring action"); //$NON-NLS-1$
                        // The follow-up is configured through the action queue rather than on this
                        // thread, so this loop goes straight on to free the owner.
                        ActionRunner.execute(new ConfigureFollowUpAction(this,this.owner.actionDialog));
                    }
                    else
                    {
                        owner.actionDialog.fireCanceled(""); //$NON-NLS-1$
                        logger.log(Level.FINE, "ActionDia canceled"); //$NON-NLS-1$
                    }
                }
            } catch(InterruptedException | InvocationTargetException e) {
                // A failed show is reported but still falls through to the reset below, so the
                // runner does not stay busy.
                logger.log(Level.SEVERE, "", e); //$NON-NLS-1$
                ErrorReporter.report("Aufruf fehlgeschlagen", e, false, null, //$NON-NLS-1$
                        DialogRunner.class);
            }

            logger.log(Level.FINER, "Entering LOCK 2"); //$NON-NLS-1$

            // Clearing both fields under the lock makes isIdle return true and lets setDialog or
            // setActionDialog accept a new dialog. Until then those calls throw
            // IllegalStateException.
            synchronized(this.owner.lock)
            {
                logger.log(Level.FINER, "Entered LOCK 2"); //$NON-NLS-1$
                this.owner.dialog = null;
                this.owner.actionDialog = null;
            }

            logger.log(Level.FINER, "Left LOCK 2"); //$NON-NLS-1$
        }
    }
}
