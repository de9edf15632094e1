package SourceFile;

/**
 * Told when a file selection is complete.
 */
public interface CompletionHandler {
	void onComplete();
}
