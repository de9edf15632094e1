package SourceFile;

import de.talvano.common.Language;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {

    final FileSelector fileType;

    ExtensionFileFilter(final FileSelector fileType) {
        this.fileType = fileType;
    }

    @Override
    public boolean accept(final File f) {
        return fileType.acceptFile(f);
    }

    @Override
    public String getDescription() {
        String desc;
        // Uses a language-specific description for the extension if one exists, otherwise the
        // generic message with the extension inserted. The pattern is always appended, e.g. "csv"
        // gives "... (*.csv)".
        if (Messages.hasMessage(Language.getDefault(),
                String.format("gfl.description.%s", fileType.extension))) {
            desc = Messages.getMessage(Language.getDefault(),
                    String.format("gfl.description.%s", fileType.extension));
        } else {
            desc = Messages.getMessage("gfl.generic.description", fileType.extension);
        }
        return desc + " (*." + fileType.extension + ")";
    }
}
