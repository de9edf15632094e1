/*
 * Four chooser modes: saving or opening either a directory or a file.
 */
package SourceFile;

public enum ChooserMode {
    SAVE_DIR, OPEN_DIR, SAVE_FILE, OPEN_FILE
}
