/*
 * Group selection page that hides the views of questions already in the current document and keeps
 * its child views informed. While active, onCurrentSet registers the panel on the document, passes
 * the document to each child view that is a GroupListener, and hides each of the document's
 * questions; onCurrentCleared shows them again and unregisters. activate and deactivate switch the
 * active flag around these calls. Navigation events reach the panel through the listener added in
 * applyState.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;

public class GroupSelectionPanel extends GroupPanel implements PageChangeListener, GroupDriver {

    private List<GroupListener> childListeners = new ArrayList<>();
    /**
     * Off until activate runs; while off, onCurrentSet does nothing, so a document set in the
     * meantime is not applied.
     */
    private boolean active;

    public GroupSelectionPanel(ReportWindow window, String title, QuestionViewFactory viewFactory, ValueCounter counter) {
        super(window, title, viewFactory, counter);
    }

    @Override
    public void applyState(NavigationController navigationController) {
        // Registers for navigation events, then applies any document that is already current.
        navigationController.addListener(this);
        super.applyState(navigationController);

        SubsetFilter document = navigationController.getCurrent();
        if (document != null) {
            onCurrentSet(document);
        }
        validate();
    }

    @Override
    protected void addItem(QuestionItem item, QuestionView view) {
        // The child listener is recorded before onCurrentSet runs, so the new view also receives
        // the current document.
        super.addItem(item, view);
        SubsetFilter document = navigation.getCurrent();
        if (view instanceof GroupListener) {
            childListeners.add((GroupListener) view);
        }
        if (document != null) {
            onCurrentSet(document);
        }
    }

    @Override
    public void onCurrentSet(SubsetFilter document) {
        if (!active) return;
        // addItem calls this for each added view, so the panel is added to the document again each
        // time.
        document.addListener(this);

        for (GroupListener childListener : childListeners) {
            childListener.onDataChanged(document);
        }

        // Hides the view of each question the document already holds, through onQuestionAdded.
        for (Iterator<Question> it = document.questionIterator(); it.hasNext(); ) {
            onQuestionAdded(document, it.next());
        }

        validate();
    }

    /**
     * Undoes onCurrentSet: shows all views again and unregisters the children and this panel. It
     * does not check active.
     */
    @Override
    public void onCurrentCleared(SubsetFilter document) {
        for (Iterator<Question> it = document.questionIterator(); it.hasNext(); ) {
            onQuestionRemoved(document, it.next());
        }

        for (GroupListener childListener : childListeners) {
            document.removeListener(childListener);
        }

        document.removeListener(this);

        validate();
    }

    @Override
    public void onPageChanged(FormPanel newPage, FormPanel oldPage, boolean back) {
        // Pending changes of the current document are applied only on a forward move onto this
        // page; moving back leaves them pending.
        if (!back && newPage == this) {
            if (navigation != null && navigation.getCurrent() != null) {
                if (navigation.getCurrent().hasPendingChanges()) {
                    navigation.getCurrent().applyPendingChanges();
                }
            }
        }
    }

    @Override
    public void onQuestionAdded(SubsetFilter document, Question question) {
        QuestionView view = findView(question);
        if (view != null) {
            view.getComponent().setVisible(false);
        }
    }

    @Override
    public void onQuestionRemoved(SubsetFilter document, Question question) {
        QuestionView view = findView(question);
        if (view != null) {
            view.getComponent().setVisible(true);
        }
    }

    @Override
    public void onQuestionUpdated(SubsetFilter document, Question question) {
        // Without a selection model nothing is reset.
        if (getSelectionModel() == null) return;

        // Any update to a question resets the selection to all options and ticks every checkbox.
        boolean[] allSelected = new boolean[getSelectionModel().getOptions().length];
        Arrays.fill(allSelected, true);
        setSelection(allSelected);

        if (checkBoxes != null) {
            for (JCheckBox box : checkBoxes) {
                box.setSelected(true);
            }
        }
    }

    @Override
    public void deactivate() {
        // The document is cleared before the flag drops; navigation must be set by now.
        SubsetFilter document = navigation.getCurrent();
        if (document != null) onCurrentCleared(document);
        active = false;
    }

    @Override
    public void activate() {
        // The flag must be set before onCurrentSet, which returns early while inactive.
        active = true;
        SubsetFilter doc = navigation.getCurrent();
        if (doc != null) {
            onCurrentSet(doc);
        }
        // The legend's selection applies to the views recomputed for the current document.
        super.activate();
    }

    @Override
    public void onValidChanged(SubsetFilter document, boolean validNow) {

    }

    @Override
    protected boolean isOneGroupMode() {
        // Requires a current document.
        return navigation.getCurrent().getColumnSpec() == ColumnSpec.ONE_GROUP;
    }
}
