/*
 * Builds the panel for one question in a subset filter. It shows the question text, a histogram
 * with the filter's groups highlighted, and controls for choosing answers. Those controls are
 * either one row of checkboxes per group or a button that opens a selection dialog; subclasses add
 * extra options through the abstract hooks. A GroupSelectionHandler is registered on the filter
 * and later receives the toggle button or the checkbox rows. HistogramPanel paints through
 * histogramRenderer, and updateHistogram swaps its highlights. detachListener undoes the
 * registration.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * A panel with a question text, used for selecting subsets of the data
 * for analysis.
 */
public abstract class AnswerSelectionPanel extends ScrollablePanel {

    /** Button used to set column filter to "any" (multiple choice questions) */
    protected JRadioButton anyButton;

    /** Button used to set column filter to "all" (multiple choice questions) */
    protected JRadioButton allButton;
    /**
     * One array per group, where element k is the checkbox for answer option k. Click handlers
     * read it to keep options exclusive across groups, and the selection handler receives the same
     * list.
     */
    private final List<JCheckBox[]> checkBoxRows = new ArrayList<>();
    private final JPanel histogramPanel;
    private final JPanel checkBoxPanel;
    private final GroupSelectionHandler selectionListener;
    /**
     * Package visible because HistogramPanel reads it on every paint, so it must be assigned
     * before the histogram panel is created.
     */
    final HighlightedBarRenderer histogramRenderer;

    /**
     * A shared constructor.
     */
    public AnswerSelectionPanel(final SubsetFilter filter, final Question question, final AnswerFilter answerFilter) {
        // The two layout columns are aligned left and right: the question text sits on the left
        // and the histogram and controls on the right.
        super(new MigLayout(new LC().hideMode(2).fill().insetsAll("2").
                gridGap("0", "0"),
                new AC().align("left").gap().align("right")));

        // Created first so that the toggle button or checkbox rows built further down can be
        // handed to it.
        selectionListener = new GroupSelectionHandler(question, this);
        setOpaque(true);
        setBackground(Theme.getColor("question.bg"));
        setBorder(BorderFactory.createLineBorder(Theme.getColor("question.border"), 1));

        final int optionCount = question.getAnswerCount();
        // sometimes we have to pack text in small space:
        if (filter.getColumnSpec() == ColumnSpec.CORRELATION || optionCount <= 10) {
            final String message = HtmlText.wrapHtml(
                    HtmlText.wrapDivWithWidth(
                            "200px", HtmlText.wrapParagraph(HtmlText.wrapStrong(question.getTitleForWidth(200))) +
                                    HtmlText.wrapParagraph(question.getAnswersHtml())));
            final JLabel label = UiFactory.getInstance().createPlainLabel();
            label.setText(message);

            label.setOpaque(true);
            label.setBackground(Theme.getColor("question.bg"));
            final JScrollPane pane = GuiUtils.createScrollPane(
                    label,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            pane.setOpaque(true);
            pane.setBorder(BorderFactory.createLineBorder(Theme.getColor("question.border"), 0));
            add(pane,
                    new CC().alignY("top").width("70%").minWidth("210")
                            .maxWidth("230").growX());
        } else {
            final JLabel label = UiFactory.getInstance().createPlainLabel();
            // The visible text is shortened with a limit of 50; the tooltip below keeps the full
            // text.
            label.setText(HtmlText.wrapHtml(Localization.localize(Stuff.abbreviate(question.getText(), 50))));
            label.setToolTipText(HtmlText.wrapHtml(Localization.localize(question.getText())));
            add(label, new CC().dockNorth());
        }

        final RenderContext theme;
        // Flexible-group filters keep the colours of the groups scheme. Every other spec gets its
        // first two highlights coloured with the first and second subset colours below.
        if (filter.getColumnSpec() == ColumnSpec.GROUPS_FLEXIBLE) {
            theme = Theme.getGroupsScheme();
        } else {
            theme = Theme.getDefaultScheme();
        }
        final StatsRenderData stats = StatsRenderData.create(answerFilter, question,
                question.getAnswers());
        histogramRenderer = new HighlightedBarRenderer(theme, DetailedQuestionView.getChartFonts());

        if (filter.getColumnSpec() != ColumnSpec.GROUPS_FLEXIBLE) {
            final List<Color> highlightColors = new ArrayList<>();
            highlightColors.add(Theme.getColor("histogram.first.subset"));
            highlightColors.add(Theme.getColor("histogram.second.subset"));
            histogramRenderer.setHighlightColors(highlightColors);
        }

        final List<boolean[]> selections = filter.getGroups(question);
        histogramRenderer.setHighlights(selections);
        // The right-hand column: the histogram on top, then the toggle button or the checkbox
        // rows.
        final JPanel checkBoxRight = new ScrollablePanel(new LC().insetsAll("0").gridGap("0", "0"));
        checkBoxRight.setOpaque(false);

        // The histogram panel paints through histogramRenderer, which must already exist at this
        // point.
        histogramPanel = new HistogramPanel(this, null, stats);
        histogramPanel.setOpaque(false);

        // Registered here; detachListener removes this same handler again.
        filter.addListener(selectionListener);
        checkBoxRight.add(histogramPanel, new CC().grow().push().wrap());
        checkBoxPanel = new ScrollablePanel(new LC().insetsAll("0").fill().gridGap("0", "0"));
        checkBoxPanel.setOpaque(false);

        // Correlation filters get neither checkboxes nor a toggle button. If the filter has no
        // groups yet, one group selecting every option is added; with 5 options that is {true,
        // true, true, true, true}.
        if (filter.getColumnSpec() == ColumnSpec.CORRELATION) {
            // prepare a fake group for the correlation filter:
            if (selections.size() == 0) {
                final boolean[] fakeGroup = new boolean[optionCount];
                for (int i = 0; i < optionCount; i++) {
                    fakeGroup[i] = true;
                }
                selections.add(fakeGroup);
            }

            theme.setColor(ChartOption.PROFILE_PRIMARY_LINE_COLOR,
                    Theme.getColor(
                    "histogram.first" +
                            ".subset"));
        } else {
            // we need different checkboxes if we have groups:
            if (filter.getColumnSpec() == ColumnSpec.GROUPS_FLEXIBLE || optionCount > 10) {
                final JButton toggleButton = new JButton(getButtonText());
                selectionListener.setToggleButton(toggleButton);

                toggleButton.setEnabled(filter.isEditable());
                // The array list the dialog returns is written straight back to the filter for
                // this question.
                toggleButton.addActionListener(e ->
                        filter.setGroups(question,
                                QuestionDialogBase
                                .showSelectionDialog(
                                filter, question, answerFilter,
                                AnswerSelectionPanel.this,
                                getButtonText())));

                final ScrollablePanel buttonGroup = new ScrollablePanel(new LC().
                        hideMode(2).fill().insetsAll("0"));
                buttonGroup.setOpaque(false);
                buttonGroup.add(toggleButton, new CC().growX().spanX().
                        gapTop("0").maxWidth("200").alignX("center"));

                // add additional components for the multiple-choice question:
                addOptionsToGroup(filter, question, buttonGroup);
                checkBoxRight.add(buttonGroup, new CC().alignX("center"));
            } else {
                // The distribution counts are used in buildCheckBoxes to hide options that nobody
                // chose.
                buildCheckBoxes(filter, question, answerFilter.getDistribution(question, false));
            }
        }

        checkBoxRight.add(checkBoxPanel, new CC().grow());
        add(checkBoxRight,
                new CC().grow().push().width("30%").minWidth("150").minHeight("130"));
    }

    /**
     * Adds additional radio buttons for selecting subsets, or possibly does
     * something else.
     */
    protected abstract void addOptionsToGroup(final SubsetFilter filter, final Question question,
                                              final ScrollablePanel panel);

    /**
     * Returns the text for the toggle button that opens the selection dialog.
     */
    protected abstract String getButtonText();

    /**
     * Builds one checkbox row per group. selections needs at least getGroupCount() entries and
     * counts one entry per option, or the get calls throw.
     */
    private void buildCheckBoxes(final SubsetFilter filter, final Question question,
                                 final List<Integer> counts) {
        final List<String> options = question.getAnswers();
        final List<boolean[]> selections = filter.getGroups(question);

        // Builds getCount() rows, and selections.get(index) expects the filter to hold that many
        // groups.
        for (int i = 0; i < filter.getColumnSpec().getCount(); i++) {
            // Final copies of the loop counters, captured by the click handler below.
            final int index = i;
            final JCheckBox[] checkBoxes = new JCheckBox[options.size()];
            final boolean[] group = selections.get(index);
            checkBoxRows.add(checkBoxes);

            for (int k = 0; k < options.size(); k++) {
                final int option = k;
                final JCheckBox checkBox = new JCheckBox();
                checkBoxes[k] = checkBox;
                checkBox.setEnabled(filter.isEditable());
                // Options with a count below 1 get an invisible checkbox, so no questionnaire
                // answered them and they cannot be picked.
                checkBox.setVisible(counts.get(k) >= 1);

                // A null or too short group leaves the box unselected instead of failing.
                if (group != null && group.length > k) {
                    checkBox.setSelected(group[k]);
                }

                checkBox.addActionListener(e -> {
                        // Re-reads the groups from the filter on each click and flips this option
                        // in this row's array. The box and the array therefore have to agree
                        // before the click.
                        final List<boolean[]> groups = filter.getGroups(question);
                        final boolean[] data = groups.get(index);
                        data[option] = !data[option];
                        final int rowCount = checkBoxRows.size();

                        // Only checking, not unchecking, clears the same option in every other
                        // row. For example, with two rows, checking option 2 in row 1 unchecks box
                        // 2 in row 0 and sets groups.get(0)[2] to false, so an answer belongs to
                        // at most one group.
                        if (rowCount > 1 && data[option]) {
                            // make sure checkboxes are mutually exclusive
                            // for each column
                            for (int c = 0; c < rowCount; c++) {
                                if (index != c) {
                                    checkBoxRows.get(c)[option].
                                            setSelected(false);

                                    final boolean[] otherGroup = groups.get(c);
                                    otherGroup[option] = false;
                                }
                            }
                        }
                        // The whole list is written back, including the other rows cleared above.
                        filter.setGroups(question, groups);
                });
            }
            // now that all checkbox rows are set up, add them to the dialog:
            final ScrollablePanel checkBoxesPanel =
                    new ScrollablePanel(new LC().
                    wrapAfter(checkBoxRows.get(i).length).insetsAll("0").fill().
                    gridGap("0", "0"));
            checkBoxesPanel.setOpaque(false);

            for (final JCheckBox checkBox : checkBoxRows.get(i)) {
                checkBox.setBackground(Theme.getColor("question.bg"));
                final JPanel panel = new ScrollablePanel(new LC().
                        insetsAll("0").fill());
                panel.add(checkBox, new CC());
                panel.setOpaque(false);
                checkBoxesPanel.add(panel, new CC().alignX("center"));
            }
            checkBoxPanel.add(checkBoxesPanel,
                    new CC().grow().maxWidth(String.valueOf(checkBoxesPanel.getPreferredSize().width)).wrap());
        }

        // Multiple-choice questions get the subclass's extra options below the rows.
        if (question.getType() == QuestionType.MULTIPLE_CHOICE_QUESTION) {
            addOptionsToPanel(filter, question, checkBoxPanel);
        }
        // Handed over only after every row exists.
        selectionListener.setCheckBoxes(checkBoxRows);
    }

    /**
     * Updates the histogram model with new data and repaints the histogram.
     */
    public void updateHistogram(final List<boolean[]> selections) {
        // Only the highlights change; the histogram data stays what the constructor passed to
        // HistogramPanel.
        histogramRenderer.setHighlights(selections);
        histogramPanel.repaint();
    }

    /**
     * Adds additional radio buttons for selecting subsets, or possibly does
     * something else.
     */
    protected abstract void addOptionsToPanel(final SubsetFilter filter, final Question question,
                                              final JPanel panel);

    /**
     * Removes the handler registered in the constructor.
     */
    void detachListener(final SubsetFilter filter) {
        filter.removeListener(selectionListener);
    }
}
