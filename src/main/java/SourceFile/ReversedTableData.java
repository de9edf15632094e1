/*
 * Stats data whose built table keeps the header row first and lists the remaining rows in reverse
 * order.
 */
package SourceFile;

import java.util.List;

public class ReversedTableData extends StatsRenderData {

    public ReversedTableData(AnswerFilter dataSource, Question question, List<String> labels) {
        super(dataSource, question, labels);
    }

    @Override
    public String[][] buildTable(SubsetMode mode, ResetMode reset, boolean insertNullAnswers, int decimals) {
        String[][] table = super.buildTable(mode, reset, insertNullAnswers, decimals);

        // keep the header row, reverse the order of the remaining rows
        String[][] matrix = new String[table.length][table[0].length];

        matrix[0] = table[0];
        for (int i = 1; i < table.length; i++) {
            // Row i takes the row at length - i. For example, with four rows, rows 1, 2 and 3 come
            // from 3, 2 and 1.
            matrix[i] = table[table.length - i];
        }
        return matrix;
    }
}
