/*
 * Drives an ActionDialog subclass through ActionRunner and presses its buttons as a user would.
 * Each test hands the dialog to ActionRunner.execute, waits for it to show, then clicks OK or
 * Abbrechen on the Swing event thread. The outcome is read back through CompletableFutures that
 * the follow-up action or the cancel listener completes, each awaited for at most ten seconds.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A confirmed ActionDialog queues its follow-up action; a cancelled one tells its cancel listener.
 */
class ActionDialogTest {

	static class AskDialog extends ActionDialog {
		final CompletableFuture<String> followUpRan = new CompletableFuture<>();
		String input;

		AskDialog() {
			super("Frage", null);
		}

		@Override
		public JComponent createContent() {
			return new JLabel("Weiter?");
		}

		@Override
		public void applyInput() {
			input = "bestätigt";
		}

		@Override
		public BackgroundAction createAction() {
			// Completes with the text set by applyInput plus the running thread's name, so one
			// string shows both that the input was taken before the action ran and which thread
			// ran it.
			return new ActionRunnerTest.Step(s -> followUpRan.complete(input + " auf " + Thread.currentThread().getName()));
		}
	}

	@Test
	void confirmQueuesTheFollowUpAction() throws Exception {
		AskDialog dialog = new AskDialog();
		ActionRunner.execute(dialog);
		click(dialog, "OK");
		assertEquals("bestätigt auf ActionRunner", dialog.followUpRan.get(10, TimeUnit.SECONDS));
	}

	@Test
	void cancelTellsTheCancelListener() throws Exception {
		AskDialog dialog = new AskDialog();
		CompletableFuture<String> canceled = new CompletableFuture<>();
		dialog.setCancelListener(canceled::complete);
		ActionRunner.execute(dialog);
		click(dialog, "Abbrechen");
		assertEquals("", canceled.get(10, TimeUnit.SECONDS));
		assertTrue(!dialog.followUpRan.isDone());
	}

	/** Waits until the dialog shows, then clicks its button with the given text. */
	static void click(java.awt.Window dialog, String text) throws Exception {
		// Polls every 20 ms for up to ten seconds, since the dialog may not be showing yet when
		// execute returns.
		long end = System.currentTimeMillis() + 10000;
		while (!dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(dialog.isShowing());
		// Lookup and click run on the event dispatch thread, and invokeAndWait returns only after
		// the click's handlers have run there.
		SwingUtilities.invokeAndWait(() -> find(dialog, text).doClick());
	}

	/**
	 * Depth-first search of the component tree for the first button whose text matches exactly;
	 * null when none matches.
	 */
	static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
