/*
 * Contract for progress displays: state updates plus window and content visibility.
 */
package SourceFile;

public interface ProgressView {

	void updateState(ProgressStatus state);

	void setVisible(boolean b);
	
	void setContentVisible(boolean b);
	
	boolean isContentVisible();
	
	
}
