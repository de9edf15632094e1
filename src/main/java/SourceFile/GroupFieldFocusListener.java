/*
 * Refreshes one group row's questionnaire count and the panel's validation error whenever that
 * row's text field loses focus, so each edit is checked once the user leaves the field.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

class GroupFieldFocusListener extends FocusAdapter {
    final JTextField groupField;
    final JLabel countLabel;
    final GroupEditorPanel groupEditorPanel;

    GroupFieldFocusListener(GroupEditorPanel groupEditorPanel, JTextField groupField, JLabel countLabel) {
        this.groupEditorPanel = groupEditorPanel;
        this.groupField = groupField;
        this.countLabel = countLabel;
    }

    @Override
    public void focusLost(FocusEvent event) {
        groupEditorPanel.updateGroupCount(groupField, countLabel);
        super.focusLost(event);
    }
}
