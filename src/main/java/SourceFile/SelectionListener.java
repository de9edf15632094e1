package SourceFile;

/**
 * Wird benachrichtigt, sobald die Auswahl der angezeigten Fragen bestätigt wurde.
 */
public interface SelectionListener {

	/**
	 * Die Ausblende-Markierungen der Elemente wurden geändert und bestätigt.
	 */
	void selectionConfirmed();
}
