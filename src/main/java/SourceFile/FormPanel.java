package SourceFile;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Eine Seite des Hauptfensters. Sie füllt die Breite des Anzeigebereichs und wird nur senkrecht
 * gerollt.
 */
public abstract class FormPanel extends JPanel implements Scrollable {

	/** Schrittweite beim Rollen mit Pfeiltasten oder Mausrad. */
	private static final int UNIT_INCREMENT = 16;

	/** Fenster, in dem die Seite angezeigt wird. */
	protected final ReportWindow window;

	/** Navigation des geladenen Fragebogens; gesetzt durch applyState. */
	protected NavigationController navigation;

	protected FormPanel(ReportWindow window, LayoutManager layout) {
		super(layout);
		this.window = window;
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	/**
	 * Übernimmt den Zustand der Navigation (Fragebogen, aktueller Filter, Überlagerung).
	 *
	 * @param navigation Navigation
	 */
	public void applyState(NavigationController navigation) {
		this.navigation = navigation;
	}

	/**
	 * @return Titel der Seite, wie ihn die Seitenleiste zeigt
	 */
	public abstract String getTitle();

	/**
	 * @return Name der Seite für die Anzeige; ohne eigenen Namen der Titel
	 */
	public String getDisplayName() {
		return getTitle();
	}

	/**
	 * @return Hilfetext der Seite in HTML für die Seitenleiste, oder <code>null</code>
	 */
	public String getText() {
		return null;
	}

	/**
	 * @return aktueller Filter, oder <code>null</code>
	 */
	public SubsetFilter getCurrent() {
		return navigation == null ? null : navigation.getCurrent();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return UNIT_INCREMENT;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		int size = orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
		return Math.max(UNIT_INCREMENT, size - UNIT_INCREMENT);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	/**
	 * Die Seite füllt die Höhe des Anzeigebereichs, solange sie niedriger ist als dieser.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		Container parent = getParent();
		return parent instanceof JViewport && parent.getHeight() > getPreferredSize().height;
	}
}
