package SourceFile;

public class DefaultViewFactory extends ViewFactory2 {

    private static ViewFactory2 instance;

    /**
     * Created lazily on the first call and reused for all later calls.
     */
    public static ViewFactory2 getInstance() {
        if (instance == null) {
            instance = new DefaultViewFactory();
        }
        return instance;
    }

    private DefaultViewFactory() {
    }

    @Override
    protected DetailedQuestionView createQuestionView(Question question, ItemCatalog catalog) {
        return new ChartQuestionView(question, catalog.getSettings());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Accepts every id.
     */
    @Override
    public boolean isSettingShown(String id) {
        return true;
    }
}
