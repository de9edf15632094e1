/*
 * Checks each of the four view factories against items of the sample data. The helper creates a
 * view, checks its class, and requires getComponent to return the view itself. It also checks that
 * getItem returns the same catalog object it was given. It also covers the divergence factory
 * returning null for multiple-choice questions, and a heading getting a view.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The four view factories on questions of the sample data.
 */
class ViewFactoryTest {

    /**
     * Loaded once for all tests, since no test changes the catalog.
     */
    private static ItemCatalog catalog;

    @BeforeAll
    static void load() throws Exception {
        catalog = Sample.load();
    }

    /**
     * Unlike Sample.question, any item kind matches, so headings and other non-questions can be
     * fetched by id.
     */
    private static QuestionItem item(int id) {
        for (Iterator<QuestionItem> it = catalog.iterateQuestions(); it.hasNext();) {
            QuestionItem item = it.next();
            if (item.getId() == id) {
                return item;
            }
        }
        throw new IllegalArgumentException("no item " + id);
    }

    /** Builds the view's component (its create hooks run here) and checks its question. */
    private static QuestionView view(QuestionViewFactory factory, int id, Class<?> type) {
        QuestionView view = factory.createView(item(id), catalog);
        assertNotNull(view, "no view for item " + id);
        assertTrue(type.isInstance(view), view.getClass().getName());
        // For these views the component is the view object itself.
        assertSame(view, view.getComponent());
        // The lookup iterates the catalog again, so this identity check needs the catalog to hand
        // out the same objects each time.
        assertSame(item(id), view.getItem());
        return view;
    }

    @Test
    void eachFactoryMakesItsView() {
        // 4: scaled question, 3: single choice
        view(DefaultViewFactory.getInstance(), 4, ChartQuestionView.class);
        view(TableViewFactory.getInstance(), 3, SignificanceTableView.class);
        view(DivergenceQuestionType.getInstance(), 4, DivergencePanel.class);
        view(GroupAssignmentQuestionType.getInstance(), 7, GroupAssignmentPanel.class);
    }

    @Test
    void divergenceFactoryRefusesMultipleChoice() {
        Question multipleChoice = (Question) item(8);
        assertSame(QuestionType.MULTIPLE_CHOICE_QUESTION, multipleChoice.getType());
        // Both creation paths of the divergence factory return null for a multiple-choice
        // question, not a view.
        assertNull(DivergenceQuestionType.getInstance().createView(multipleChoice, catalog));
        assertNull(DivergenceQuestionType.getInstance().createQuestionView(multipleChoice, catalog));
        // the other factories show it
        assertNotNull(DefaultViewFactory.getInstance().createView(multipleChoice, catalog));
    }

    @Test
    void headingsGetAnEntryView() {
        QuestionView entry = DefaultViewFactory.getInstance().createView(item(1), catalog);
        // For a heading only a non-null component and the item are checked, not the view's class.
        assertNotNull(entry.getComponent());
        assertSame(item(1), entry.getItem());
    }
}
