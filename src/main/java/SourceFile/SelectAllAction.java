package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

class SelectAllAction extends AbstractAction {

	JTextComponent textComponent;
	/**
	 * Construct a select all action
	 * @param textComponent	the text component
	 */
	public SelectAllAction(JTextComponent textComponent) {
		super(Messages.getMessage("generic.select.all"));
		this.textComponent = textComponent;
	}

	/**
	 * @see AbstractAction#actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		textComponent.selectAll();
	}

	/**
	 * @see AbstractAction#isEnabled
	 */
	public boolean isEnabled() {
		// Unlike cut and delete, this needs no editable component, only an enabled one that holds
		// some text.
		return textComponent.isEnabled() && textComponent.getText().length() > 0;
	}
}
