package SourceFile;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This class implements a priority jpanel that expands all over the underlying components. The user is only
 * able to focus on functionallity of this panel.
 */
public class ProgressPanel extends JComponent implements ProgressView {

	/**
	 * The logger
	 */
	private static final Logger LOG = Logger.getLogger(ProgressPanel.class.getName());

	/**
	 * Transparent color
	 */
	private static final Color TRANSPARENT = new Color(0x00, 0x00, 0x00, 0x00);
	
	/**
	 * Color for shade
	 */
	private static final Color SHADE = new Color(0.0f, 0.0f, 0.0f, 0.2f);
	
	/**
	 * The content of this panel
	 */
	ScrollablePanel contentPanel;
	
	/**
	 * The primary progress bar
	 */
	private JProgressBar primaryBar = new JProgressBar();
	
	/**
	 * The secondary progress bar
	 */
	private JProgressBar secondaryBar;
	
	/**
	 * The panel that holds custom Swing components to be displayed during progress
	 */
	private ScrollablePanel componentPanel;
	
	/**
	 * The color to be used for foreground elements
	 */
	private Color foreground;
	
	/**
	 * Cancel button
	 */
	JButton cancelButton;
	
	/**
	 * number of escape presses in quick succession
	 */
	int escapeCount;
	
	/**
	 * timestamp to calculate milliseconds since last pressed escape
	 */
	long lastEscapeTime;
	
	/**
	 * the mode how many progress bars are used
	 */
	private int mode;

	/**
	 * construct the ProgressPanel - registers all the needed listeners
	 * 
	 * @param runnable
	 *            the BackgroundAction to listen to for changes
	 */
	public ProgressPanel(final BackgroundAction runnable) {
		// Not opaque, so the covered components stay visible; paintComponent draws the shade
		// itself.
		setOpaque(false);

		// A mouse listener makes this panel, not the components beneath it, receive mouse events
		// over its area.
		addMouseListener(new ProgressMouseListener(this));

		// The same key listener is added to the cancel button, so escape presses are counted there
		// too.
		final KeyListener keyListener = new EscapeKeyListener(this);
		addKeyListener(keyListener);

		setLayout(new MigLayout(new LC().align("center", "center")));

		// With a null action there is no content. setContentVisible then does nothing and
		// isContentVisible reports false.
		if (runnable != null) {
			init(runnable, keyListener);
			add(contentPanel);
		}
	}

	/**
	 * Create the content
	 * 
	 * @param runnable the BackgroundAction to listen to for changes
	 * @param keyListener the KeyListener for the cancel button
	 */
	private void init(final BackgroundAction runnable, KeyListener keyListener) {
		// One column 500 pixels wide, one component per row, rows aligned to the top.
		contentPanel = new ScrollablePanel(new LC().wrapAfter(1).width("500").fill(), new AC(),
				new AC().align("top"));
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setOpaque(true);

		primaryBar.setBackground(Color.GRAY.brighter());
		primaryBar.setUI(new ColoredProgressBarUI());
		primaryBar.setValue(0);
		primaryBar.setString(Messages.getMessage("progress.generic.start"));
		primaryBar.setStringPainted(true);
		if (foreground != null) {
			primaryBar.setForeground(foreground);
		}

		runnable.setProgressListener(status -> applyState(status, primaryBar));
		JLabel descriptionLabel = new JLabel(runnable.getDescription());
		descriptionLabel.setFont(GuiUtils.FONT_BOLD);
		contentPanel.add(descriptionLabel);

		contentPanel.add(primaryBar, new CC().growX().height("30"));

		// The step count picks the mode. 4 keeps the primary bar indeterminate for the whole run;
		// 2 adds a secondary bar fed by the sub action.
		mode = runnable.getStepCount();
		if (mode == 4) {
			primaryBar.setIndeterminate(true);
		}

		// display secondary progress only, if sub action has been set
		if (mode == 2) {
			secondaryBar = new JProgressBar();
			secondaryBar.setBackground(Color.GRAY.brighter());
			secondaryBar.setUI(new ColoredProgressBarUI());
			secondaryBar.setValue(0);
			secondaryBar.setString("");
			if (foreground != null) {
				secondaryBar.setForeground(foreground);
			}

			secondaryBar.setStringPainted(true);
			contentPanel.add(secondaryBar, new CC().growX().height("30"));

			runnable.getSubAction().setProgressListener(status -> applyState(status, secondaryBar));
		}

		// For quiet actions, applyState swaps any component a status carries into this panel.
		if (runnable.isQuiet()) {
			componentPanel = new ScrollablePanel();
			componentPanel.add(new JLabel(""));
			contentPanel.add(componentPanel, new CC().alignX("center"));
		}

		// Cancel only requests cancellation and disables the button, so it can be pressed only
		// once.
		if (runnable.isCancellable()) {
			cancelButton = new JButton(Messages.getMessage("dia.bt.cancel"));
			cancelButton.addActionListener(e -> {
                runnable.requestCancel();
                cancelButton.setEnabled(false);
            });
			contentPanel.add(cancelButton, new CC().alignX("right"));







			// Focus stays on the cancel button, or on the content panel when there is none, unless
			// it moves into a FocusBoundary.
			cancelButton.addFocusListener(new CancelFocusListener(this));
			cancelButton.addKeyListener(keyListener);
		} else {
			cancelButton = null;
			contentPanel.addFocusListener(new PanelFocusListener(this));
		}

		contentPanel.setBorder(new LineBorder(Color.BLACK, 1, false));

		// Content starts hidden until setContentVisible(true) is called.
		setContentVisible(false);
	}

	/**
	 * Changes are posted with invokeLater so Swing components are only touched on the event
	 * dispatch thread.
	 */
	private void applyState(ProgressStatus state, JProgressBar bar) {
		EventQueue.invokeLater(() -> {
            if (mode != 4) {
                // A percent of -1 turns the bar indeterminate. Other negative values leave its
                // value unchanged. Mode 4 ignores the percent entirely.
                int p = state.getPercent();
                bar.setIndeterminate(p == -1);
                if (p >= 0) {
                    bar.setValue(p);
                }
            }

            bar.setString(state.getMessage());

            if (componentPanel != null) {
                JComponent comp = state.getComponent();
                // A status without a component keeps the one already shown.
                if (comp != null) {
                    componentPanel.removeAll();
                    componentPanel.add(comp, "Center");

                    componentPanel.validate();
                    componentPanel.repaint();
                }
            }

            // Status types 4 and 2 hide the content, but only while this panel is showing.
            if ((state.getType() == 4 || state.getType() == 2)
                    && isShowing()) {

                setContentVisible(false);
            }
        });
	}

	/**
	 * Updates through the view interface always go to the primary bar.
	 */
	@Override
	public void updateState(ProgressStatus state) {
		applyState(state, primaryBar);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The 20% black shade is drawn only while the content is visible; otherwise the fill is
		// fully transparent.
		if (isContentVisible()) {
			g.setColor(SHADE);
		} else {
			g.setColor(TRANSPARENT);
		}

		g.fillRect(0, 0, getWidth(), getHeight());

		super.paintComponent(g);
	}

	@Override
	public void setContentVisible(boolean isVisible) {
		if (contentPanel != null) {
			contentPanel.setVisible(isVisible);

			// Showing the content moves focus to the cancel button, or to the content panel when
			// the action cannot be cancelled.
			if (isVisible) {
				if (cancelButton == null) {
					contentPanel.requestFocusInWindow();
				} else {
					cancelButton.requestFocusInWindow();
				}
			}

			repaint();
		}
	}

	@Override
	public boolean isContentVisible() {
		return contentPanel != null && contentPanel.isVisible();
	}

	/**
	 * A null color is stored but leaves the current bar colors unchanged.
	 */
	public void setForegroundColor(final Color color) {
		foreground = color;
		if (foreground != null) {
			primaryBar.setForeground(foreground);
			if (secondaryBar != null) {
				secondaryBar.setForeground(foreground);
			}
		}
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}
}
