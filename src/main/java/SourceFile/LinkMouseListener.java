package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LinkMouseListener extends MouseAdapter {
	/** store the parent version window */
	final UpdateAvailableDialog dialog;

	/** the url to be loaded in the browser */
	final String url;

	LinkMouseListener(UpdateAvailableDialog dialog, String url) {
		this.dialog = dialog;
		this.url = url;
	}

	/**
	 * The hand cursor is set on the whole dialog while the pointer is over the link and reset on
	 * exit.
	 */
	public void mouseExited(MouseEvent e) {
		dialog.setCursor(GuiUtils.DEFAULT_CURSOR);
	}

	public void mouseEntered(MouseEvent e) {
		dialog.setCursor(GuiUtils.HAND_CURSOR);
	}

	public void mouseClicked(MouseEvent e) {
		Stuff.openUrl(url);
	}
}
