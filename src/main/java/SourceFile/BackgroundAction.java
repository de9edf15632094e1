/*
 * Base for long-running tasks. Subclasses implement execute and report progress through the
 * setProgress methods, which all lead to reportProgress and the one ProgressStatusListener.
 * Completion, failure and cancellation are announced by notifyFinished, notifyFailed and
 * notifyCancelled, each of which informs its listener and the optional ActionDialog. Cancelling is
 * cooperative: requestCancel only sets a flag, and execute must poll checkCancelled, which throws
 * UserCanceledException. Only subclasses whose isCancellable returns true accept requestCancel.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Jede Aktion, die im Hintergrund ausgeführt wird und den Fortschritt im
 * Hintergrund melden kann.
 */
public abstract class BackgroundAction
{
	private static final Logger logger = Logger.getLogger(BackgroundAction.class.getName());

	protected ProgressStatusListener progressListener;
	private ActionFinishedListener completionListener;
	/**
	 * Each is run and removed by notifyFinished. Failure or cancellation discards them unrun, so
	 * each runs at most once.
	 */
	private final List<ActionFinishedListener> finishListeners = new LinkedList<>();

	private ActionDialog dialog;

	private ActionErrorListener errorListener;
	private String executingText;
	private String failedText;
	private ActionCanceledListener cancelListener;
	private long elapsedTime;
	/**
	 * volatile so that a request made on another thread is seen by the thread running execute.
	 */
	private volatile boolean cancelRequested;

	public void setProgressFraction(double partialValue, double fullValue, String visibleMessage, String possibleLogMessage)
	{
		setProgressInRange(partialValue, fullValue, 0, 100, visibleMessage, possibleLogMessage);
	}

	public void setProgressInRange(double partialValue, double fullValue, int lowerRange, int upperRange, String visibleMessage, String possibleLogMessage)
	{
		this.setProgressScaled(partialValue, fullValue, lowerRange, upperRange, visibleMessage, possibleLogMessage);
	}

	public void setProgressScaled(double partial, double maximum, double scaleSmall, double scaleLarge, String visibleText, String logText)
	{
		// Maps partial/maximum linearly onto the range. Example: partial 3, maximum 4, range 20 to
		// 60 gives 20 + 40 * 3 / 4 = 50. A zero maximum with a positive partial gives Infinity,
		// which the int cast turns into Integer.MAX_VALUE and reportProgress clamps to 99.
		setProgressMessage((int) (scaleSmall + (scaleLarge - scaleSmall) * partial / maximum), visibleText, logText);
	}

	public void setProgressMessage(int value, String visibleText, String logText)
	{
		reportProgress(value, visibleText, logText, null);
	}

	public void reportProgress(int value, String visibleText, String logText,JComponent component)
	{
		// Values are clamped to -1..99; for example, 150 is sent as 99 and -7 as -1.
		ProgressStatus status = ProgressStatus.create(Math.max(Math.min(value, 99), -1), visibleText, logText,component);
		if (progressListener != null)
		{
			progressListener.progress(status);
		}
	}

	public void setProgressListener(ProgressStatusListener listener)
	{
		this.progressListener = listener;
	}

	public abstract void execute() throws ActionException;

	public abstract String getDescription();

	public abstract int getStepCount();

	@SuppressWarnings({ "EmptyMethod", "SameReturnValue" })
	public boolean isQuiet()
	{
		return false;
	}

	public BackgroundAction getSubAction()
	{
		return null;
	}

	public boolean isCancellable()
	{
		return false;
	}

	public void requestCancel()
	{
		// Callers must check isCancellable first, since the default false makes this throw.
		if (!isCancellable())
		{
			throw new UnsupportedOperationException();
		}
		cancelRequested = true;
	}

	public void clearCancelRequest()
	{
		cancelRequested = false;
	}

	public void notifyCancelled(String reason)
	{
		if (cancelListener != null)
		{
			cancelListener.actionCanceled( reason);
		}
		if (dialog != null)
		{
			dialog.showCanceled( reason);
		}
		this.finishListeners.clear();
	}

	public void notifyFailed(String message, Throwable error)
	{
		if (this.errorListener != null)
		{
			this.errorListener.actionError(message, error);
		}
		if (dialog != null)
		{
			dialog.showError(message, error);
		}
		this.finishListeners.clear();
	}

	public void fail()
	{
		this.notifyFailed(null, null);
	}

	public String getExecutingMessage()
	{
		if (executingText != null)
		{
			return executingText;
		}

		String description = this.getDescription();

		if (description == null)
		{
			return null;
		}

		return Messages.getMessage("action.in.executed", description);
	}

	public void notifyFinished()
	{
		if (this.completionListener != null)
		{
			this.completionListener.actionFinished();
		}
		// Each listener is taken off the list before it runs. One added during a callback still
		// runs in this loop, and the list ends empty.
		while (!finishListeners.isEmpty())
		{
			finishListeners.remove(0).actionFinished();
		}
		if (dialog != null)
		{
			dialog.showFinished();
		}
	}

	public String getFailedMessage()
	{
		if (failedText != null)
		{
			return failedText;
		}

		return Messages.getMessage("action.in.failed", this.getDescription());
	}

	public void setErrorListener(ActionErrorListener errorListener)
	{
		this.errorListener = errorListener;
	}

	public void setCancelListener(ActionCanceledListener canceledListener)
	{
		this.cancelListener = canceledListener;
	}

	public void setFinishListener(ActionFinishedListener finishListener)
	{
		this.completionListener = finishListener;
	}

	public void setDialog(ActionDialog actionDialog)
	{
		this.dialog = actionDialog;

	}

	public void checkCancelled() throws UserCanceledException
	{
		if (cancelRequested)
		{
			throw new UserCanceledException();
		}
	}

	/**
	 * start must be a System.currentTimeMillis value; the result is in milliseconds.
	 */
	public void setElapsedSince(long start)
	{
		this.elapsedTime = System.currentTimeMillis() - start;
	}

	public long getElapsedTime()
	{
		return this.elapsedTime;
	}

	public boolean isBlocking()
	{
		return false;
	}

}
