/*
 * Tells the user in a dialog that an update was not loaded, gives the reason and says the current
 * version stays in use.
 */
package SourceFile;

import javax.swing.JOptionPane;

// Fehlerbehandlung falls ein Update nicht geladen werden konnte
public class UpdateErrorHandler implements ActionErrorListener {
    String message;
    final AbstractUpdateCheck owner;

    public UpdateErrorHandler(AbstractUpdateCheck owner) {
        this.owner = owner;
        // The reason is read from the owner once, here. actionError shows this stored text, and
        // shows nothing when it was null.
        this.message = owner.getErrorMessage();
    }

    @Override
    public void actionError(String message, Throwable t) {
        if (this.message != null)
            JOptionPane.showMessageDialog(null, "Kein Update geladen. Grund: " + this.message + "\nDie bisherige Version wird weiterhin verwendet.");
    }
}
