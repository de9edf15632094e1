package SourceFile;

import javax.swing.JComponent;

/**
 * Fasst Aussagen zusammen, die sich nur auf eine Frage beziehen.
 *
 *
 */
public class SingleQuestionFinding extends Analysis {

	/** Hauptfrage der Feststellung. */
	private Question question;

	/** Ansicht, mit der die Frage dargestellt wird. */
	private QuestionViewFactory viewFactory;

	/**
	 * Erzeugt eine Bewertung einer Frage, die sich nur auf diese Frage
	 * bezieht.
	 *
	 * @param description
	 *           Beschreibungstext.
	 * @param mainQuestion
	 *           Hauptfrage.
	 * @param weight
	 *           Gewichtigkeit.
	 * @param viewFactory
	 *           Ansicht, mit der die Frage dargestellt wird.
	 */
	public SingleQuestionFinding(final String description,
			final Question mainQuestion, final double weight,
			final QuestionViewFactory viewFactory) {
		super(description, weight);

		question = mainQuestion;
		this.viewFactory = viewFactory;
	}

	/**
	 * Registers the question's view with the report window.
	 */
	@Override
	public void accept(final ReportWindow findings) {
		findings.showDetails(question);
	}

	/**
	 * The group argument is null, since this finding concerns a single question without a group
	 * definition.
	 */
	@Override
	public JComponent createComponent(final ItemCatalog questionnaire) {
		return buildPanel(question, viewFactory, questionnaire,
				null);
	}

}
