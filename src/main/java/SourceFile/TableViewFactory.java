/*
 * Singleton factory, created on first getInstance call, that builds a SignificanceTableView with
 * minimum width 400 and the catalog's answer filter. It hides the ddShowPercent and ddShowRef
 * settings and shows every other setting.
 */
package SourceFile;

public class TableViewFactory extends QuestionViewFactory {

    private static QuestionViewFactory instance;

    public static QuestionViewFactory getInstance() {
        if (instance == null) {
            instance = new TableViewFactory();
        }
        return instance;
    }

    private TableViewFactory() {
    }

    @Override
    protected DetailedQuestionView createQuestionView(Question question, ItemCatalog catalog) {
        return new SignificanceTableView(question, catalog.getAnswerFilter(), 400);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSettingShown(String option) {
        switch (option) {
            case "ddShowPercent":
            case "ddShowRef":
                return false;
            default:
                return true;
        }
    }
}
