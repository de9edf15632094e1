package SourceFile;

/**
 * A window that shows the progress of background actions as a panel over its content.
 */
public interface ProgressListener {
	void showGlassPane(ProgressPanel panel);

	void hideGlassPane();
}
