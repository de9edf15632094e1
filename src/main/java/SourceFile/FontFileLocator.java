package SourceFile;

import java.io.File;

/**
 * Finds an extra font file that PDF text prefers to the configured fonts: the file named by the
 * system property {@value #PROPERTY}, if it exists.
 */
public final class FontFileLocator {

    public static final String PROPERTY = "destille.font.file";

    private FontFileLocator() {
    }

    /** The extra font file, or null when none is configured or the file does not exist. */
    public static File locate() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.isBlank()) {
            return null;
        }
        File file = new File(path.trim());
        return file.isFile() ? file : null;
    }
}
