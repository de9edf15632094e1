/*
 * Focus listener for GroupDatesPanel's date fields. When a field loses focus, it re-validates all
 * parsed selections against the question's answers. On success it clears the error and repaints;
 * otherwise it shows the SelectionException's message.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DateFieldFocusListener extends FocusAdapter {

	private final GroupDatesPanel groupDatesPanel;

	DateFieldFocusListener(GroupDatesPanel groupDatesPanel) {
		this.groupDatesPanel = groupDatesPanel;
	}

	@Override
	public void focusLost(FocusEvent e) {
		try {
			this.groupDatesPanel.validateSelections(this.groupDatesPanel.getSelections(),
					this.groupDatesPanel.question.getAnswers(),
					true);
			this.groupDatesPanel.clearError();
			this.groupDatesPanel.repaint();
		} catch (SelectionException ex) {
			this.groupDatesPanel.setError(ex.getLocalizedMessage());
		}
		super.focusLost(e);
	}


}
