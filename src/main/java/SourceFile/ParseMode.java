package SourceFile;

/**
 * How PDF text is read: ALL runs the text preprocessor and parses the style tags, NONE takes the
 * text as it is.
 */
public enum ParseMode {
	ALL, NONE
}
