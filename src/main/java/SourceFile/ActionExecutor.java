package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JDialog;

import static de.talvano.common.actions.ActionRunner.LOG;
import static de.talvano.common.actions.ActionRunner.actionQueue;
import static de.talvano.common.actions.ActionRunner.headless;
import static de.talvano.common.actions.ActionRunner.invokeOnEventQueue;
import static de.talvano.common.actions.ActionRunner.progressListener;

/**
 * The runnable which performs the actual work queue
 */
public class ActionExecutor implements Runnable {

    /**
     * Guards progressDisplayer, progressRequested and progressDeadline, which are shared between
     * the worker thread and the two visibilizer threads. Changes the waiting threads depend on are
     * followed by notifyAll on this lock, so those threads re-check their conditions.
     */
    private final static Object VISIBILIZER_LOCK = new Object();

    private ProgressView progressDisplayer;

    private boolean progressRequested = false;

    /**
     * -1 means no deadline is pending. Any other value is an absolute time in milliseconds after
     * which the deadline thread shows the progress content.
     */
    private long progressDeadline = -1;


    /**
     * Call this to wake up all possible threads that wait on VISIBILIZER_LOCK
     */
    public static void wakeWaiters() {
	// Wakes both visibilizer threads so they re-evaluate their conditions; no state is changed
	// here.
	synchronized(VISIBILIZER_LOCK) {
	    VISIBILIZER_LOCK.notifyAll();
	}
    }


    /**
     * Main method executed by background thread
     */
    @Override
    public void run() {

	// The visibilizer threads loop forever and are started only when a display exists.
	if(!ActionRunner.headless)
	    startVisibilizerThreads();
	progressRequested = false;

	// This loop never exits. Each pass takes one action, runs it and removes it from the queue on
	// every outcome.
	while(true) {

	    StatusMessage statusMessage = null;

	    //get the next action to work on
	    BackgroundAction action = null;
	    synchronized(actionQueue) {
		// The loop guards against spurious wakeups. Interrupts are logged and the wait resumes, so
		// interrupting this thread does not stop it.
		while(actionQueue.isEmpty()) {
		    try {
			actionQueue.wait();
		    } catch(InterruptedException e) {
			LOG.log(Level.WARNING, "interrupted unexpectedly", e);
		    }
		}
		// The action stays in the queue while it runs and is removed only in the outcome branches
		// below.
		action = actionQueue.getLast();
	    }

	    if(action != null) {

		String actionDescription = null;
		// The description is fetched only when FINE logging is on; a blank one falls back to the
		// class name.
		if(LOG.isLoggable(Level.FINE)) {
		    actionDescription = action.getDescription();
		    if(Stuff.isEmpty(actionDescription, true))
			actionDescription = action.getClass().getName();
		    LOG.log(Level.FINE, "---------- Now executing " + actionDescription); //$NON-NLS-1$
		}

		long startTime = System.currentTimeMillis();

		// Any display left from the previous action is dropped before a new one is built.
		if(!headless) {
		    //show the progress dialog or panel
		    hideProgress();

		    LOG.log(Level.FINER, "Entering VISIBILIZER_LOCK 1"); //$NON-NLS-1$
		    synchronized(VISIBILIZER_LOCK) {
			LOG.log(Level.FINER, "Entered VISIBILIZER_LOCK 1"); //$NON-NLS-1$
			boolean hasParentDialog = false;
			List<JDialog> parentDialogs = new ArrayList<>();
			// With a progress listener, visible dialogs decide the target: a dialog over them if
			// any are visible, otherwise the listener's panel. Without a listener a dialog is
			// always used.
			if(progressListener != null) {
			    //collect the dialogs that are currently visible
			    for(Window window : JDialog.getWindows()) {
				if(window instanceof JDialog) {
				    JDialog dialog = (JDialog) window;
				    if(dialog.isVisible()) {
					parentDialogs.add(dialog);
					hasParentDialog = true;
				    }
				}
			    }
			}

			if(hasParentDialog || progressListener == null) {
			    // Blocking actions get no progress dialog, so progressDisplayer stays null and
			    // later display updates are skipped.
			    if(!action.isBlocking()) {
				//show a progress dialog over the visible dialogs
				final ProgressDialog progressDialog = new ProgressDialog(action, parentDialogs);
				progressDisplayer = progressDialog;
				invokeOnEventQueue(() -> progressDialog.setForegroundColor(
				        ActionRunner.progressColor));
			    }
			} else {
			    //no visible dialog, so show the progress in the listener's panel
			    final ProgressPanel progressPanel = new ProgressPanel(action);
			    progressDisplayer = progressPanel;
			    invokeOnEventQueue(() -> {
				progressListener.showGlassPane(progressPanel);
				progressPanel.setVisible(true);
				progressPanel.setForegroundColor(
				        ActionRunner.progressColor);
			    });
			}
		    }
		    LOG.log(Level.FINER, "Left VISIBILIZER_LOCK 1"); //$NON-NLS-1$
		}

		//how many progress messages will we receive?
		int stepCount = action.getStepCount();
		// A step count of 0 hides the content and sets a deadline 3000 ms ahead, so an action
		// starting at 10000 gets 13000. Other counts except 3 request the display at once. A count
		// of 3 changes neither field.
		if(!headless && stepCount != 3) {
		    if(stepCount == 0) {
			//hide the content and show the progress only after 3 seconds
			final ProgressView pd = progressDisplayer;
			if(pd != null) {
			    invokeOnEventQueue(() -> pd.setContentVisible(false));
			}
			progressDeadline = System.currentTimeMillis() + 3000;
		    } else {
			//show popup immediately
			progressDeadline = -1;
			progressRequested = true;
		    }

		    LOG.log(Level.FINER, "Entering VISIBILIZER_LOCK 3"); //$NON-NLS-1$
		    synchronized(VISIBILIZER_LOCK) {
			LOG.log(Level.FINER, "Entered VISIBILIZER_LOCK 3"); //$NON-NLS-1$
			// Wakes both visibilizer threads so they pick up the new deadline or request.
			VISIBILIZER_LOCK.notifyAll();
		    }
		    LOG.log(Level.FINER, "Left VISIBILIZER_LOCK 3"); //$NON-NLS-1$
		}

		try {
		    LOG.log(Level.FINER, "calling action.preExecute()"); //$NON-NLS-1$
		    // Any pending cancel request is cleared before execute.
		    action.clearCancelRequest();
		    LOG.log(Level.FINER, "calling action.execute()"); //$NON-NLS-1$
		    action.execute();
		    // Elapsed time is set only on success.
		    action.setElapsedSince(startTime);

		    LOG.log(Level.FINE, actionDescription + ": execution time: " + //$NON-NLS-1$
			    action.getElapsedTime() + "ms"); //$NON-NLS-1$

		    // The local copy is needed because hideProgress may null the field before the queued
		    // lambda runs.
		    final ProgressView pd = progressDisplayer;
		    if(pd != null) {
			invokeOnEventQueue(() -> {
			    LOG.log(Level.FINER, "Progressing to done"); //$NON-NLS-1$
			    pd.updateState(ProgressStatus.createDone());
			    LOG.log(Level.FINER, "Progressed to done"); //$NON-NLS-1$
			});
		    }

		    hideProgress();

		    LOG.log(Level.FINER, "calling action.fireFinishedEvent()"); //$NON-NLS-1$
		    // Listeners are notified before the action leaves the queue and before the status
		    // message is dispatched.
		    action.notifyFinished();
		    LOG.log(Level.FINER, "called action.fireFinishedEvent()"); //$NON-NLS-1$

		    statusMessage = new StatusMessage(action.getExecutingMessage());
		    LOG.log(Level.FINER, "Entering actionsTodo lock"); //$NON-NLS-1$
		    synchronized(actionQueue) {
			LOG.log(Level.FINER, "Entered actionsTodo lock"); //$NON-NLS-1$
			// Every branch must remove the action; otherwise getLast could hand it out again.
			actionQueue.remove(action);
		    }
		    LOG.log(Level.FINER, "Finished execute block"); //$NON-NLS-1$
		} catch(UserCanceledException uce) {
		    // Cancellation is reported at INFO level, not ERROR, with the exception message as
		    // status text.
		    LOG.log(Level.FINE, "user canceled"); //$NON-NLS-1$
		    statusMessage = new StatusMessage(MessageLevel.INFO, uce.getMessage());
		    synchronized(actionQueue) {
			actionQueue.remove(action);
		    }

		    final ProgressView pd = progressDisplayer;
		    if(pd != null) {
			invokeOnEventQueue(() -> pd.updateState(
			        ProgressStatus.createMessage("")));
		    }

		    hideProgress();

		    //notify only AFTER the status bar is updated!
		    action.notifyCancelled(uce.getMessage());
		} catch(PopupActionException pae) {
		    // Popup failures notify listeners with the detailed message and then queue an
		    // ErrorPopupTask.
		    LOG.log(Level.FINE, "controlled failure with popup", //$NON-NLS-1$
			    pae);

		    statusMessage = new StatusMessage(MessageLevel.ERROR, pae.getMessage());
		    synchronized(actionQueue) {
			actionQueue.remove(action);
		    }

		    final ProgressView pd = progressDisplayer;
		    if(pd != null) {
			invokeOnEventQueue(() -> pd.updateState(
			        ProgressStatus.createMessage("")));
		    }

		    hideProgress();

		    action.notifyFailed(pae.getDetailedMessage(), pae);
		    ActionRunner.execute(new ErrorPopupTask(pae));
		} catch(ActionException ae) {
		    LOG.log(Level.FINE, "controlled failure", ae); //$NON-NLS-1$
		    Throwable cause = ae.getCause();

		    // With a cause, the status text gets the cause's message appended; without one, only
		    // the exception message is shown.
		    if(cause == null) {
			statusMessage = new StatusMessage(MessageLevel.ERROR, ae.getMessage());
		    } else {
			statusMessage = new StatusMessage(ae.getMessage(), cause);
		    }

		    synchronized(actionQueue) {
			actionQueue.remove(action);
		    }

		    final ProgressView pd = progressDisplayer;
		    if(pd != null) {
			invokeOnEventQueue(() -> pd.updateState(
			        ProgressStatus.createMessage("")));
		    }

		    hideProgress();

		    action.notifyFailed(ae.getMessage(), ae);
		} catch(Throwable t) {
		    // Unexpected throwables, including Errors, do not stop the loop; they are logged,
		    // reported, and the action is failed.
		    String message = Messages.getMessage("actionrunner.wt.internal.error"); //$NON-NLS-1$

		    boolean isSql = false;
		    if(t.getCause() instanceof SQLException) {
			SQLException se = (SQLException) t.getCause();
			// Only the direct cause is inspected. SQLState class 08 selects the connection-error
			// message and sets the report flag.
			if(se.getSQLState() != null && se.getSQLState().startsWith("08")) { //$NON-NLS-1$
			    //SQL state class 08 is a connection error
			    isSql = true;
			    message = Messages.getMessage("actionrunner.wt.sql.error");
			}
		    }

		    if(isSql) {
			LOG.log(Level.SEVERE, "SQL exception in " + action.getDescription(), //$NON-NLS-1$
				t);
		    } else {
			LOG.log(Level.SEVERE, "programming error in " //$NON-NLS-1$
			        + action.getDescription(), t);
		    }

		    statusMessage = new StatusMessage(MessageLevel.ERROR, action.getFailedMessage());
		    synchronized(actionQueue) {
			actionQueue.remove(action);
		    }

		    final ProgressView pd = progressDisplayer;
		    if(pd != null) {
			invokeOnEventQueue(() -> pd.updateState(
			        ProgressStatus.createMessage("")));
		    }

		    hideProgress();

		    // A failure while reporting is logged and swallowed, so action.fail and the rest of
		    // the loop still run.
		    try {
			ErrorReporter.report(message, t, isSql, action, ActionRunner.class);
		    } catch(Throwable t2) {
			LOG.log(Level.SEVERE, "While logging error", t2); //$NON-NLS-1$
		    }

		    action.fail();
		}

		if(statusMessage != null)
		    StatusDispatcher.dispatch(statusMessage);

		if(action != null) {
		    // Wakes threads waiting on the action object, after it has left the queue.
		    synchronized(action) {
			LOG.log(Level.FINE, "Calling action.notifyAll()"); //$NON-NLS-1$
			action.notifyAll();
		    }

		    if(LOG.isLoggable(Level.FINE)) {
			actionDescription = action.getDescription();
			if(Stuff.isEmpty(actionDescription, true))
			    actionDescription = action.getClass().getName();
			LOG.log(Level.FINE, "---------- Finished " + //$NON-NLS-1$
				"executing " + actionDescription); //$NON-NLS-1$
		    }
		}
	    }
	}
    }


    /**
     * hide and drop the current progress display
     */
    private void hideProgress() {
	// Does nothing when headless. Otherwise it drops the current display under the lock and wakes
	// the visibilizer threads. Hiding runs later on the event queue, so pd is captured before the
	// field is cleared.
	if(ActionRunner.headless)
	    return;

	LOG.log(Level.FINER, "Entering VISIBILIZER_LOCK 3.5"); //$NON-NLS-1$
	synchronized(VISIBILIZER_LOCK) {
	    LOG.log(Level.FINER, "Entered VISIBILIZER_LOCK 3.5"); //$NON-NLS-1$
	    final ProgressView pd = progressDisplayer;
	    if(pd != null) {
		invokeOnEventQueue(() -> {
		    LOG.log(Level.FINER, "Hiding progressDisplayer"); //$NON-NLS-1$
		    pd.setVisible(false);
		});
		progressDisplayer = null;
	    }
	    VISIBILIZER_LOCK.notifyAll();
	}
	LOG.log(Level.FINER, "Left VISIBILIZER_LOCK 3.5"); //$NON-NLS-1$

	//let the progress listener update its display
	if(progressListener != null)
	    invokeOnEventQueue(() -> progressListener.hideGlassPane());
    }


    /**
     * Start the two threads that actually make the progress bar or a
     * {@link ProgressDialog} appear
     */
    private void startVisibilizerThreads() {
	//Dialog Showing thread
	new Thread(() ->
	{
	    // Dialog thread: waits for progressRequested and resets the request and the deadline under
	    // the lock, then shows the display with its content. progressDisplayer is read outside the
	    // lock and may be null by then.
	    while(true) {
		LOG.log(Level.FINER, "Entering VISIBILIZER_LOCK 4"); //$NON-NLS-1$
		synchronized(VISIBILIZER_LOCK) {
		    LOG.log(Level.FINER, "Entered VISIBILIZER_LOCK 4"); //$NON-NLS-1$
		    while(!progressRequested) {
			try {
			    LOG.log(Level.FINER, "Waiting on VISIBILIZER_LOCK 4"); //$NON-NLS-1$
			    VISIBILIZER_LOCK.wait();
			    LOG.log(Level.FINER, "Notified at VISIBILIZER_LOCK 4"); //$NON-NLS-1$
			} catch(InterruptedException ie) {
			    LOG.log(Level.WARNING, "interrupted unexpectedly",
			            ie);
			}
		    }
		    // Clearing both fields ends the current request; the deadline thread then waits untimed
		    // until a new deadline is set. A request or deadline set after this point stays.
		    progressDeadline = -1;
		    progressRequested = false;
		}

		final ProgressView pd = progressDisplayer;
		if(pd != null) {
		    invokeOnEventQueue(
		            () ->
		            {
			            pd.setContentVisible(true);
			            LOG.log(Level.FINER, "Showing progressDisplayer"); //$NON-NLS-1$
			            pd.setVisible(true);
			            LOG.log(Level.FINER, "Hiding progressDisplayer"); //$NON-NLS-1$
		            }
		                          );
		}

		LOG.log(Level.FINER, "Left VISIBILIZER_LOCK 4"); //$NON-NLS-1$

		LOG.log(Level.FINER, "Entering VISIBILIZER_LOCK 5"); //$NON-NLS-1$
		synchronized(VISIBILIZER_LOCK) {
		    LOG.log(Level.FINER, "Entered VISIBILIZER_LOCK 5"); //$NON-NLS-1$
		    VISIBILIZER_LOCK.notifyAll();
		}
		LOG.log(Level.FINER, "Left VISIBILIZER_LOCK 5"); //$NON-NLS-1$
	    }
	}, "ProgressDialogVisibilizer").start();

	//Deadline thread
	new Thread(() ->
	{
	    // Deadline thread: requests the display once a set deadline has passed.
	    while(true) {
		LOG.log(Level.FINER, "Entering VISIBILIZER_LOCK 6"); //$NON-NLS-1$
		synchronized(VISIBILIZER_LOCK) {
		    LOG.log(Level.FINER, "Entered VISIBILIZER_LOCK 6"); //$NON-NLS-1$
		    // Re-checked after every wakeup, so a new deadline restarts the wait. Example:
		    // deadline 13000 at time 11800 waits 1200 ms.
		    while(progressDeadline - System.currentTimeMillis() > 0 || (progressDeadline == -1)) {
			try {
			    LOG.log(Level.FINER, "Waiting on VISIBILIZER_LOCK 6"); //$NON-NLS-1$
			    if(progressDeadline == -1) {
				VISIBILIZER_LOCK.wait();
			    } else {
				long waitTime = progressDeadline - System.currentTimeMillis();
				if(waitTime > 0)
				    VISIBILIZER_LOCK.wait(waitTime);
			    }
			    LOG.log(Level.FINER, "Notified at VISIBILIZER_LOCK 6"); //$NON-NLS-1$
			} catch(InterruptedException ie) {
			    LOG.log(Level.WARNING, "interrupted unexpectedly",
			            ie);
			}
		    }

		    //make the dialog visible NOW!
		    progressRequested = true;
		    // Setting progressRequested under the lock lets the dialog thread show the display
		    // once this thread leaves the lock.
		    final ProgressView pd = progressDisplayer;
		    if(pd != null) {
			//only if the content is not visible yet
			if(!pd.isContentVisible()) {
			    // Shows a fixed 50% state with the generic running text.
			    invokeOnEventQueue(() ->
			    {
				pd.setContentVisible(true);
				pd.updateState(
				        ProgressStatus.createPercent(50, Messages.getMessage(
				                "actionrunner.in.generic.running")));
			    });
			}
		    }
		    // Back to -1, so this thread waits untimed until the next action sets a deadline.
		    progressDeadline = -1;
		    VISIBILIZER_LOCK.notifyAll();
		}
		LOG.log(Level.FINER, "Left VISIBILIZER_LOCK 6"); //$NON-NLS-1$
	    }
	}, "ProgressBarVisibilizer").start();
    }
}
