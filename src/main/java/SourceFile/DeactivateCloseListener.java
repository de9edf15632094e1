/*
 * Closes the help popup as soon as its window loses activation, for example when another window is
 * activated.
 */
package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DeactivateCloseListener extends WindowAdapter {

	final HelpPopup popup;

	DeactivateCloseListener(HelpPopup popup) {
		this.popup = popup;
	}

	@Override
	public void windowDeactivated(WindowEvent ev) {
		popup.close();
	}

}
