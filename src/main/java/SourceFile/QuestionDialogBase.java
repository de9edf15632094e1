/*
 * Base for the group editor panels shown in a selection dialog; each subclass supplies a renderer
 * and its chosen answer groups. The constructor creates the renderer, the answer statistics and
 * the preview canvas, which paints through QuestionCanvas, and lays out a summary line and a
 * hidden error label. showSelectionDialog picks the editor for the filter's column spec and the
 * question's kind, shows it in an OK/Cancel dialog, checks the selection and returns it, falling
 * back to the filter's current groups on cancel or on a failed check. validateText and setError
 * help with typed group text and with showing problems.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

public abstract class QuestionDialogBase extends ScrollablePanel {
    protected final StatsRenderData answerMatrix;
    private JLabel errorLabel = UiFactory.getInstance().createBoldLabel();

    /**
     * Shared, mutable statics: defaultSize, the summary width and the dialog sizes all derive from
     * them.
     */
    protected static int previewWidth = 550;
    protected static int previewHeight = 600;

    protected BaseTableRenderer renderer;
    protected JPanel answerPanel;
    protected Dimension panelSize;

    /**
     * Splits at every dash, so a label holding a dash splits too; validateText first checks the
     * whole part as a label for that reason.
     */
    public String[] splitByDash(String text) {
        return text.split("-");
    }

    public static List<boolean[]> showSelectionDialog(SubsetFilter filter, Question question,
                                                      AnswerFilter answerFilter,
                                                      AnswerSelectionPanel parent, String title) {

        QuestionDialogBase editor;
        // Flexible groups get the wider GroupEditorPanel, limited to the filter's maximum group
        // count; otherwise ordinal questions get a scale panel, dates a dates panel and all others
        // a table panel.
        if (filter.getColumnSpec() == ColumnSpec.GROUPS_FLEXIBLE) {
            editor = new GroupEditorPanel(question, filter.getGroups(question), answerFilter,
                    filter.getMaxGroups());
            // 1.5 times the preview width: 550 * 1.5 = 825 pixels.
            editor.setPreferredSize(new Dimension((int) Math.round(previewWidth * 1.5), previewHeight));
        } else if (question.isOrdinal()) {
            editor = new GroupScalePanel(question, filter.getGroups(question), filter.getColumnSpec(), answerFilter);
            editor.setPreferredSize(new Dimension(previewWidth, previewHeight));
        } else if (question.isDate()) {
            editor = new GroupDatesPanel(question, filter.getGroups(question), filter.getColumnSpec(), answerFilter);
            editor.setPreferredSize(new Dimension(previewWidth, previewHeight));
        } else {
            editor = new GroupTablePanel(question, filter.getGroups(question), filter.getColumnSpec(), answerFilter);
            editor.setPreferredSize(new Dimension(previewWidth, previewHeight));
        }

        // When the size does not fit the screen, 40 pixels are added each way and the result is
        // capped at 80 percent of the screen in each direction.
        if ( ! GuiUtils.fitsScreen(editor.getPreferredSize())) {
            editor.setPreferredSize(
                    GuiUtils.limitToScreenFraction(new Dimension(editor.getPreferredSize().width + 40,
                            editor.getPreferredSize().height + 40),
                            0.8, 0.8)
            );
        }

        // A plain message shows no icon. With null options, the default OK and
        // Cancel buttons are used.
        if (JOptionPane.showOptionDialog(parent, editor, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, null, null) == JOptionPane.OK_OPTION) {

            try {
                // Flexible groups skip the per-group length check.
                editor.validateSelections(editor.getSelections(), question.getAnswers(), filter.getColumnSpec() != ColumnSpec.GROUPS_FLEXIBLE);
                return editor.getSelections();
            } catch (SelectionException e) {
                JOptionPane.showMessageDialog(parent, "Es gab Probleme bei der Gruppenauswahl:\n" +
                        e.getLocalizedMessage() + "\n"
                        + "Die Auswahl wurde abgebrochen.", "Problem bei der Auswahl", JOptionPane.WARNING_MESSAGE);
            }
        }
        // Reached on Cancel, on closing the dialog and after a failed check, so the caller keeps
        // the groups it had.
        return filter.getGroups(question);
    }

    protected QuestionDialogBase(Question question, AnswerFilter answerFilter, String summary) {
        // hideMode 2 gives a hidden component, such as the error label, zero size and no gaps.
        super(new LC().hideMode(2));
        ScrollablePanel container = new ScrollablePanel();
        // createRenderer and defaultSize run inside this constructor, before any subclass field is
        // initialized; panelSize must be set before buildAnswerPanel, which sizes the title and
        // canvas from it.
        renderer = createRenderer();
        answerMatrix = StatsRenderData.create(answerFilter, question, question.getAnswers());
        panelSize = defaultSize();
        answerPanel = buildAnswerPanel(question);
        container.add(answerPanel, new CC().growX());
        container.setOpaque(true);
        container.setBackground(Theme.getColor("question.bg"));
        container.setBorder(BorderFactory.createLineBorder(Theme.getColor("question.border"), 1));
        add(container, new CC().growX().pushX().wrap());
        JLabel title = UiFactory.getInstance().createPlainLabel();
        // Wraps the summary at 50 pixels below the preview width, 500 with the defaults.
        title.setText("<html><div width='" + (previewWidth - 50) + "'>" + summary + "</div></html>");
        add(title, new CC().wrap());
        errorLabel.setForeground(Color.RED);
        errorLabel.setVisible(false);
        add(errorLabel, new CC().wrap());
    }

    @NotNull
    protected Dimension defaultSize() {
        // With the defaults, 520 by 200 pixels.
        return new Dimension(previewWidth - 30, previewHeight / 3);
    }

    @NotNull
    protected JPanel buildAnswerPanel(Question question) {
        JPanel answerPanel = createCanvas();
        JLabel title = new JLabel(HtmlText.wrapHtml(question.getTitleForWidth(panelSize.width)));
        JPanel container = new ScrollablePanel(new LC());
        container.add(title, new CC().grow().wrap());
        container.add(answerPanel, new CC().grow());
        container.setBackground(Theme.getColor("question.bg"));
        return container;
    }

    @NotNull
    protected JPanel createCanvas() {
        JPanel answerPanel = new QuestionCanvas(this);
        answerPanel.setPreferredSize(getCanvasSize());
        answerPanel.setMinimumSize(getCanvasSize());
        answerPanel.setOpaque(false);
        return answerPanel;
    }

    protected void onRendererChange(BaseTableRenderer renderer) {

    }

    protected Dimension getCanvasSize() {
        return panelSize;
    }

    protected abstract BaseTableRenderer createRenderer();


    protected abstract List<boolean[]> getSelections();

    protected void validateSelections(List<boolean[]> selections, List<String> answers, boolean checkAll)
            throws SelectionException {
        // A null or empty list counts as nothing selected; answerUsed records which answers some
        // earlier group already took.
        if (selections != null && ! selections.isEmpty()) {
            boolean[] answerUsed = new boolean[answers.size()];

            for (int i = 0; i < selections.size(); i++) {
                boolean[] group = selections.get(i);
                // With checkAll, each group must be exactly as long as the answer list.
                if (checkAll && group.length != answers.size()) {
                    throw new SelectionException("In Gruppe " + (i + 1) + " wurden nicht genug Antworten ausgewählt.");
                }

                // e.g. groups {true, false, false} and {true, true, false} fail at answer 0 in the
                // second group.
                for (int j = 0; j < group.length; j++) {
                    if (group[j]) {
                        if (answerUsed[j]) {
                            throw new SelectionException("Antwort " + answers.get(j) + " ist in mehr als einer Gruppe.");
                        }
                        answerUsed[j] = true;
                    }
                }
            }
        } else throw new SelectionException("Es wurde nichts ausgewählt.");
    }

    /**
     * Checks the comma separated parts of one group text: every answer must be one of the labels,
     * and a range must run from the earlier to the later answer ("3-5", not "5-3").
     */
    protected void validateText(String text, List<String> labels) throws SelectionException {
        for (String part : text.split(",")) {
            if (Stuff.isEmpty(part, true)) {
                continue;
            }
            String[] ends = splitByDash(part.trim());
            // A dashed part that equals a whole label, ignoring case and outer spaces, is one
            // answer rather than a range.
            if (ends.length > 1 && indexOfLabel(part.trim(), labels) >= 0) {
                continue;
            }
            // Each end must be an answer and no end may come before the one ahead of it: with
            // labels a, b, c the part "c-a" gives indices 2 then 0 and fails, while a part without
            // a dash only has to be found.
            int previous = -1;
            for (String end : ends) {
                int index = indexOfAnswer(end.trim(), labels);
                if (index < 0) {
                    throw new SelectionException("Die Angabe \"" + end.trim() + "\" ist keine Antwort dieser Frage.");
                }
                if (index < previous) {
                    throw new SelectionException("Im Bereich \"" + part.trim() + "\" muss die erste Antwort vor der letzten liegen.");
                }
                previous = index;
            }
        }
    }

    private static int indexOfLabel(String text, List<String> labels) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i) != null && labels.get(i).trim().equalsIgnoreCase(text)) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfAnswer(String answer, List<String> labels) {
        // Takes the first answer AnswerParser marks for this text, or -1 if none.
        boolean[] found = AnswerParser.parse(answer, labels, this);
        for (int i = 0; i < found.length; i++) {
            if (found[i]) {
                return i;
            }
        }
        return -1;
    }

    protected void setError(String text) {
        errorLabel.setText(text);
        errorLabel.setVisible(!Stuff.isEmpty(text, true));
        // Packing the enclosing window resizes the dialog so the shown or hidden error fits.
        if (getTopLevelAncestor() instanceof Window) {
            ((Window) getTopLevelAncestor()).pack();
        }
        validate();
    }

    protected void clearError() {
        setError("");
    }
}
