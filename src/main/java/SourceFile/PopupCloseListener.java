package SourceFile;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Räumt nach dem Schließen des Hilfe-Popups auf: die Glasscheibe fängt keine Klicks mehr ab.
 */
class PopupCloseListener extends WindowAdapter {

	final QuestionSidebarPanel sidebar;

	final GlassPaneListener glassPaneListener;

	PopupCloseListener(QuestionSidebarPanel sidebar, GlassPaneListener glassPaneListener) {
		this.sidebar = sidebar;
		this.glassPaneListener = glassPaneListener;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		sidebar.navigator.getGlassPane().removeMouseListener(glassPaneListener);
		sidebar.navigator.getGlassPane().setVisible(false);
		sidebar.popup.removeWindowListener(this);
	}
}
