package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Counts occurrences of each known value. The labels, icons and descriptions from subclasses are
 * index-aligned with getValues.
 */
public abstract class ValueCounter {

	private List<CounterListener> listeners = new ArrayList<>();
	private int[] counts;

	/**
	 * Registers listener for changed values.
	 * 
	 * @param l Listener
	 */
	public void addListener(CounterListener l) {
		listeners.add(l);
	}

	/**
	 * Increments the counter for the given value.
	 * 
	 * @param v Wert
	 */
	public synchronized void increment(double v) {
		adjust(v, 1);
	}

	/**
	 * Decrements the counter for the given value.
	 * 
	 * @param v Wert
	 */
	public synchronized void decrement(double v) {
		adjust(v, -1);
	}

	/**
	 * Counts only exact matches, because values are compared with ==, so 0.1 + 0.2 does not hit
	 * 0.3. An unknown value changes nothing and fires no event.
	 */
	private synchronized void adjust(double v, int delta) {
		int i = -1;
		double[] values = getValues();
		for (int j = 0; j < values.length; j++) {
			if (v == values[j]) {
				i = j;
				// The counts array is sized from getLabels, so there must be at least as many
				// labels as values.
				getCounts()[i] += delta;
				break;
			}
		}
		if (i == -1) {
			return;
		}

		// Listeners run while the lock is held and receive the index that changed.
		for (CounterListener l : listeners) {
			l.onChange(i);
		}
	}

	/**
	 * Liefert die betrachteten Werte.
	 * 
	 * @return Werte (Gleichheit wird geprüft)
	 */
	protected abstract double[] getValues();

	/**
	 * Liefert die Label für die Werte.
	 * 
	 * @return Label
	 */
	public abstract String[] getLabels();

	/**
	 * Liefert die Anzahl der Elemente pro Wert.
	 * 
	 * @return Anzahl
	 */
	public int[] getCounts() {
		// Sized on first use, so later changes in the number of labels are not picked up.
		if (counts == null) {
			counts = new int[getLabels().length];
		}
		return counts;
	}

	/**
	 * Liefert eine Beschreibung für jeden Wert.
	 * 
	 * @return Beschreibungstexte
	 */
	public abstract String[] getDescriptions();

	/**
	 * Liefert eine Beschriftung für den Graphen bzw. Überschrift für den
	 * Bericht/Abschnitt.
	 * 
	 * @return Titel
	 */
	public abstract String getTitle();

	/**
	 * Liefert eine Einheit.
	 * 
	 * @return Einheit
	 */
	public abstract String getUnit();

	/**
	 * Liefert für jeden Wert ein passendes Icon, möglicherweise <code>null</code>.
	 * 
	 * @return Icons
	 */
	public abstract ImageIcon[] getIcons();

	/**
	 * Liefert für jeden Wert ein passendes kleines Icon, möglicherweise
	 * <code>null</code>.
	 * 
	 * @return Icons
	 */
	public abstract ImageIcon[] getSmallIcons();

	/**
	 * Liefert <code>true</code>, wenn es sich bei dem Wert um eine relative Angabe
	 * handelt.
	 * 
	 * @return Positive oder negative Abweichung möglich?
	 */
	public abstract boolean isDeviation();

}
