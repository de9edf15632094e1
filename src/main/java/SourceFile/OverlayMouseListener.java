package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Swallows the mouse events over an overlay message, so the content beneath it cannot be used.
 */
class OverlayMouseListener extends MouseAdapter {
	final OverlayMessagePanel owner;

	OverlayMouseListener(OverlayMessagePanel owner) {
		this.owner = owner;
	}

	@Override
	public void mousePressed(MouseEvent e) {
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
