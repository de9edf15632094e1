/*
 * Stands in for findings that have not been calculated yet. It has a fixed text and title, offers
 * no component and ignores accept. Its action listener passes the report window to a
 * CalculateActionListener, so the button can start the calculation.
 */
package SourceFile;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Platzhalter für noch nicht berechnete Auffälligkeiten, der anbietet, die
 * Berechnung auszulösen.
 * 
 * 
 */
public class UncalculatedFinding extends Analysis {

	/**
	 * Erzeugt das vordefinierte Objekt.
	 */
	public UncalculatedFinding() {
		super("Aufgrund der Menge an Fragen wurde darauf verzichtet, Auffälligkeiten zu berechnen. Die Berechnung kann auf Wunsch manuell ausgelöst werden.");
	}

	@Override
	public void accept(final ReportWindow findings) {
	}

	@Override
	public JComponent createComponent(final ItemCatalog questionnaire) {
		// The placeholder has no view of its own.
		return null;
	}

	@Override
	public String getTitle() {
		return "Auffälligkeiten wurden noch nicht berechnet";
	}

	@Override
	public ActionListener createActionListener(final ReportWindow findings) {
		return new CalculateActionListener(this, findings);
	}

	@Override
	public String getActionLabel() {
		return "Auffälligkeiten berechnen";
	}

}
