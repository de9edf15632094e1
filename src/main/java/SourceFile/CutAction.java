package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class CutAction extends AbstractAction {
	JTextComponent textComponent;
	/**
	 * Construct a new cut action to go with the given {@link javax.swing.text.JTextComponent}
	 * @param textComponent	the text component
	 */
	public CutAction(JTextComponent textComponent) {
		super(Messages.getMessage("generic.cut"));

		this.textComponent = textComponent;
	}

	/**
	 * @see AbstractAction#actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		textComponent.cut();
	}

	/**
	 * @see AbstractAction#isEnabled
	 */
	public boolean isEnabled() {
		// Enabled only when the component is editable, enabled and has a selection;
		// getSelectedText returns null when nothing is selected.
		return textComponent.isEditable() && textComponent.isEnabled() && textComponent.getSelectedText() != null;
	}
}
