/*
 * Lets the user define answer groups by typing answer numbers, letters and ranges into one text
 * field per group. Each row holds a label, the field, a label counting questionnaires, and remove
 * and add buttons. Only the last row's buttons stay active, which previousRemoveButton and
 * previousAddButton track together with AddGroupAction and RemoveGroupAction. AnswerParser turns
 * each text into a boolean array per answer. When a field loses focus, its count and the
 * validation error are refreshed. editGroups shows the panel in a modal dialog and returns the
 * parsed groups, or the input groups on cancel or invalid input.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * A dialog layout that allows to enter answers for question groups.
 */
class GroupEditorPanel extends QuestionDialogBase {

    /**
     * One field per row, in row order. It is package visible so RemoveGroupAction can drop a
     * removed row's field; getSelections and validateSelections walk it.
     */
    List<JTextField> groupFields = new ArrayList<>();
    /**
     * Filled in step with groupFields by addGroupRow, so fillGroupFields can look up a row's count
     * label by the same index.
     */
    private List<JLabel> countLabels = new ArrayList<>();
    /**
     * Number of questionnaires per answer option, read by countAnswers.
     */
    private List<Integer> answerCounts;
    private List<String> answerLabels;
    /**
     * The remove and add buttons of the most recently added row. addGroupRow disables them before
     * appending, and RemoveGroupAction sets them back to the row above.
     */
    JButton previousRemoveButton;
    JButton previousAddButton;
    /**
     * The row with index maxGroups - 1 gets a disabled add button.
     */
    private int maxGroups;


    /**
     * Enters a mode that allows the user to edit groups for new group selection
     * methods.
     * @param question the question data
     * @param answerFilter the answer filter
     * @param inputGroups a list of groups with previous input, to be used
     *                    to restore the user's work.
     * @param maxGroups the maximum number of groups
     * @param parent the parent component
     * @return if the user confirms valid groups, the entered groups;
     * otherwise the input groups.
     */
    public static List<boolean[]> editGroups(final Question question,
                                             final AnswerFilter answerFilter,
                                             final List<boolean[]> inputGroups,
                                             final int maxGroups,
                                             final JComponent parent) {
        final GroupEditorPanel panel = new GroupEditorPanel(question,
                inputGroups, answerFilter, maxGroups);
        final JComponent mainPanel;

        // With more than 15 answers, the answer list gets its own scrollable column, 300 wide,
        // beside the editor.
        if (panel.answerLabels.size() > 15) {
            final ScrollablePanel dialogPanel =
                    new ScrollablePanel(new LC().fill());
            final ScrollablePanel questionPanel =
                    new ScrollablePanel(new LC().fill());
            questionPanel.add(new JLabel(HtmlText.wrapHtml(
                    HtmlText.wrapBold("Antworten")
                            + "<br/>" + question.getAnswersHtml())),
                    new CC().alignY("top"));
            final JScrollPane questionScrollPane = GuiUtils.createScrollPane(questionPanel);
            dialogPanel.add(questionScrollPane, new CC().width("300").grow().push().alignY
                    ("top"));
            dialogPanel.add(panel, new CC().grow().push().alignY("top"));
            mainPanel = dialogPanel;
        } else {
            mainPanel = panel;
        }

        // A panel too large for the screen is grown by 40 pixels each way and then capped at 80%
        // of the screen in both directions; for example, a height of 900 becomes 940 before the
        // cap.
        if (!GuiUtils.fitsScreen(mainPanel.getPreferredSize())) {
            mainPanel.setPreferredSize(GuiUtils.limitToScreenFraction(
                    new Dimension(mainPanel.getPreferredSize().width + 40,
                            mainPanel.getPreferredSize().height + 40),
                    0.8, 0.8));
        }
        // A plain message shows no icon.
        final int result = JOptionPane.showOptionDialog(parent, mainPanel,
                "Antwortgruppen festlegen", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, null, null);
        List<boolean[]> outputGroups;
        // On OK the texts are validated again. A SelectionException shows a warning and returns
        // the input groups; cancel also returns them unchanged, which may be null.
        if (result == JOptionPane.OK_OPTION) {
            try {
                panel.validateSelections(panel.getSelections(), question.getAnswers(),
                        false);
                // getSelections parses the fields anew and gives null when no field yields a
                // non-empty array.
                outputGroups = panel.getSelections();
            } catch (final SelectionException ex) {
                JOptionPane.showMessageDialog(parent,
                        "Es gab Probleme bei der Gruppenauswahl:\n" +
                                ex.getLocalizedMessage() + "\nDie Auswahl wurde abgebrochen.",
                        "Problem bei der Auswahl", JOptionPane.WARNING_MESSAGE);
                outputGroups = inputGroups;
            }
        } else {
            outputGroups = inputGroups;
        }
        return outputGroups;
    }

    /**
     * Creates a new panel with the question on the left and the preview table
     * on the right.
     * @param question          the question
     * @param answerFilter      the filter object
     * @param existingSelection a group list with previous input if the selection
     *                          process has started before; else null.
     */
    protected GroupEditorPanel(final Question question,
                               final List<boolean[]> existingSelection,
                               final AnswerFilter answerFilter,
                               final int maxGroups) {
        super(question, answerFilter,
                "Bitte geben Sie für jede Gruppe die Zahlen oder " +
                        "Buchstaben " +
                        "der zugehörigen Antworten an.<ul>" +
                        "<li>Eine einzelne Antwort können Sie direkt " +
                        "eingeben: <em>5</em></li>" +
                        "<li>Bei Bereichen geben Sie bitte die erste und die letzte Antwort des " +
                        "Bereichs an, getrennt durch einen Bindestrich: <em>A-C</em></li>" +
                        "<li>Mehrere Einzelantworten oder Bereiche bitte durch Komma trennen: " +
                        "<em>1,3-5,9</em></li>" +
                        "</ul>" +
                        "Jede Antwort darf in höchstens einer Gruppe sein. Wenn möglich, sollte " +
                        "jede Gruppe mindestens zehn Fragebögen enthalten.");
        this.maxGroups = maxGroups;
        List<boolean[]> definitiveGroups;

        // the filter is not designed for too many groups:
        if (existingSelection != null && existingSelection.size() > 7) {
            definitiveGroups = new ArrayList<>();
            final boolean[] allAnswers = new boolean[question.getAnswerCount()];
            Arrays.fill(allAnswers, true);
            definitiveGroups.add(allAnswers);
        } else {
            definitiveGroups = existingSelection;
        }
        // Both must be set before fillGroupFields, whose parsing and counting read them.
        this.answerCounts = answerFilter.getDistribution(question, false);
        this.answerLabels = question.getAnswerLabels();
        // The first row is always created, even when there are no preset groups.
        addGroupRow(0);

        if (definitiveGroups != null) {
            // Each preset array is turned back into text. The check then shows an invalid preset
            // as an error instead of rejecting it.
            fillGroupFields(definitiveGroups, question.getIncludedAnswers(answerFilter));
            try {
                validateSelections(getSelections(), answerLabels, false);
                clearError();
            } catch (final SelectionException e) {
                // invalid preset groups are shown as an error
                setError(e.getLocalizedMessage());
            }
        }
    }

    @NotNull
    @Override
    protected Dimension defaultSize() {
        // For example, a previewWidth of 400 gives a width of 570.
        return new Dimension((int) Math.round(previewWidth * 1.5) - 30, previewHeight / 3);
    }

    @Override
    protected List<boolean[]> getSelections() {
        // Fields that parse to a zero-length array are skipped, so a later group can move up a
        // position relative to its row. Null is returned when every field is skipped.
        final List<boolean[]> selection = new ArrayList<>();
        boolean selected = false;

        for (final JTextField groupField : groupFields) {
            final boolean[] group =
                    AnswerParser.parse(groupField.getText(), answerLabels, this);
            if (group.length > 0) {
                selected = true;
                selection.add(group);
            }
        }
        return selected ? selection : null;
    }

    @Override
    protected BaseTableRenderer createRenderer() {
        return new BarChartRenderer(Theme.getBarScheme(),
                DetailedQuestionView.getChartFonts());
    }

    /**
     * Besides the checks of the base class, every group text must name answers of the question and
     * its ranges must run upwards.
     */
    @Override
    protected void validateSelections(final List<boolean[]> selections, final List<String> answers,
                                      final boolean checkAll) throws SelectionException {
        // The text of every field is checked first, so a malformed text is reported before the
        // base class checks run.
        for (final JTextField groupField : groupFields) {
            validateText(groupField.getText(), answerLabels);
        }
        super.validateSelections(selections, answers, checkAll);
    }

    @NotNull
    @Override
    protected JPanel buildAnswerPanel(final Question question) {
        // The text is wrapped 50 pixels narrower than the canvas, and the pane below may be 20
        // pixels narrower or wider than the canvas.
        final String message = HtmlText.wrapHtml(
                HtmlText.wrapDivWithWidth(String.valueOf(getCanvasSize().width - 50),
                        "<p><strong>" + question.getTitleForWidth(
                                getCanvasSize().width - 50) + "</strong>" +
                        "</p><p>" + question.getAnswersHtml() + "</p></div>"));
        final JLabel label = UiFactory.getInstance().createPlainLabel();
        label.setText(message);
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        final JScrollPane pane = GuiUtils.createScrollPane(label,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setOpaque(true);
        pane.setBorder(BorderFactory.createLineBorder(
                Theme.getColor("question.border"), 0));
        final CC paneConstraints = new CC().alignY("top").minWidth(
                String.valueOf(getCanvasSize().width - 20))
                .maxWidth(String.valueOf(getCanvasSize().width + 20)).growX();

        final JPanel mainPanel = new ScrollablePanel(new LC());
        mainPanel.add(pane, paneConstraints);
        mainPanel.add(createCanvas(), new CC().grow());
        mainPanel.setBackground(Theme.getColor("question.bg"));
        return mainPanel;
    }

    @Override
    protected Dimension getCanvasSize() {
        // Half the panel width and its full height.
        return new Dimension(panelSize.width / 2, panelSize.height);
    }

    /**
     * Re-inserts existing groups into the dialog.
     */
    private void fillGroupFields(final List<boolean[]> groups, final boolean[] includedAnswers) {
        for (int i = 0; i < groups.size(); i++) {
            // Rows are appended until there is one per group. Row 0 already exists from the
            // constructor, so 3 groups append rows 1 and 2.
            while (groupFields.size() <= i) {
                addGroupRow(groupFields.size());
            }
            final boolean[] group = groups.get(i);
            final JTextField groupField = groupFields.get(i);
            groupField.setText(AnswerParser.format(group, answerLabels, includedAnswers));
            // Each call also validates all rows, so the constructor validates once more after
            // filling.
            updateGroupCount(groupField, countLabels.get(i));
        }
    }

    /**
     * Adds a row of controls for the group with the given index.
     */
    void addGroupRow(final int index) {
        final JLabel groupLabel = UiFactory.getInstance().createPlainLabel();
        groupLabel.setText("Gruppe " + (index + 1) + ":");
        final JTextField groupField = new JTextField();
        final JLabel countLabel = UiFactory.getInstance().createPlainLabel();
        countLabel.setText(" (0 Bögen) ");
        final JButton removeGroup = new JButton("-");
        final JButton addGroup = new JButton("+");
        final JButton oldRemoveGroup;
        final JButton oldAddGroup;

        oldRemoveGroup = previousRemoveButton;
        oldAddGroup = previousAddButton;

        // split(5) keeps the label, field, count label and both buttons in one cell; the wrap on
        // the add button ends the row.
        add(groupLabel, new CC().split(5));
        // Rows are always appended at the end. index only sets the label text, the tooltips and
        // the button states, so callers pass the next free position.
        groupFields.add(groupField);
        countLabels.add(countLabel);

        groupField.setColumns(20);
        groupField.addFocusListener(new GroupFieldFocusListener(this, groupField, countLabel));
        add(groupField, new CC().growX());
        add(countLabel);

        // Turns off the previous last row's buttons so only the newest row can be removed or
        // extended.
        if (oldRemoveGroup != null) {
            oldRemoveGroup.setEnabled(false);
        }

        if (oldAddGroup != null) {
            oldAddGroup.setEnabled(false);
        }

        removeGroup.addActionListener(new RemoveGroupAction(this, addGroup, removeGroup, countLabel, groupField, groupLabel, oldRemoveGroup, oldAddGroup, index));

        // The first row can never be removed.
        removeGroup.setEnabled(index > 0);
        removeGroup.setToolTipText("Gruppe " + (index + 1) + " entfernen");
        add(removeGroup, new CC().growX(0));

        addGroup.addActionListener(new AddGroupAction(this, index, addGroup, removeGroup));
        add(addGroup, new CC().growX(0).wrap());

        // For example, with maxGroups 3 the third row (index 2) offers no add button.
        if (index == maxGroups - 1) {
            addGroup.setEnabled(false);
            addGroup.setToolTipText("Es kann keine weitere Gruppe " +
                    "hinzugefügt werden");
        } else {
            addGroup.setToolTipText("Eine weitere Gruppe hinzufügen");
        }

        groupField.requestFocusInWindow();
        // These become the previous buttons for the next call or for a RemoveGroupAction.
        previousRemoveButton = removeGroup;
        previousAddButton = addGroup;
    }

    /**
     * Reads a group label and counts its answers.
     */
    protected void updateGroupCount(final JTextField groupField, final JLabel countLabel) {
        // The count is of questionnaires, not answers: "1,3" with option counts 4 and 6 shows "
        // (10 Bögen) ", and exactly 1 uses the singular "Bogen".
        final int count = countAnswers(groupField.getText());
        countLabel.setText(" (" + count + (count == 1 ? " Bogen) " :
                " Bögen) "));
        // All rows are revalidated, not just this one, so the error shown always reflects the
        // whole panel.
        try {
            validateSelections(getSelections(), answerLabels, false);
            clearError();
        } catch (final SelectionException ex) {
            setError(ex.getLocalizedMessage());
        }
    }

    /**
     * Sums answerCounts at every position the parsed array marks true.
     */
    private int countAnswers(final String text) {
        final boolean[] selection = AnswerParser.parse(text, answerLabels,
                this);

        int count = 0;
        // The parsed array is indexed against answerCounts, so it may not be longer than the
        // distribution.
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                count += answerCounts.get(i);
            }
        }
        return count;
    }
}
