package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs unexpected errors and shows them to the user.
 */
public final class ErrorReporter {
	private ErrorReporter() {
	}

	/**
	 * Logs the error (critical ones as SEVERE, others as WARNING) and shows an error dialog unless
	 * there is no display.
	 */
	public static void report(String message, Throwable t, boolean critical, BackgroundAction action,
			Class<?> source) {
		Logger log = Logger.getLogger(source != null ? source.getName() : ErrorReporter.class.getName());
		String where = action != null ? " (" + action.getDescription() + ")" : "";
		log.log(critical ? Level.SEVERE : Level.WARNING, message + where, t);
		if (ActionRunner.headless) {
			return;
		}
		String text = t != null ? message + "\n" + t : message;
		ActionRunner.invokeOnEventQueue(
				() -> GuiUtils.showErrorDialog(Messages.getMessage("generic.er.title"), text));
	}
}
