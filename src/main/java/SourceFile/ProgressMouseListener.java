package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Catches the mouse over the progress panel, so the components beneath it get no clicks while an
 * action runs.
 */
class ProgressMouseListener extends MouseAdapter {
	final ProgressPanel owner;

	ProgressMouseListener(ProgressPanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The panel keeps the focus, so its escape key listener hears the user.
		owner.requestFocusInWindow();
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		e.consume();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		e.consume();
	}
}
