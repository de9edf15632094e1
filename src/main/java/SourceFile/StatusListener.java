package SourceFile;

/**
 * Interface for listeners that want to receive
 * {@link StatusMessage} information
 *
 * @see StatusDispatcher
 */
public interface StatusListener {
    /**
     * fired when a new Status is available
     *
     * @param sm status message
     */
    void statusChanged( StatusMessage sm);
}
