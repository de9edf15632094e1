package SourceFile;

/**
 * Minimal action listener
 */
@FunctionalInterface
public interface ActionCanceledListener
{
	/**
	 * Receives the cancel reason, which may be an empty string.
	 */
	void actionCanceled( String reason );
}
