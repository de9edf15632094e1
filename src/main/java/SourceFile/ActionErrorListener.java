package SourceFile;

/**
 * Listener interface for ActionErrors
 */
public interface ActionErrorListener {
	/**
	 * Called after an error happened
	 *
	 * @param message a short message explaining what happened
	 * @param e the associated Exception. Might be null.
	 */
    void actionError(String message, Throwable e);
}
