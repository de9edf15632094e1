/*
 * Undecorated modal dialog, owned by the main frame, that shows a BackgroundAction's progress.
 * Construction puts a please-wait message on each given parent dialog and on the main frame. It
 * then builds a white, bordered content panel, centers the dialog and sizes it to that panel.
 * Progress from the action's listeners or from updateState reaches the bars through applyState on
 * the event thread. Hiding the dialog clears those wait messages and disposes it.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This class implements an undecorated modal dialog that shows the progress of a BackgroundAction.
 */
public class ProgressDialog extends JDialog implements ProgressView {

	/**
	 * The content of this dialog
	 */
	private ScrollablePanel contentPanel;

	/**
	 * The primary progress bar
	 */
	private JProgressBar primaryBar = new JProgressBar();

	/**
	 * The secondary progress bar
	 */
	private JProgressBar secondaryBar;

	/**
	 * The panel that holds custom Swing components to be displayed during
	 * progress
	 */
	private ScrollablePanel componentPanel;

	/**
	 * The color to be used for foreground elements
	 */
	private Color foreground;

	/**
	 * the mode how many progress bars are used
	 */
	private int mode;
	
	/**
	 * Dialogs that get the wait message when this dialog is built and have it cleared when it is
	 * hidden; both loops iterate over it, so it must be non-null.
	 */
	private List<JDialog> parentDialogs;

	/**
	 * construct the ProgressDialog - registers all the needed listeners
	 * 
	 * @param runnable
	 *            the BackgroundAction to listen to for changes
	 */
	public ProgressDialog(final BackgroundAction runnable, List<JDialog> parentDialogs) {
		this(MainFrames.getMainFrame(), runnable, parentDialogs);
	}

	private ProgressDialog(final JFrame parent, final BackgroundAction runnable, List<JDialog> parentDialogs) {
		// Being modal, a call to setVisible(true) blocks its caller until the dialog is hidden
		// again.
		super(parent, runnable.getDescription(), true);
		this.parentDialogs = parentDialogs;
		for(JDialog dialog : parentDialogs) {
			Stuff.setWaitMessage(dialog, Messages.getMessage("generic.please.wait"));	
		}
		Stuff.setWaitMessage(parent, Messages.getMessage("generic.please.wait"));
		setUndecorated(true);

		// buildContent creates contentPanel, so it must run before the add and before pack sizes
		// the window to that panel.
		buildContent(runnable);

		setLayout(new MigLayout(new LC().align("center", "center").fill()));

		add(contentPanel);

		// The window's close control does nothing, so the dialog only goes away through
		// setVisible(false).
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		pack();

		GuiUtils.centerWindow(this);
	}

	private void buildContent(final BackgroundAction runnable) {
		contentPanel = new ScrollablePanel(new LC().wrapAfter(1).width("500").fill(),
				new AC(), new AC().align("top"));
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setOpaque(true);

		primaryBar.setValue(0);
		primaryBar.setString(Messages.getMessage("progress.generic.start"));
		primaryBar.setStringPainted(true);
		if (foreground != null) {
			primaryBar.setForeground(foreground);
		}

		// The primary bar follows the main action, and applyState queues every change onto the
		// event thread, so the action may report from any thread.
		runnable.setProgressListener(s -> applyState(s, primaryBar));

		JLabel descriptionLabel = new JLabel(runnable.getDescription());
		descriptionLabel.setFont(GuiUtils.FONT_BOLD);
		contentPanel.add(descriptionLabel);

		contentPanel.add(primaryBar, new CC().growX().height("30"));

		// The step count selects the layout. With 4, the primary bar stays indeterminate for good,
		// because applyState then skips percent updates. With 2, a second bar is added and fed by
		// the sub-action.
		mode = runnable.getStepCount();
		if (mode == 4) {
			primaryBar.setIndeterminate(true);
		}

		// display secondary progress only, if sub action has been set
		if (mode == 2) {
			secondaryBar = new JProgressBar();
			secondaryBar.setValue(0);
			secondaryBar.setString("");
			if (foreground != null) {
				secondaryBar.setForeground(foreground);
			}

			secondaryBar.setStringPainted(true);
			contentPanel.add(secondaryBar, new CC().growX().height("30"));

			runnable.getSubAction().setProgressListener(s -> applyState(s, secondaryBar));
		}

		// Quiet actions get a panel whose empty placeholder label is replaced by any component a
		// status carries.
		if (runnable.isQuiet()) {
			componentPanel = new ScrollablePanel();
			componentPanel.add(new JLabel(""));
			contentPanel.add(componentPanel, new CC().alignX("center"));
		}

		if (runnable.isCancellable()) {
			final JButton button = new JButton(Messages.getMessage("dia.bt.cancel"));
			// Clicking only requests cancellation. The button is disabled so the request isn't
			// repeated, and the dialog stays open until it is hidden.
			button.addActionListener(e -> {
                runnable.requestCancel();
                button.setEnabled(false);
            });
			contentPanel.add(button, new CC().alignX("right"));
		}

		contentPanel.setBorder(new LineBorder(Color.BLACK, 1, false));
	}

	/**
	 * Percent -1 switches the bar to indeterminate and leaves its value alone; 40 clears
	 * indeterminate and sets the value to 40. A null message makes JProgressBar fall back to its
	 * percent text. A non-null status component replaces the entire content of componentPanel.
	 */
	private void applyState(ProgressStatus s, JProgressBar pb) {
		EventQueue.invokeLater(() -> {
            if (mode != 4) {
                int p = s.getPercent();
                pb.setIndeterminate(p == -1);
                if (p >= 0) {
                    pb.setValue(p);
                }
            }

            pb.setString(s.getMessage());

            if (componentPanel != null) {
                JComponent comp = s.getComponent();
                if (comp != null) {
                    componentPanel.removeAll();
                    componentPanel.add(comp, "Center");

                    componentPanel.validate();
                    componentPanel.repaint();
                }
            }
        });
	}

	@Override
	public void updateState(ProgressStatus state) {
		applyState(state, primaryBar);
	}

	/**
	 * Does nothing: the content of this dialog is always shown, matching isContentVisible.
	 */
	@Override
	public void setContentVisible(boolean isVisible) {
	}

	@Override
	public boolean isContentVisible() {
		return true;
	}

	/**
	 * Only the primary bar is recolored; a null color is stored but keeps the bar's current color.
	 */
	public void setForegroundColor(final Color color) {
		foreground = color;
		if (foreground != null) {
			primaryBar.setForeground(foreground);
		}
	}

	@Override
	public void setVisible(boolean b) {
		// The super call comes first. On hiding, wait messages are cleared on each parent dialog
		// and on the main frame, and the dialog is then disposed.
		super.setVisible(b);
		
		if(!b) {
			for(JDialog dialog : parentDialogs) {
				Stuff.setWaitMessage(dialog, null);
			}
			Stuff.setWaitMessage(MainFrames.getMainFrame(), null);
			dispose();
		}
	}
}
