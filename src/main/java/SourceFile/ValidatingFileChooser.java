/*
 * File chooser with an optional directory mode that, on Windows, can check the chosen name before
 * approving. In directory mode, setCurrentDirectory puts "." in the name field, and
 * getSelectedFile strips that trailing "." entry, so approving yields the current directory
 * itself. approveSelection rejects paths that are too long and names the sanitizer alters, and
 * keeps the dialog open when it does.
 */
package SourceFile;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class ValidatingFileChooser extends JFileChooser {

    private boolean directoryMode;

    private boolean validateNames;

    public ValidatingFileChooser(final boolean directoryMode, final boolean validateNames) {
        super();
        this.directoryMode = directoryMode;
        this.validateNames = validateNames;
    }

    public ValidatingFileChooser(final String path, final boolean directoryMode, final boolean validateNames) {
        super(path);
        this.directoryMode = directoryMode;
        this.validateNames = validateNames;
    }

    @Override
    public File getSelectedFile() {
        File f = super.getSelectedFile();
        if (f == null) {
            return null;
        }
        final String absolutePathname = f.getAbsolutePath();
        // The last two characters are cut, so /home/data/. becomes /home/data.
        if (absolutePathname.endsWith(FileSelector.fileSeparator + ".")) {
            final String subPath = absolutePathname.substring(0, absolutePathname.length() - 2);
            f = new File(subPath);
        }
        return f;
    }

    @Override
    public void setCurrentDirectory(final File dir) {
        super.setCurrentDirectory(dir);
        if (!directoryMode) {
            return;
        }
        // Only the basic UI exposes setFileName; with other look-and-feels the name field stays
        // unchanged.
        final FileChooserUI ui = getUI();
        if (ui instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) ui).setFileName(".");
        }
    }

    @Override
    public void approveSelection() {
        if (validateNames && Platform.isWindows()) {
            final File pathTarget = getSelectedFile();
            if (pathTarget != null) {
                final String title, error;
                final int maxLength;
                // Directories allow 160 characters of absolute path and files 260, so a
                // 161-character path is refused in directory mode.
                if (directoryMode) {
                    maxLength = 160;
                    title = Messages.getMessage("filelocator.er.ti.pathtoolong");
                    error = Messages.getMessage("filelocator.er.pathtoolong", maxLength);
                } else {
                    maxLength = 260;
                    title = Messages.getMessage("filelocator.er.ti.filenametoolong");
                    error = Messages.getMessage("filelocator.er.filenametoolong", maxLength);
                }
                if (pathTarget.getAbsolutePath().length() > maxLength) {
                    GuiUtils.showErrorDialog(title, error);
                    // Returning without calling super keeps the dialog open so the user can pick
                    // another name.
                    return;
                } else {
                    final String filenameBefore = getSelectedFile().getName();
                    final String filenameAfter = FileSelector.sanitizeFileName(filenameBefore);
                    // A name that the sanitizer shortens or lengthens contains characters it
                    // treats as illegal.
                    if (filenameAfter.length() != filenameBefore.length()) {
                        GuiUtils.showErrorDialog(Messages.getMessage("filelocator.er.ti.illegalchars"),
                                Messages.getMessage("filelocator.er.illegalchars"));
                        return;
                    }
                }
            }
        }
        // Reached when validation is off, the platform is not Windows, nothing is selected, or all
        // checks pass.
        super.approveSelection();
    }

}
