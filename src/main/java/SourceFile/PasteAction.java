package SourceFile;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class PasteAction extends AbstractAction {
	JTextComponent textComponent;
	/**
	 * Construct a new paste action to go with the given {@link JTextComponent}
	 * @param textComponent	the text component
	 */
	public PasteAction(JTextComponent textComponent) {
		super(Messages.getMessage("generic.paste"));

		this.textComponent = textComponent;
	}

	/**
	 * @see javax.swing.AbstractAction#actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		textComponent.paste();
	}

	/**
	 * @see javax.swing.AbstractAction#isEnabled
	 */
	public boolean isEnabled() {
		if(textComponent.isEditable() && textComponent.isEnabled()) {
			// The system clipboard is read on every isEnabled call.
			Transferable clipboard = Toolkit.getDefaultToolkit().getSystemClipboard()
					.getContents(this);

			// Paste is offered only when the clipboard contents can be read as a plain string.
			return clipboard.isDataFlavorSupported(DataFlavor.stringFlavor);
		}

		return false;
	}
}
