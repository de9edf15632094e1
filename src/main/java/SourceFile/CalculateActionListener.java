package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Reagiert auf den Knopf zum Berechnen der Auffälligkeiten.
 * 
 */
 class CalculateActionListener implements ActionListener {

	/** Das angezeigte Findings-Fenster. */
	final ReportWindow findings;

	/** Der Platzhalter, der den Knopf anbietet. */
	final UncalculatedFinding owner;

	/**
	 * Erzeugt den Reagierer auf eine Auffälligkeitsberechnungsaufgabe.
	 * 
	 * @param owner
	 *           Der Platzhalter, der den Knopf anbietet.
	 * @param findings
	 *           Das angezeigte Findings-Fenster.
	 */
	CalculateActionListener(final UncalculatedFinding owner,
			final ReportWindow findings) {
		this.owner = owner;
		this.findings = findings;
	}

	/**
	 * A click clears all views of the report window that was passed when this listener was
	 * created.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {

		findings.showTips();

	}
}
