package SourceFile;

import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Class for running Dialogs
 */
public class DialogRunner {
    /**
     * Shared with DialogWorker and ShowDialogTask through a static import.
     */
    final static Logger logger = Logger.getLogger( DialogRunner.class.getName() );

    /** The lock on which the dialogPoller is waiting and on which other threads wait while the dialogPoller runs */
    final Object lock = new Object();

    /**
     * Non-null while a dialog is pending or showing. It is guarded by lock and cleared only by the
     * worker thread.
     */
    AbstractDialog dialog;

    /**
     * The same object as dialog when set through setActionDialog, otherwise null; the worker uses
     * it for the follow-up.
     */
    ActionDialog actionDialog;

    /**
     * Numbers threads in creation order: DialogRunner0, DialogRunner1 and so on.
     */
    private static int dialogCounter = 0;

    @NonNls
    private String threadName;


    /**
     * Create a new DialogRunner and start the background thread immediately
     */
    public DialogRunner()
    {
        // Each runner owns one worker thread that never ends, started here.
        threadName = "DialogRunner" + (dialogCounter++);

        ShowDialogTask showRunner = new ShowDialogTask( this );
        DialogWorker worker = new DialogWorker( this, showRunner );

        Thread dialogPoller = new Thread(worker,threadName);
        dialogPoller.start();
    }


    /**
     * Return true if idle, i.e. there is no dialog being shown at the moment
     *
     * @return true if idle
     */
    public boolean isIdle() {
        try {
            logger.log(Level.FINER, "Entering LOCK 3"); //$NON-NLS-1$
            synchronized(lock) {
                logger.log(Level.FINER, "Entered LOCK 3"); //$NON-NLS-1$
                return dialog == null;
            }
        } finally {
            logger.log(Level.FINER, "Left LOCK 3"); //$NON-NLS-1$
        }
    }


    /**
     * Set a dialog
     *
     * @param dia dialog to set
     * @throws IllegalStateException if there is already a dialog being shown
     * @see AbstractDialog
     */
    public void setDialog( AbstractDialog dia) {
        logger.log(Level.FINER, "Entering LOCK 4"); //$NON-NLS-1$
        synchronized(lock) {
            logger.log(Level.FINER, "Entered LOCK 4"); //$NON-NLS-1$
            // Only one dialog at a time; setting another before the worker clears this one throws.
            if(this.dialog != null)
                throw new IllegalStateException();

            this.dialog = dia;
            //clear action, just in case there was another set before
            this.actionDialog = null;
            // Wakes the worker waiting for a dialog.
            lock.notifyAll();
        }
        logger.log(Level.FINER, "Left LOCK 4"); //$NON-NLS-1$
    }

    /**
     * Set an action dialog
     *
     * <p>After showing the dialog, this will execute the followUp action of the ActionDialog
     *
     * @param dia dialog to set
     * @throws IllegalStateException if there is already a dialog being shown
     * @see ActionDialog
     */
    public void setActionDialog( ActionDialog dia ) {
        logger.log(Level.FINER, "Entering LOCK 5"); //$NON-NLS-1$
        synchronized(lock) {
            logger.log(Level.FINER, "Entered LOCK 5"); //$NON-NLS-1$
            if(this.dialog != null)
                throw new IllegalStateException();
            this.dialog = dia;
            this.actionDialog = dia;
            lock.notifyAll();
        }
        logger.log(Level.FINER, "Left LOCK 5"); //$NON-NLS-1$
    }

    /**
     * The thread name to use
     *
     * @return the threadName
     */
    public String getThreadName()
    {
        return threadName;
    }
}
