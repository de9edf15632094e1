/*
 * Flips a row's check box on each mouse release anywhere in the row; the box's item listener then
 * updates the item's hidden flag, and focus moves to the box.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

class RowToggleListener extends MouseAdapter {

	final QuestionFilterDialog dialog;
	final JCheckBox checkBox;
	final QuestionRow row;

	RowToggleListener(QuestionRow row, QuestionFilterDialog dialog, JCheckBox checkBox) {
		this.row = row;
		this.dialog = dialog;
		this.checkBox = checkBox;
	}

	@Override
	public void mouseReleased(MouseEvent ev) {
		checkBox.setSelected(!checkBox.isSelected());
		checkBox.requestFocusInWindow();
	}

}
