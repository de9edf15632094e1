package SourceFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Tracks the page history, the current filter and the overlay, and notifies PageChangeListeners of
 * changes.
 */
public class NavigationController {

	private ItemCatalog model;
	private SubsetFilter current;
	/**
	 * Stack der besuchten Seiten; oben liegt die aktuelle Seite.
	 */
	private final Stack<FormPanel> history = new Stack<>();
	/**
	 * Liste der Listener, die über Seitenwechsel informiert werden sollen
	 */
	private final Set<PageChangeListener> listeners = new HashSet<>();
	private FindingCollector findings;
	private Analysis overlay;

	/**
	 * Liefert den aktuell geöffneten Fragebogen.
	 * 
	 * @return Fragebogen
	 */
	public ItemCatalog getModel() {
		return model;
	}

	public void setModel(ItemCatalog model) {
		this.model = model;
	}

	public void setCurrent(SubsetFilter current) {
		// Setting the same object again fires no events.
		if (this.current == current) {
			return;
		}
		if (this.current != null) {
			// The old filter is cleared first, so listeners get onCurrentCleared before
			// onCurrentSet.
			clearCurrent();
		}
		this.current = current;
		// Listeners informieren (ggf. nicht in Reihenfolge ihrer Registrierung)
		for (Iterator<PageChangeListener> it = new ArrayList<>(listeners).iterator(); it.hasNext();) {
			PageChangeListener l = it.next();
			l.onCurrentSet(current);
		}
	}

	public FormPanel getTop() {
		// Throws EmptyStackException if no page has been pushed yet.
		return history.peek();
	}

	public void push(FormPanel newPage) {
		FormPanel oldPage = null;
		// The first push reports null as the old page.
		if (!history.empty()) {
			oldPage = history.peek();
		}
		history.push(newPage);
		for (PageChangeListener l : listeners) {
			l.onPageChanged(newPage, oldPage, false);
		}
	}

	public void addListener(PageChangeListener listener) {
		listeners.add(listener);
	}

	public SubsetFilter getCurrent() {
		return current;
	}

	public Analysis getOverlay() {
		return overlay;
	}

	public FindingCollector getFindings() {
		return findings;
	}

	public void setFindings(FindingCollector findings) {
		this.findings = findings;
	}

	public void clearCurrent() {
		if (current == null) {
			return;
		}
		SubsetFilter oldCurrent = current;
		current = null;
		for (PageChangeListener l : listeners) {
			l.onCurrentCleared(oldCurrent);
		}
	}

	/**
	 * Springt eine Ebene im Stack zurück.
	 *
	 * @param toHome bis zum Start zurückspringen, d.h. führt zum vollständigen
	 *               Zurücksetzen der "Browserhistorie"
	 * @return die neue Seite, die nun angezeigt wird, oder <code>null</code>, wenn
	 *         nicht mehr weiter (auf dem Grundlevel) zurückgesprungen werden kann.
	 */
	public FormPanel pop(boolean toHome) {
		// The bottom page is never popped.
		if (history.size() <= 1) {
			return null;
		}

		SubsetFilter oldCurrentItem = current;
		boolean clearCurrentItem = oldCurrentItem != null && oldCurrentItem.isTemporary();

		// Checks the page being returned to; if it is a TipsPanel, the current filter is cleared.
		boolean backToTips = history.get(toHome ? 0 : history.size() - 2) instanceof TipsPanel;

		// && binds tighter than ||, so a temporary filter is cleared only while an overlay is set,
		// whereas a TipsPanel target always clears it.
		if (overlay != null && clearCurrentItem || backToTips) {
			clearCurrent();
		}
		// The overlay is always dropped on a pop.
		if (overlay != null) {
			overlay = null;
		}

		/* Go home if desired, until at the end */
		FormPanel newPage = null;
		// Each removed page fires its own event. With toHome and four pages, three events fire and
		// the bottom page is returned.
		while (history.size() > 1) {
			FormPanel form = history.pop();
			newPage = history.peek();
			for (PageChangeListener l : listeners) {
				l.onPageChanged(newPage, form, true);
			}
			if (!toHome) {
				return newPage;
			}
		}
		return newPage;
	}

	public void setOverlay(Analysis overlay) {
		// A GroupProvider overlay also makes its group the current filter.
		if (overlay instanceof GroupProvider) {
			GroupProvider provider = (GroupProvider) overlay;
			setCurrent(provider.getGroup());
		}
		this.overlay = overlay;
	}

}
