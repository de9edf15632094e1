package SourceFile;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * This FocusListener listens to focus events of the ProgressPanel iself. If the panel loses focus it will
 * set the focus back to the panel itself.
 * 
 */
class PanelFocusListener extends FocusAdapter {
	final ProgressPanel owner;
	PanelFocusListener(ProgressPanel owner) {
		this.owner = owner;
	}

	public void focusLost(FocusEvent fe) {
		// we need to make sure the focus not leaves our little dialog
		Component c = fe.getOppositeComponent();

		// Same rule as for the cancel button: focus may only move into a FocusBoundary or its
		// children. Otherwise it returns to the content panel.
		while (c != null && !(c instanceof FocusBoundary)) {
			c = c.getParent();
		}

		if (c == null) {
			owner.contentPanel.requestFocusInWindow();
		}
	}
}
