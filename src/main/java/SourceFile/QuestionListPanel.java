/*
 * Page listing every non-skipped catalog item as a view row, with a select button beside each
 * question. Rows are built once from the model on the first applyState; after that the current
 * document decides visibility, hiding questions it contains and hidden questions along with their
 * buttons. The panel listens to the document and follows its question additions and removals, and
 * a button click reports its question to the QuestionListener. Style settings and question updates
 * are passed on to the question views that accept them.
 */
package SourceFile;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.ArrayUtils;

public class QuestionListPanel extends FormPanel implements GroupListener, StyleAware {
    private HashMap<Question, JButton> buttons = new HashMap<>();
    /**
     * Package-visible so QuestionButtonListener can read it on each click; while null, clicks do
     * nothing.
     */
    QuestionListener listener;
    private QuestionViewFactory viewFactory = DefaultViewFactory.getInstance();
    /**
     * Set by ensureBuilt after the first build; until then onDataChanged does nothing.
     */
    private boolean built;
    private HashMap<Question, QuestionView> views = new HashMap<>();
    private ArrayList<QuestionView> nonQuestionViews = new ArrayList<>();

    public QuestionListPanel(ReportWindow parent) {
        super(parent, new GridBagLayout());
    }

    /**
     * Builds only once; a later call with another model changes nothing.
     */
    private void ensureBuilt(ItemCatalog model) {
        if (!built) {
            build(model);
            built = true;
        }
    }

    private void build(ItemCatalog model) {
        // One constraints object serves all rows, so each field a question row changes is set back
        // after it.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 0, 0, 0);

        Iterator<QuestionItem> questions = model.iterateQuestions();
        while (questions.hasNext()) {
            QuestionItem item = questions.next();
            if (!item.isSkipped()) {
                QuestionView view = viewFactory.createView(item, model);
                JComponent component = view.getComponent();

                // Non-question items take a whole row; a question shares its row with its button.
                if (!item.isQuestion()) {
                    nonQuestionViews.add(view);
                    add(component, constraints);
                } else {
                    Question question = (Question) item;
                    // The view takes one column and all extra width, with 5 pixels to its right.
                    constraints.gridwidth = 1;
                    constraints.weightx = 1.0;
                    constraints.insets.right = 5;
                    add(component, constraints);

                    JButton button = UiFactory.getInstance().createButton("auswählen", IconLoader.load("dd_pfeil_weiter", GuiUtils.TINY_ICON_SIZE));
                    button.setRolloverEnabled(true);
                    button.setRolloverIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
                    button.setPressedIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
                    button.setHorizontalTextPosition(SwingConstants.LEADING);
                    button.setBackground(Color.WHITE);
                    button.addActionListener(new QuestionButtonListener(this, question));
                    // The button ends the row at its natural size with an 11-pixel right inset.
                    constraints.gridwidth = GridBagConstraints.REMAINDER;
                    constraints.fill = GridBagConstraints.NONE;
                    constraints.weightx = 0.0;
                    constraints.insets.right = 11;

                    add(button, constraints);
                    buttons.put(question, button);
                    views.put(question, view);

                    constraints.fill = GridBagConstraints.HORIZONTAL;
                    constraints.insets.right = 0;
                }
            }
        }
    }

    public void applyState(NavigationController controller) {
        ensureBuilt(controller.getModel());
        if (controller.getCurrent() != null) {
            onDataChanged(controller.getCurrent());
        }
        // Non-question views are not in views, so their visibility is set here from their own
        // hidden flag.
        Iterator<QuestionView> questions = nonQuestionViews.iterator();
        while (questions.hasNext()) {
            QuestionView view = questions.next();
            view.getComponent().setVisible(!view.getItem().isHidden());
        }

    }

    @Override
    public String getTitle() {
        return "Bitte wählen Sie eine Frage";
    }

    public void updateButtons(QuestionType[] supported, String reason) {
        for (Question question : buttons.keySet()) {
            // A button whose question type is not supported stays visible but disabled, with the
            // reason as tooltip; ArrayUtils.contains returns false for a null array.
            boolean enabled = ArrayUtils.contains(supported, question.getType());
            JButton button = buttons.get(question);
            button.setEnabled(enabled);
            button.setToolTipText(enabled ? null : reason);
        }
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    @Override
    public void applyStyle(StyleSettings settings) {
        for (QuestionView view : views.values()) {
            if (view instanceof StyleAware) {
                ((StyleAware) view).applyStyle(settings);
            }
        }
    }

    @Override
    public boolean accepts(String id) {
        return true;
    }

    @Override
    public void onDataChanged(SubsetFilter document) {
        if (!built || document == null) return;

        for (Question question : views.keySet()) {
            QuestionView view = views.get(question);
            // A question shows only when the document does not contain it and it is not hidden.
            boolean show = !document.containsQuestion(question) && !view.getItem().isHidden();
            view.getComponent().setVisible(show);
            buttons.get(question).setVisible(show);

            // Views that are ViewRows are also handed to the document.
            if (view instanceof ViewRow) {
                document.addViewRow((ViewRow) view);
            }
            document.addListener(this);
        }
    }

    @Override
    public void onQuestionUpdated(SubsetFilter model, Question originQuestion) {
        // Passes the update only to views that are GroupListeners.
        views.values().stream()
                .filter(GroupListener.class::isInstance)
                .map(v -> (GroupListener) v)
                .forEach(l -> l.onQuestionUpdated(model, originQuestion));
    }

    @Override
    public void onQuestionAdded(SubsetFilter model, Question q) {
        // Adding a question to the document hides its row and button; removing it shows them
        // again.
        setQuestionVisible(q, false);
    }

    @Override
    public void onQuestionRemoved(SubsetFilter model, Question q) {
        setQuestionVisible(q, true);
    }

    /**
     * A hidden question stays invisible even when shown. Questions without a row (non-questions, or
     * before build) are ignored.
     */
    private void setQuestionVisible(Question q, boolean visible) {
        visible &= !q.isHidden();
        QuestionView view = views.get(q);
        if (view != null) view.getComponent().setVisible(visible);
        JButton button = buttons.get(q);
        if (button != null) button.setVisible(visible);
    }

    @Override
    public void onValidChanged(SubsetFilter model, boolean validNow) {

    }
}
