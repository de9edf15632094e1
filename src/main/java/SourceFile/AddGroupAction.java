/*
 * Handles the "+" button of one group row in GroupEditorPanel. It appends a new row after this
 * one, turns off this row's add and remove buttons so only the newest row can change the list,
 * then lays the panel out again and resizes its window.
 */
package SourceFile;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class AddGroupAction implements ActionListener {
    final int index;
    final JButton addButton;
    final JButton removeButton;
    final GroupEditorPanel groupEditorPanel;

    AddGroupAction(GroupEditorPanel groupEditorPanel, int index, JButton addButton, JButton removeButton) {
        this.groupEditorPanel = groupEditorPanel;
        this.index = index;
        this.addButton = addButton;
        this.removeButton = removeButton;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        groupEditorPanel.addGroupRow(index + 1);
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        groupEditorPanel.validate();
        groupEditorPanel.repaint();
        // getTopLevelAncestor gives null while the panel is not yet inside a window, and it can
        // also give an applet, so pack runs only for a real Window.
        final Container topLevelAncestor = groupEditorPanel.getTopLevelAncestor();
        if (topLevelAncestor != null && topLevelAncestor instanceof Window) {
            ((Window) topLevelAncestor).pack();
        }
    }
}
