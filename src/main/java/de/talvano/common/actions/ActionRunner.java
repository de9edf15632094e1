package de.talvano.common.actions;

import SourceFile.ActionExecutor;
import SourceFile.BackgroundAction;
import SourceFile.DialogRunner;
import SourceFile.ProgressListener;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Runs background actions one after the other on one worker thread (worked by ActionExecutor)
 * and shows dialogs through DialogRunners.
 */
public final class ActionRunner {
	public static final Logger LOG = Logger.getLogger(ActionRunner.class.getName());

	/**
	 * The waiting actions; new ones go to the front, the worker takes the last one and removes it
	 * when it is done. Also the monitor the worker waits on.
	 */
	public static final LinkedList<BackgroundAction> actionQueue = new LinkedList<>();

	public static boolean headless = GraphicsEnvironment.isHeadless();

	public static ProgressListener progressListener;

	/** Colour of the progress bars; null keeps the look and feel's colour. */
	public static Color progressColor;

	private static Thread worker;

	private static final List<DialogRunner> dialogRunners = new ArrayList<>();

	private ActionRunner() {
	}

	public static void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Removes a stuck progress display from the window (the user pressed Escape five times).
	 */
	public static void hideProgressDisplay() {
		if (progressListener != null) {
			progressListener.hideGlassPane();
		}
	}

	/**
	 * Runs r on the event thread: at once when called there, otherwise later (never waiting).
	 */
	public static void invokeOnEventQueue(Runnable r) {
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			EventQueue.invokeLater(r);
		}
	}

	/**
	 * Queues the action behind those already waiting. An action already in the queue is not
	 * queued again.
	 */
	public static void execute(BackgroundAction action) {
		synchronized (actionQueue) {
			if (worker == null) {
				// Not a daemon: queued work (e.g. the update check before the first window) keeps
				// the program alive.
				worker = new Thread(new ActionExecutor(), "ActionRunner");
				worker.start();
			}
			if (!actionQueue.contains(action)) {
				actionQueue.addFirst(action);
			}
			actionQueue.notifyAll();
		}
	}

	public static void executeLater(BackgroundAction action) {
		execute(action);
	}

	public static void executeInBackground(BackgroundAction action) {
		execute(action);
	}

	/**
	 * Shows the dialog on an idle DialogRunner; a confirmed ActionDialog then queues its
	 * follow-up action.
	 */
	public static void execute(AbstractDialog dialog) {
		synchronized (dialogRunners) {
			DialogRunner runner = null;
			for (DialogRunner r : dialogRunners) {
				if (r.isIdle()) {
					runner = r;
					break;
				}
			}
			if (runner == null) {
				runner = new DialogRunner();
				dialogRunners.add(runner);
			}
			if (dialog instanceof ActionDialog) {
				runner.setActionDialog((ActionDialog) dialog);
			} else {
				runner.setDialog(dialog);
			}
		}
	}
}
