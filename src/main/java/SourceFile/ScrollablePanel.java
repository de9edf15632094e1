package SourceFile;

import de.talvano.common.gui.AbstractDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This class implemens a panel that is Scrollable
 */
public class ScrollablePanel extends JPanel implements Scrollable {

	/**
	 * The logger
	 */
	private static final Logger LOG = Logger.getLogger(ScrollablePanel.class
			.getName());

	/**
	 * When non-null, this value is returned as the width-tracking answer; null means decide from
	 * the parent viewport. Height has no such override.
	 */
	private Boolean tracksWidthOverride;

	/**
	 * Constructs a new ScrollablePanel
	 */
	public ScrollablePanel() {
		this(new LC());
	}

	/**
	 * Constructs a new ScrollablePanel
	 * 
	 * @param lc
	 *            the layout constraints for the {@link MigLayout} LayoutManager
	 */
	public ScrollablePanel(LC lc) {
		this(lc, null, null);
	}

	/**
	 * Constructs a new ScrollablePanel.
	 * <p>
	 * A {@link MigLayout} LayoutManager will be attached to this panel.
	 * </p>
	 * 
	 * @param lc
	 *            the layout constraints
	 * @param cc
	 *            the column constraints
	 * @param rc
	 *            the row constraints
	 */
	public ScrollablePanel(LC lc, AC cc, AC rc) {
		this(new MigLayout(lc, cc, rc));
	}

	/**
	 * Constructs a new ScrollablePanel
	 * 
	 * @param layout
	 *            the LayoutManager
	 */
	public ScrollablePanel(MigLayout layout) {
		// The layout must be set before any component is added with a MigLayout CC constraint
		// below.
		setLayout(layout);

		Object o = layout.getLayoutConstraints();
		LC lc = null;
		// Constraints given as anything other than an LC instance are left as they are.
		if (o instanceof LC) {
			lc = (LC) o;
		}

		// Insets set by the caller are kept; only missing insets get the default of 3.
		if (lc != null && lc.getInsets() == null) {
			// set some insets for the layout, so that we don't touch the border
			lc.insetsAll("3");
		}

		// At FINER logging the layout redraws its debug outlines every 1000 ms and a marker label
		// is added.
		if (LOG.isLoggable(Level.FINER)) {
			if (lc != null) {
				lc.setDebugMillis(1000);
			}

			// add anew component below all others so that it is possible to see
			// difference to zero position
			add(new JLabel("ZP"), new CC().pos("(visual.x2-pref)", "(visual.y2-pref)"), 0);
		}

		setOpaque(true);
		setBackground(AbstractDialog.getBackgroundColor());
	}

	/**
	 * @see Scrollable#getPreferredScrollableViewportSize()
	 */
	public Dimension getPreferredScrollableViewportSize() {
		// The viewport is asked for the panel's full preferred size.
		return getPreferredSize();
	}

	/**
	 * The unit increment is 10% of the current width or height of the visible
	 * rectangle.<br>
	 * 
	 * @see Scrollable#getScrollableUnitIncrement
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {

		switch (orientation) {
		case SwingConstants.HORIZONTAL:
			// Example: a visible rectangle 400 pixels wide scrolls 40 pixels per unit; integer
			// division gives 0 below 10 pixels.
			return visibleRect.width / 10;
		case SwingConstants.VERTICAL:
			return visibleRect.height / 10;
		default:
			throw new IllegalArgumentException("Invalid orientation: "
					+ orientation);
		}
	}

	/**
	 * The block increment is the width or height of the visible rectangle
	 * depending on the scrolling orientation of the scrollbar.
	 * 
	 * @see Scrollable#getScrollableBlockIncrement
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRectangle, int orientation,
			int direction) {
		switch (orientation) {
		case SwingConstants.HORIZONTAL:
			return visibleRectangle.width;
		case SwingConstants.VERTICAL:
			return visibleRectangle.height;
		default:
			throw new IllegalArgumentException("Invalid orientation: "
					+ orientation);
		}
	}

	/**
	 * Returns the override value if one is set. Otherwise returns true only
	 * when the parent is a viewport that is wider than this panels preferred
	 * width.
	 * 
	 * @see Scrollable#getScrollableTracksViewportWidth
	 */
	public boolean getScrollableTracksViewportWidth() {
		if (tracksWidthOverride != null) {
			return tracksWidthOverride;
		}

		Container parent = SwingUtilities.getUnwrappedParent(this);
		
		// Tracking only when the viewport is wider than the preferred width lets the panel stretch
		// to fill it. A narrower viewport keeps the preferred width, so it scrolls horizontally.
		return (parent instanceof JViewport)
				&& (parent.getWidth() > getPreferredSize().width);
	}

	/**
	 * Returns true only when the parent is a viewport that is higher than this
	 * panels preferred height.
	 * 
	 * @see Scrollable#getScrollableTracksViewportHeight
	 */
	public boolean getScrollableTracksViewportHeight() {
		Container parent = SwingUtilities.getUnwrappedParent(this);
		// Same rule for height: stretch in a taller viewport, otherwise keep the preferred height
		// and scroll vertically.
		return (parent instanceof JViewport)
				&& (parent.getHeight() > getPreferredSize().height);
	}
}
