package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class DeleteAction extends AbstractAction {
	JTextComponent textComponent;
	/**
	 * Construct a new delete action to go with the given {@link javax.swing.text.JTextComponent}
	 * @param textComponent	the text component
	 */
	public DeleteAction(JTextComponent textComponent) {
		super(Messages.getMessage("generic.delete"));

		this.textComponent = textComponent;
	}

	/**
	 * @see AbstractAction#actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		// Replacing the selection with null removes the selected text and leaves the clipboard
		// unchanged.
		textComponent.replaceSelection(null);
	}

	/**
	 * @see AbstractAction#isEnabled
	 */
	public boolean isEnabled() {
		// Same rule as cut: an editable, enabled component with a non-null selection.
		return textComponent.isEditable() && textComponent.isEnabled() && textComponent.getSelectedText() != null;
	}
}
