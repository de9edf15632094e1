/*
 * Exercises the group editors directly on questions of the sample catalog, without showing a
 * window. Text is put into the fields and the handler that runs when a field is left is called by
 * hand. The tests then check the red error line, the selections that result and
 * validateSelections.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The typed group editor and the dates dialog on questions of the sample data.
 */
class GroupEditorTest {

    /**
     * Loaded once and shared by every test of the class.
     */
    private static ItemCatalog catalog;

    @BeforeAll
    static void load() throws Exception {
        catalog = Sample.load();
    }

    /** The text of the dialog's visible error line, or null. */
    private static String error(QuestionDialogBase dialog) {
        // The error line is the first visible label with a red foreground and non-empty text; null
        // means the input was accepted.
        for (JLabel label : Sample.find(dialog, JLabel.class)) {
            if (label.isVisible() && Color.RED.equals(label.getForeground()) && label.getText() != null
                    && !label.getText().isEmpty()) {
                return label.getText();
            }
        }
        return null;
    }

    /** Types the text into the first group field and leaves it, as the user does. */
    private static String type(GroupEditorPanel editor, String text) {
        JTextField field = editor.groupFields.get(0);
        field.setText(text);
        // Calls the update that runs when the user leaves the field; the fresh JLabel takes
        // whatever the update writes there and is then dropped.
        editor.updateGroupCount(field, new JLabel());
        return error(editor);
    }

    @Test
    void editorTurnsTextIntoGroup() throws Exception {
        Question q = Sample.question(catalog, 4);  // five answers
        GroupEditorPanel editor = new GroupEditorPanel(q, null, catalog.getAnswerFilter(), 7);

        // Answers are numbered from 1, so "1,3-5" selects answers 1, 3, 4 and 5 of five, giving
        // true, false, true, true, true.
        assertEquals(null, type(editor, "1,3-5"));
        List<boolean[]> groups = editor.getSelections();
        assertEquals(1, groups.size());
        assertArrayEquals(new boolean[] {true, false, true, true, true}, groups.get(0));

        // A descending range is rejected with a message quoting it, and the selections must then
        // fail validation.
        String reversed = type(editor, "1,5-3");
        assertTrue(reversed != null && reversed.contains("5-3"), String.valueOf(reversed));
        assertThrows(SelectionException.class,
                () -> editor.validateSelections(editor.getSelections(), q.getAnswers(), false));

        // The range runs past the five answers, and the message must name the 9.
        String outside = type(editor, "1-9");
        assertTrue(outside != null && outside.contains("9"), String.valueOf(outside));

        // A valid entry must clear the error again.
        assertEquals(null, type(editor, "2"));
    }

    @Test
    void twoGroupsDialogNeedsAnAnswerInEachGroup() throws Exception {
        Question q = Sample.question(catalog, 3);  // single choice, three answers
        // The second group selects nothing, so validation must throw.
        List<boolean[]> groups = new ArrayList<>(List.of(new boolean[] {true, false, false}, new boolean[3]));
        GroupTablePanel dialog = new GroupTablePanel(q, groups, ColumnSpec.TWO_GROUPS, catalog.getAnswerFilter());
        assertThrows(SelectionException.class,
                () -> dialog.validateSelections(dialog.getSelections(), q.getAnswers(), true));
    }

    @Test
    void datesDialogChecksRanges() throws Exception {
        Question q = Sample.question(catalog, 10);  // date question, format MM.JJJJ, 03.2015 to 07.2015
        assertEquals("MM.JJJJ", q.getDateFormat());
        int n = q.getAnswerCount();
        // Two groups that select nothing, each with one entry per answer.
        List<boolean[]> none = new ArrayList<>(List.of(new boolean[n], new boolean[n]));
        GroupDatesPanel dialog = new GroupDatesPanel(q, none, ColumnSpec.TWO_GROUPS, catalog.getAnswerFilter());
        List<JTextField> fields = Sample.find(dialog, JTextField.class);
        assertEquals(2, fields.size());

        fields.get(0).setText("03.2015 - 04.2015");
        fields.get(1).setText("06.2015");
        // The listener is called directly with a null event, because no focus actually moves.
        DateFieldFocusListener check = new DateFieldFocusListener(dialog);
        check.focusLost(null);
        assertEquals(null, error(dialog));
        List<boolean[]> groups = dialog.getSelections();
        // "04.2015" has index 1. So "03.2015 - 04.2015" covers indexes 0 and 1, and "06.2015"
        // covers index 3.
        assertEquals(q.getAnswers().indexOf("04.2015"), 1);
        assertArrayEquals(new boolean[] {true, true, false, false, false}, groups.get(0));
        assertArrayEquals(new boolean[] {false, false, false, true, false}, groups.get(1));

        // overlapping ranges
        fields.get(1).setText("04.2015-07.2015");
        // The ranges 03.2015-04.2015 and 04.2015-07.2015 share 04.2015, and the error must name
        // it.
        check.focusLost(null);
        String overlap = error(dialog);
        assertTrue(overlap != null && overlap.contains("04.2015"), String.valueOf(overlap));
        assertThrows(SelectionException.class,
                () -> dialog.validateSelections(dialog.getSelections(), q.getAnswers(), true));

        // a range that runs backwards
        fields.get(1).setText("07.2015-06.2015");
        // A range that runs backwards must show some error.
        check.focusLost(null);
        assertFalse(error(dialog) == null);
    }
}
