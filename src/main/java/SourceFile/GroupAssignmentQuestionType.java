/*
 * Singleton factory that wraps each question in a GroupAssignmentPanel using the catalog's answer
 * filter. It reports itself disabled, builds no report and shows no settings.
 */
package SourceFile;

public class GroupAssignmentQuestionType extends QuestionViewFactory {


	private static QuestionViewFactory instance;

	/**
	 * Created on the first call, then reused.
	 */
	public static QuestionViewFactory getInstance() {
		if (instance == null) {
			instance = new GroupAssignmentQuestionType();
		}
		return instance;
	}

	private GroupAssignmentQuestionType() {
	}

	@Override
	protected DetailedQuestionView createQuestionView(Question question,
			ItemCatalog catalog) {
		return new GroupAssignmentPanel(question, catalog.getAnswerFilter());
	}

	@Override
	protected ReportView createReport(ReportData data,
			ItemCatalog catalog) {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isSettingShown(String id) {
		return false;
	}


}
