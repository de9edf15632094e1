package de.talvano.common.gui.dialogs;

import SourceFile.ActionCanceledListener;
import SourceFile.BackgroundAction;
import de.talvano.common.gui.AbstractDialog;

import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A dialog that, when confirmed, has a background action run (its follow-up action).
 */
public abstract class ActionDialog extends AbstractDialog {
	private static final Logger LOG = Logger.getLogger(ActionDialog.class.getName());

	/** Told when the dialog was closed without running its action. */
	public interface CloseListener {
		void dialogClosed();
	}

	private boolean confirmed;
	private ActionCanceledListener cancelListener;
	private CloseListener closeListener;

	public ActionDialog(String title, Frame owner) {
		super(title, owner);
	}

	/** The action to run after the dialog was confirmed; null for none. */
	public abstract BackgroundAction createAction();

	/** Takes over the user's input before the action is created. */
	public abstract void applyInput();

	@Override
	public boolean applyChanges() {
		applyInput();
		confirmed = true;
		return true;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			confirmed = false;
		}
		super.setVisible(b);
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public BackgroundAction getFollowUpAction() {
		return createAction();
	}

	public void setCancelListener(ActionCanceledListener listener) {
		this.cancelListener = listener;
	}

	public void fireCanceled(String reason) {
		if (cancelListener != null) {
			cancelListener.actionCanceled(reason);
		}
	}

	public CloseListener getCloseListener() {
		return closeListener;
	}

	/** The follow-up action was cancelled; its listeners tell the user. */
	public void showCanceled(String message) {
		LOG.log(Level.FINE, "follow-up of " + getTitle() + " cancelled: " + message);
	}

	/** The follow-up action failed; its listeners tell the user. */
	public void showError(String message, Throwable error) {
		LOG.log(Level.FINE, "follow-up of " + getTitle() + " failed: " + message, error);
	}

	public void showFinished() {
		LOG.log(Level.FINE, "follow-up of " + getTitle() + " finished");
	}
}
