/*
 * Lazily created singleton factory that builds a ChartQuestionView for each question with the
 * catalog's answer filter, and reports itself enabled with every setting shown.
 */
package SourceFile;

public class DefaultViewFactory extends QuestionViewFactory {

    private static QuestionViewFactory instance;

    public static QuestionViewFactory getInstance() {
        if (instance == null) {
            instance = new DefaultViewFactory();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get the factory.
     */
    private DefaultViewFactory() {
    }

    @Override
    protected DetailedQuestionView createQuestionView(Question question, ItemCatalog catalog) {
        return new ChartQuestionView(question, catalog.getAnswerFilter());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSettingShown(String id) {
        return true;
    }
}
