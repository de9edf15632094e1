/*
 * File filter that leaves acceptance to a FileSelector and labels itself by the selector's
 * extension. It uses a localized description for that extension when the default language has one,
 * and otherwise a generic message filled with the extension; for extension csv the label ends in
 * "(*.csv)".
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {

    final FileSelector selector;

    ExtensionFileFilter(final FileSelector selector) {
        this.selector = selector;
    }

    @Override
    public boolean accept(final File f) {
        return selector.acceptFile(f);
    }

    @Override
    public String getDescription() {
        String desc;
        if (Messages.hasMessage(Language.getDefault(),
                String.format("gfl.description.%s", selector.extension))) {
            desc = Messages.getMessage(Language.getDefault(),
                    String.format("gfl.description.%s", selector.extension));
        } else {
            desc = Messages.getMessage("gfl.generic.description", selector.extension);
        }
        return desc + " (*." + selector.extension + ")";
    }
}
