package SourceFile;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Central status broadcaster. Send status to interested listeners
 */
public class StatusDispatcher {
	/** our Logger */
	private final static Logger logger = Logger.getLogger(StatusDispatcher.class.getName());

	/** all the listeners that want to get Status information */
	private static Vector<StatusListener> statusListeners = new Vector<StatusListener>();

	/** register a listener for all following status messages */
	public static void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	/**
	 * Dispatch a {@link StatusMessage} to all the listeners
	 *
	 * @param sm message to dispatch
	 */
	public static void dispatch(StatusMessage sm) {
		// Listeners are called in order on the calling thread; with none registered the message is
		// dropped.
		for(StatusListener s : statusListeners) {
				s.statusChanged(sm);
		}
	}
}
