package SourceFile;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Swallows the key events while an overlay message is shown.
 */
class OverlayKeyListener extends KeyAdapter {
	final OverlayMessagePanel owner;

	OverlayKeyListener(OverlayMessagePanel owner) {
		this.owner = owner;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		e.consume();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		e.consume();
	}
}
