package SourceFile;

/**
 * Character styles of a Word run, set by the style tags [b], [i] and [u].
 */
public enum FontStyle {
	BOLD, ITALIC, UNDERLINE
}
