/*
 * Edits which answers belong to one or two groups through a table with a checkbox column per
 * group. The panel works on a copy of the given groups. Table edits flip that copy, keep a row
 * from being checked in both columns, and refresh the highlighted histogram. Buttons check every
 * box (one group only) or clear every box. getSelections returns the copy, or null while any group
 * has no answer.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A dialog panel with a table that assigns answers to one or two groups.
 */
class GroupTablePanel extends QuestionDialogBase {

    /**
     * Copies of the caller's arrays, so edits reach the caller only through getSelections.
     */
    private List<boolean[]> groups;
    /**
     * Set while the listener writes the other column itself, so that write is not taken as a user
     * click.
     */
    private boolean suppressEvents;
    /**
     * Set during setAllSelected, so the per-cell model writes do not flip the groups a second time
     * and the histogram is refreshed only once.
     */
    private boolean updating;
    private GroupTable table;
    private Question question;

    protected GroupTablePanel(final Question question,
                                    final List<boolean[]> selection,
                                    final ColumnSpec columnSpec,
                                    final AnswerFilter answerFilter) {
        super(question, answerFilter, (columnSpec == ColumnSpec.ONE_GROUP) ?
                "Bitte wählen Sie die Antworten aus, " +
                        "nach denen gefiltert werden soll. Mindestens eine Antwort muss gewählt sein." :
                "Bitte geben Sie für jede Antwort an, zu welcher Gruppe sie " +
                        "gehören soll. Jede Gruppe muss mindestens eine Antwort " +
                        "enthalten.");
        this.question = question;
        groups = new ArrayList<>();
        selection.forEach(group -> groups.add(Arrays.copyOf(group, group.length)));

        final SubsetMode columnMode;

        if (columnSpec == ColumnSpec.ONE_GROUP) {
            columnMode = SubsetMode.ONE_COLUMN;
        } else if (columnSpec == ColumnSpec.TWO_GROUPS) {
            columnMode = SubsetMode.TWO_COLUMNS;
        } else {
            columnMode = SubsetMode.NONE;
        }
        final JPanel tablePanel = createTablePanel(columnMode);

        ((HighlightedBarRenderer) renderer).setHighlights(groups);

        // Selecting everything is offered only for one group, since two groups may not share an
        // answer.
        if (columnSpec == ColumnSpec.ONE_GROUP) {
            final JButton selectAllButton = new JButton("Alle wählen");
            selectAllButton.addActionListener(e -> setAllSelected(true, columnMode));
            add(selectAllButton, new CC().split(2));
        }
        final JButton selectNoneButton = new JButton("Alle abwählen");
        selectNoneButton.addActionListener(e -> setAllSelected(false, columnMode));
        add(selectNoneButton, new CC().wrap());

        add(tablePanel, new CC().grow());
    }

    private void setAllSelected(final boolean selected, final SubsetMode columnMode) {
        updating = true;
        // Table rows are answers and columns are groups, hence setValueAt(selected, k, i).
        for (int i = 0; i < groups.size(); i++) {
            for (int k = 0; k < groups.get(i).length; k++) {
                groups.get(i)[k] = selected;
                table.getModel().setValueAt(selected, k, i);
            }
        }
        updating = false;
        // Runs after updating is cleared, because refreshHistogram does nothing while it is set.
        refreshHistogram();
    }

    @Override
    protected BaseTableRenderer createRenderer() {
        final HighlightedBarRenderer highlightRenderer = new HighlightedBarRenderer(
                Theme.getDefaultScheme(), DetailedQuestionView.getChartFonts());
        final List<Color> highlightColors = new ArrayList<>();
        highlightColors.add(Theme.getColor("histogram.first.subset"));
        highlightColors.add(Theme.getColor("histogram.second.subset"));
        highlightRenderer.setHighlightColors(highlightColors);
        return highlightRenderer;
    }

    /**
     * @return the groups, or null while a group has no answer
     */
    @Override
    protected List<boolean[]> getSelections() {
        // A group with any true entry moves on to the next group; the first all-false group yields
        // null. An empty list is returned as it is.
        nextGroup:
        for (final boolean[] group : groups) {
            final int length = group.length;
            for (int k = 0; k < length; k++) {
                if (group[k]) {
                    continue nextGroup;
                }
            }
            return null;
        }
        return groups;
    }

    private JPanel createTablePanel(final SubsetMode columnMode) {
        // The table receives the same groups list the listener edits.
        table = GroupTable.create(answerMatrix.buildTable(SubsetMode.ONE_COLUMN, ResetMode.RESET, true, 60),
                question, answerMatrix.createMatrix(question), columnMode,
                previewWidth, groups);
        table.getModel().addTableModelListener(event -> {
            // Only single-row updates caused by the user are handled.
            if (event.getType() == TableModelEvent.UPDATE && !suppressEvents &&
                    !updating && event.getFirstRow() == event.getLastRow()) {
                // make sure only one of two checkboxes is active:
                if (columnMode == SubsetMode.ONE_COLUMN &&
                        event.getColumn() == 0) {
                    // one column only:
                    groups.get(event.getColumn())[event.getFirstRow()] =
                            !groups.get(event.getColumn())[event.getFirstRow()];
                    refreshHistogram();
                } else if ((columnMode == SubsetMode.TWO_COLUMNS &&
                        event.getColumn() == 0) ||
                        event.getColumn() == 1) {
                    // two columns:
                    final int otherColumn = 1 - event.getColumn();
                    groups.get(event.getColumn())[event.getFirstRow()] =
                            !groups.get(event.getColumn())[event.getFirstRow()];

                    // Checking a row in one column clears it in the other column, in both the
                    // array and the table; unchecking leaves the other column alone. For example,
                    // checking row 3 in column 1 sets groups.get(0)[3] and cell (3, 0) to false.
                    if (groups.get(event.getColumn())[event.getFirstRow()]) {
                        groups.get(otherColumn)[event.getFirstRow()] =
                                !groups.get(event.getColumn())[event.getFirstRow()];
                        suppressEvents = true;
                        table.getModel().setValueAt(groups.get(otherColumn)[event.getFirstRow()], event.getFirstRow(), otherColumn);
                        suppressEvents = false;
                    }
                    refreshHistogram();
                }
            }
        });
        final JScrollPane scrollPane = GuiUtils.createScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.
                HORIZONTAL_SCROLLBAR_NEVER);

        scrollPane.setPreferredSize(new Dimension(previewWidth, 250));
        final ScrollablePanel wrapper = new ScrollablePanel(
                new LC());
        wrapper.add(scrollPane, new CC().grow());
        return wrapper;
    }

    private void refreshHistogram() {
        if (renderer instanceof HighlightedBarRenderer && !updating) {
            ((HighlightedBarRenderer) renderer).setHighlights(groups);
            answerPanel.repaint();
        }
    }
}
