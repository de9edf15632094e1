package de.talvano.common.gui;

import SourceFile.GuiUtils;
import SourceFile.Messages;
import de.talvano.common.actions.ActionRunner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * A dialog with content and the buttons to confirm or cancel it. The content is built on the first
 * show (never in the constructor, so subclass fields are set by then) and refreshed on every show.
 */
public abstract class AbstractDialog extends JDialog {
	private boolean built;

	public AbstractDialog(String title, Frame owner) {
		super(owner, title, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
		getRootPane().registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	/** The background of dialogs and of the panels inside them. */
	public static Color getBackgroundColor() {
		return UIManager.getColor("Panel.background");
	}

	/** Builds the content; called once, on the first show. */
	public abstract JComponent createContent();

	/**
	 * Takes over the input; false keeps the dialog open.
	 */
	public boolean applyChanges() {
		return true;
	}

	/** Brings the content up to date; called on every show, after the content is built. */
	public void refreshContent() {
	}

	/** A blocking dialog is modal and shown through ActionRunner. */
	public boolean isBlocking() {
		return true;
	}

	/** Label of the confirm button; null means "OK". */
	public String getConfirmText() {
		return null;
	}

	/** Label of the cancel button; null means "Abbrechen". */
	public String getCancelText() {
		return null;
	}

	/** Whether the dialog has a cancel button. */
	protected boolean isCancellable() {
		return true;
	}

	public void cancel() {
		setVisible(false);
	}

	public void showDialog() {
		if (isBlocking()) {
			ActionRunner.execute(this);
		} else {
			setVisible(true);
		}
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			setModal(isBlocking());
			if (!built) {
				built = true;
				buildContent();
			}
			refreshContent();
			pack();
			GuiUtils.centerWindow(this);
		}
		super.setVisible(b);
	}

	private void buildContent() {
		getContentPane().setLayout(new BorderLayout());
		JComponent content = createContent();
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(content, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton confirm = new JButton(getConfirmText() != null ? getConfirmText() : "OK");
		confirm.addActionListener(e -> {
			if (applyChanges()) {
				setVisible(false);
			}
		});
		buttons.add(confirm);
		if (isCancellable()) {
			JButton cancel = new JButton(getCancelText() != null ? getCancelText()
					: Messages.getMessage("dia.bt.cancel"));
			cancel.addActionListener(e -> cancel());
			buttons.add(cancel);
		}
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(confirm);
	}
}
