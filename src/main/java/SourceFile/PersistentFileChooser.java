/*
 * Opens save dialogs in the last folder stored under a settings key and stores each new selection
 * under that key. getDefaultDirectory walks up from the stored path to the nearest existing folder
 * and otherwise falls back to the user home.
 */
package SourceFile;

import java.io.File;

import javax.swing.JDialog;

import org.jetbrains.annotations.NonNls;

/**
 * FileSelector, der das zuletzt gewählte Verzeichnis unter einem Schlüssel in den Einstellungen speichert
 */
public class PersistentFileChooser extends FileSelector {
    private static File defaultDirectory = Platform.getUserHome();
    private String dirKey;

    public PersistentFileChooser(ChooserMode mode, String extension, @NonNls String dirKey, String desc) {
        super(mode, extension, desc);
        this.dirKey = dirKey;

        refreshSelection();
    }

    /**
     * This constructor sets no key, so handleSelection stores nothing.
     */
    public PersistentFileChooser(ChooserMode mode, String extension, String desc, JDialog parent, String path) {
        super(mode, extension, desc, parent, path);

        refreshSelection();
    }

    private void refreshSelection() {
        resetSelection();
    }


    @Override
    protected File getDefaultDirectory() {
        if (mode == ChooserMode.SAVE_FILE) {
            String path = AppConfig.getValue(dirKey);
            if (path != null) {
                File f = new File(path);
                // Example: stored path /a/b/report.pdf where only /a exists. The file and /a/b
                // fail the check, so /a is returned. If nothing exists up to the root,
                // getParentFile ends at null and the user home is used.
                while (f != null) {
                    if (f.exists() && f.isDirectory()) {
                        return f;
                    }
                    f = f.getParentFile();
                }
            }
        }
        return defaultDirectory;
    }


    @Override
    protected void handleSelection(File f) {
        super.handleSelection(f);
        if (this.dirKey == null) return;

        if (selectedPath != null) AppConfig.setValue(dirKey,selectedPath);
    }
}
