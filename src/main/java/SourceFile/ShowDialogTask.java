/*
 * Runnable that DialogWorker passes to SwingUtilities.invokeAndWait so the owner's current dialog
 * becomes visible on the Swing event thread.
 */
package SourceFile;

import java.util.logging.Level;

import static SourceFile.DialogRunner.logger;

class ShowDialogTask implements Runnable {
    final DialogRunner owner;

    ShowDialogTask(DialogRunner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        logger.log(Level.FINER,"Setting visible"); //$NON-NLS-1$
        owner.dialog.setVisible( true);
        logger.log(Level.FINER,"After setting visible"); //$NON-NLS-1$
    }
}
