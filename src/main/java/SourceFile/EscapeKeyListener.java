package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * This class implements a KeyListener, that listens for the escape key to be pressed five times in a row, each
 * press within 200 milliseconds of the previous one. If this happens, the ActionRunner is informed.
 */
class EscapeKeyListener implements KeyListener {
		final ProgressPanel owner;
		EscapeKeyListener(ProgressPanel owner) {
			this.owner = owner;
		}

		public void keyTyped(KeyEvent e) {
			char key = e.getKeyChar();
			if (key == KeyEvent.VK_ESCAPE) {
				long cur = System.currentTimeMillis();

				// A first press, or one within 200 ms of the previous, extends the run. A slower
				// press starts a new run at 1. The fifth press resets the count and informs the
				// ActionRunner.
				if (owner.lastEscapeTime == 0 || owner.lastEscapeTime > cur - 200) {
					owner.escapeCount++;
					if (owner.escapeCount == 5) {
						owner.escapeCount = 0;
						ActionRunner.hideProgressDisplay();
					}
					owner.lastEscapeTime = cur;
				}
				else {
					owner.escapeCount = 1;
					owner.lastEscapeTime = cur;
				}
			}

			// Every key event is consumed, so none reach other handling.
			e.consume();
		}

		public void keyPressed(KeyEvent e) {
			e.consume();
		}

		public void keyReleased(KeyEvent e) {
			e.consume();
		}
	}
