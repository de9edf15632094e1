package SourceFile;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * This FocusListener listens to focus evets of the cancel button. If the cancel button lost focus, it will try
 * to focus something in the ProgressPanel dialog.
 */
class CancelFocusListener extends FocusAdapter {
	final ProgressPanel owner;
	CancelFocusListener(ProgressPanel owner) {
		this.owner = owner;
	}

	public void focusLost(FocusEvent fe) {
		Component c = fe.getOppositeComponent();

		// Walks up from the component receiving focus. If neither it nor any ancestor is a
		// FocusBoundary, including a null opposite, focus returns to the cancel button.
		while (c != null && !(c instanceof FocusBoundary)) {
			c = c.getParent();
		}

		if (c == null) {
			owner.cancelButton.requestFocusInWindow();
		}
	}
}
