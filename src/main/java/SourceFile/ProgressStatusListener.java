package SourceFile;

/**
 * Listener which receives each {@link ProgressStatus} as a whole.
 */
public interface ProgressStatusListener {
	/**
	 * Called when progress happened.
	 * <p>The  displayer must evaluate the percentage, as well
	 * as the {@link ProgressStatus#getType()} in order to display
	 * either a progress bar or a message.
	 *
	 * @param ps the progress status
	 */
	void progress(ProgressStatus ps);
}
