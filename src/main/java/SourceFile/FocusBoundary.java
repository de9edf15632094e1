package SourceFile;

/**
 * This marker interface is used by class {@link ProgressPanel} to make sure, 
 * that the focus can only leave the dialog into components implementing this interface.
 */
public interface FocusBoundary {
	
}
