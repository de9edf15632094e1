/*
 * After a click on a rollover-enabled button, sends it a synthetic mouse-exited event so the
 * rollover highlight is cleared.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

class RolloverClickListener implements ActionListener {

	final UiFactory factory;
	final JButton button;

	RolloverClickListener(UiFactory factory, JButton button) {
		this.factory = factory;
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (button.isRolloverEnabled()) {
			// The event reuses the action's timestamp, with zero modifiers, coordinates and click
			// count.
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_EXITED, ev.getWhen(), 0, 0, 0, 0, false));
		}
	}
}
