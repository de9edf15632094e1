/*
 * Handles the "-" button of one group row in GroupEditorPanel. It takes that row's five components
 * off the panel, drops its field from groupFields, and makes the row above the last row again. It
 * then re-enables that row's buttons and resizes the window.
 */
package SourceFile;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

class RemoveGroupAction implements ActionListener {
    final JButton addButton;
    final JButton removeButton;
    final JLabel countLabel;
    final JTextField groupField;
    final JLabel groupLabel;
    /**
     * Buttons of the row above, captured when this row was added; both are null for the first row.
     */
    final JButton previousRemoveButton;
    final JButton previousAddButton;
    final int index;
    final GroupEditorPanel groupEditorPanel;

    RemoveGroupAction(GroupEditorPanel groupEditorPanel, JButton addButton, JButton removeButton, JLabel countLabel, JTextField groupField, JLabel groupLabel, JButton previousRemoveButton, JButton previousAddButton, int index) {
        this.groupEditorPanel = groupEditorPanel;
        this.addButton = addButton;
        this.removeButton = removeButton;
        this.countLabel = countLabel;
        this.groupField = groupField;
        this.groupLabel = groupLabel;
        this.previousRemoveButton = previousRemoveButton;
        this.previousAddButton = previousAddButton;
        this.index = index;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // manage the one that has to go:
        groupEditorPanel.remove(addButton);
        groupEditorPanel.remove(removeButton);
        groupEditorPanel.remove(countLabel);
        groupEditorPanel.remove(groupField);
        groupEditorPanel.remove(groupLabel);
        groupEditorPanel.groupFields.remove(groupField);

        // now manage the one that now becomes the last one:
        groupEditorPanel.previousRemoveButton = previousRemoveButton;
        groupEditorPanel.previousAddButton = previousAddButton;

        // The row above gets its remove button back only if it is not the first row; removing row
        // 1 leaves row 0 unremovable.
        if (previousRemoveButton != null && index > 1) {
            previousRemoveButton.setEnabled(true);
        }
        if (previousAddButton != null) {
            previousAddButton.setEnabled(true);
        }
        groupEditorPanel.validate();
        groupEditorPanel.repaint();
        // pack runs only for a Window ancestor, so the dialog shrinks to fit the remaining rows.
        final Container topLevelAncestor = groupEditorPanel.getTopLevelAncestor();
        if (topLevelAncestor != null && topLevelAncestor instanceof Window) {
            ((Window) topLevelAncestor).pack();
        }
    }
}
