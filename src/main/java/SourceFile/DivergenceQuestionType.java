/*
 * Singleton factory that builds a DivergencePanel for every question except multiple-choice ones.
 * It offers no report view and hides only the ddShowDivergence setting.
 */
package SourceFile;

public class DivergenceQuestionType extends QuestionViewFactory {


	private static QuestionViewFactory instance;

	/**
	 * Created lazily on the first call and shared afterwards.
	 */
	public static QuestionViewFactory getInstance() {
		if (instance == null) {
			instance = new DivergenceQuestionType();
		}
		return instance;
	}

	private DivergenceQuestionType() {
	}

	@Override
	protected DetailedQuestionView createQuestionView(Question question,
			ItemCatalog catalog) {
		if (question.getType().equals(QuestionType.MULTIPLE_CHOICE_QUESTION)) {
			return null;
		} else {
			return new DivergencePanel(question, catalog.getAnswerFilter());
		}
	}

	@Override
	protected ReportView createReport(ReportData data,
			ItemCatalog catalog) {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isSettingShown(String id) {
		if (id.equals("ddShowDivergence")) {
			return false;
		}
		return true;
	}


}
