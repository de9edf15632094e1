package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Schließt das Hilfe-Popup der Seitenleiste bei einem Klick außerhalb des Popups.
 */
class GlassPaneListener extends MouseAdapter {

	final QuestionSidebarPanel sidebar;

	GlassPaneListener(QuestionSidebarPanel sidebar) {
		this.sidebar = sidebar;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (sidebar.popup != null) {
			sidebar.popup.close();
		}
	}
}
