/*
 * Closes the help popup when a mouse click reaches it unconsumed.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickCloseListener extends MouseAdapter {

	final HelpPopup popup;

	ClickCloseListener(HelpPopup popup) {
		this.popup = popup;
	}

	@Override
	public void mouseClicked(MouseEvent ev) {
		// HyperlinkHandler consumes link clicks, so following a link leaves the popup open.
		if (!ev.isConsumed()) {
			popup.close();
		}
	}

}
