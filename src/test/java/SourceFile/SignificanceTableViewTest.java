/*
 * Builds a one-group filter over question 3 of the sample data and shows question 4 in the
 * significance table view. It checks that the view's "Gruppe" column holds the counts that
 * AnswerFilter.computeSubsets gives for the group. A label must also carry the significance that
 * AnswerFilter.calculateSignificance gives as its tooltip. The expected values come from the same
 * AnswerFilter the view uses, so the test checks the wiring rather than fixed numbers.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * A significance table view fed a one-group filter on the sample data.
 */
class SignificanceTableViewTest {

    @Test
    void showsGroupCountsAndSignificance() throws Exception {
        Properties settings = new Properties();
        // This setting is the only one given to AppConfig; as in the other tests, there is no
        // application path and the read-only flag is set.
        settings.setProperty("ddShowDivergence", "true");
        AppConfig.init(settings, new HashMap<>(), null, true);
        ItemCatalog catalog = Sample.load();
        AnswerFilter answers = catalog.getAnswerFilter();
        Question filterQuestion = Sample.question(catalog, 3);  // Studiengang
        Question shown = Sample.question(catalog, 4);           // Zufriedenheit (scale)

        SubsetFilter filter = new SubsetFilter(ColumnSpec.ONE_GROUP, 1, catalog);
        filter.addQuestion(filterQuestion);
        // The array has one flag per answer of question 3; only the first answer is set, so the
        // group holds the respondents who gave that answer.
        boolean[] group = new boolean[filterQuestion.getAnswerCount()];
        group[0] = true;
        filter.setGroups(filterQuestion, new ArrayList<>(List.of(group)));

        QuestionView view = TableViewFactory.getInstance().createView(shown, catalog);
        SignificanceTableView stv = (SignificanceTableView) view;
        // getComponent builds the view's component first, so the table exists when onDataChanged
        // fills it.
        view.getComponent();
        stv.onDataChanged(filter);

        // the table: one row per answer, the group column holds the group's counts
        List<Integer> expected = answers.computeSubsets(shown, filter, false).get(0);
        JTable table = Sample.find(stv, JTable.class).get(0);
        // The header row of getTableData gives the column index, and the model's column name at
        // that index must agree.
        int column = Arrays.asList(stv.getTableData()[0]).indexOf("Gruppe");
        assertTrue(column >= 0, Arrays.toString(stv.getTableData()[0]));
        assertEquals(table.getModel().getColumnName(column), "Gruppe");
        int groupTotal = 0;
        for (int row = 0; row < shown.getAnswerCount(); row++) {
            assertEquals(String.valueOf(expected.get(row)), String.valueOf(table.getModel().getValueAt(row, column)),
                    "row " + row);
            groupTotal += expected.get(row);
        }
        // The group's total must be above 0 and below answers.size(), so both the group and the
        // rest hold respondents.
        assertTrue(groupTotal > 0 && groupTotal < answers.size());

        // the significance label tells the significance of group against rest
        String significance = answers.calculateSignificance(shown, filter).toString();
        boolean shownLabel = false;
        for (JLabel label : Sample.find(stv, JLabel.class)) {
            // Any label in the view may carry it; the check needs only one tooltip to match.
            shownLabel |= significance.equals(label.getToolTipText());
        }
        assertTrue(shownLabel, "no label with " + significance);
        assertNotNull(stv.getQuestion());
    }
}
