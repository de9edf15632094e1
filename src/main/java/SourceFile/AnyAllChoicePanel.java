package SourceFile;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * A panel for a selectable question, used for selecting subsets of the
 * data for analysis.
 */
public class AnyAllChoicePanel extends AnswerSelectionPanel {

    /**
     * Default constructor.
     */
    public AnyAllChoicePanel(final SubsetFilter filter, final Question question,
                             final AnswerFilter answerFilter) {
        super(filter, question, answerFilter);
    }

    @Override
    protected String getButtonText() {
        // Label of the button that opens the selection dialog.
        return "Antworten wählen";
    }

    /**
     * Each call replaces anyButton and allButton and resets the filter to match-any for this
     * question. Both listeners report whether "alle" is selected, so either click stores the
     * current state.
     */
    private void createRadioButtons(final SubsetFilter filter, final Question question) {
        anyButton = new JRadioButton("eine");
        anyButton.setToolTipText("Mindestens eine der hier gewählten " +
                "Antwortoptionen wurde angekreuzt.");
        allButton = new JRadioButton("alle");
        allButton.setToolTipText("Alle hier gewählten Antwortoptionen " +
                "wurden angekreuzt.");
        anyButton.addActionListener(e -> filter.setMatchAll(question, allButton.isSelected()));
        allButton.addActionListener(e -> filter.setMatchAll(question, allButton.isSelected()));
        final ButtonGroup radioBtnGroup = new ButtonGroup();
        radioBtnGroup.add(anyButton);
        radioBtnGroup.add(allButton);

        // make the first radio button default:
        anyButton.setSelected(true);
        // setSelected fires no action event, so the filter is set to match-any explicitly to agree
        // with the default button.
        filter.setMatchAll(question, false);
        anyButton.setOpaque(false);
        allButton.setOpaque(false);
    }

    @Override
    protected void addOptionsToPanel(final SubsetFilter filter, final Question question,
                                     final JPanel panel) {
        // buildCheckBoxes calls this only for multiple choice questions.
        createRadioButtons(filter, question);
        final ScrollablePanel multipleChoicePanel =
                new ScrollablePanel(new LC());
        multipleChoicePanel.setOpaque(false);
        multipleChoicePanel.add(anyButton, new CC().alignX("center"));
        multipleChoicePanel.add(allButton, new CC().alignX("center"));
        panel.add(multipleChoicePanel, new CC().alignX("center"));
    }

    /**
     * Adds additional radio buttons for selecting subsets, or possibly does
     * something else.
     */
    @Override
    protected void addOptionsToGroup(final SubsetFilter filter, final Question question,
                                     final ScrollablePanel group) {
        // Other question types add nothing. The two empty push labels centre the radio buttons
        // between them.
        if (question.getType() ==
                QuestionType.MULTIPLE_CHOICE_QUESTION) {
            group.add(new JLabel(), new CC().pushX());
            createRadioButtons(filter, question);
            group.add(anyButton);
            group.add(allButton);
            group.add(new JLabel(), new CC().pushX());
        }
    }
}
