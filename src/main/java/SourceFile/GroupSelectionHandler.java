package SourceFile;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * Aktualisiert für eine Frage die Anzeige, sobald sich deren Gruppendefinition
 * ändert, und gibt die zugehörigen Kontrollelemente frei oder sperrt sie.
 * 
 */
public class GroupSelectionHandler implements GroupDriver {

	/** Die Frage, um die es geht. */
	private Question question;

	/** Anzeige, die mit den Antworten der Gruppe aktualisiert wird. */
	private AnswerSelectionPanel selectionPanel;

	/** Knopf, der zusammen mit den Häkchen freigegeben oder gesperrt wird. */
	private JButton toggleButton;

	/**
	 * Reihen von Häkchen zur Auswahl der Gruppen.
	 */
	private List<JCheckBox[]> checkBoxes;

	/**
	 * Erzeugt einen Gruppenabgleich für eine Frage.
	 * 
	 * @param targetQuestion
	 *           Die Frage, deren Gruppenänderungen beachtet werden.
	 * @param selectionPanel
	 *           Die Anzeige, die bei Änderungen aktualisiert wird.
	 */
	public GroupSelectionHandler(final Question targetQuestion,
			final AnswerSelectionPanel selectionPanel) {
		this.question = targetQuestion;
		this.selectionPanel = selectionPanel;
	}

	/**
	 * Reacts only when the changed question is this handler's own question, compared by reference,
	 * not by equals.
	 */
	@Override
	public void onQuestionUpdated(final SubsetFilter group, final Question changed) {
		if (this.question != changed) {
			return;
		}

		// Flexible group definitions leave the histogram untouched; every other type pushes the
		// group's answers for the question into the panel.
		if (group.getColumnSpec() != ColumnSpec.GROUPS_FLEXIBLE) {
			selectionPanel.updateHistogram(group.getGroups(changed));
		}

	}

	/**
	 * Adding or removing questions needs no reaction here.
	 */
	@Override
	public void onQuestionAdded(final SubsetFilter group, final Question addedQuestion) {
	}

	@Override
	public void onQuestionRemoved(final SubsetFilter group, final Question removedQuestion) {
	}

	/**
	 * Button and check boxes are optional; whichever was never set is skipped. Every box in every
	 * row receives the same state.
	 */
	@Override
	public void onValidChanged(final SubsetFilter group,
			final boolean validNow) {
		if (toggleButton != null) {
			toggleButton.setEnabled(group.isEditable());
		}
		if (checkBoxes != null) {
			for (JCheckBox[] row : checkBoxes) {
				for (JCheckBox checkBox : row) {
					checkBox.setEnabled(group.isEditable());
				}
			}
		}

	}

	/**
	 * Legt den Knopf fest, der mit den übrigen Kontrollelementen freigegeben
	 * oder gesperrt wird.
	 * 
	 * @param toggleButton
	 *           Der Knopf.
	 */
	public void setToggleButton(final JButton toggleButton) {
		this.toggleButton = toggleButton;
	}

	/**
	 * Legt die Häkchen fest, die freigegeben oder gesperrt werden.
	 * 
	 * @param checkboxes
	 *           Eine Liste von Reihen von Häkchen.
	 */
	public void setCheckBoxes(final List<JCheckBox[]> checkboxes) {
		// Only the list reference is stored, so rows added to it later are toggled too.
		this.checkBoxes = checkboxes;
	}

}
