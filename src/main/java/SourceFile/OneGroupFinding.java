package SourceFile;

import de.talvano.common.Stuff;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Beschreibt einen Zusammenhang zwischen einer Gruppe von Fragebögen und einer
 * nachgeordneten Eigenschaft.
 * 
 * 
 */
public class OneGroupFinding extends Analysis implements GroupProvider {

	/** Gruppendefinition. */
	private SubsetFilter group;

	/** Frage, bei der sich die Gruppe auffällig unterscheidet. */
	private Question question;

	/**
	 * Erzeugt einen neuen Bericht über eine nachgewiesene Auffälligkeit.
	 * 
	 * @param groups
	 *           Die Gruppendefinition.
	 * @param mainQuestion
	 *           Frage, die den Unterschied ausmacht.
	 * @param significance
	 *           Gewichtigkeit des Berichts.
	 * @param higher
	 *           <code>true</code>, falls die Antworten in der Frage bei der
	 *           Gruppe höher ausfallen als bei den übrigen Fragebögen.
	 */
	public OneGroupFinding(final SubsetFilter groups, final Question mainQuestion,
			final CellSignificance significance, final boolean higher) {
		// Empty chapter titles make buildDescription leave out the "aus" parts.
		super(buildDescription(groups, mainQuestion, higher, "", ""),
				significance.getWeight());
		group = groups;
		question = mainQuestion;
	}

	/**
	 * Erzeugt einen neuen Bericht über eine nachgewiesene Auffälligkeit.
	 * 
	 * @param groups
	 *           Die Gruppendefinition.
	 * @param mainQuestion
	 *           Frage, die den Unterschied ausmacht.
	 * @param significance
	 *           Gewichtigkeit des Berichts.
	 * @param higher
	 *           <code>true</code>, falls die Antworten in der Frage bei der
	 *           Gruppe höher ausfallen als bei den übrigen Fragebögen.
	 * @param chapterTitle
	 *           Überschrift des Kapitels, in dem die gruppenbildende Frage
	 *           liegt.
	 * @param groupChapterTitle
	 *           Überschrift des Kapitels, in dem die thematisierte Frage
	 *           liegt.
	 */
	public OneGroupFinding(final SubsetFilter groups,
			final Question mainQuestion, final CellSignificance significance,
			final boolean higher, final String chapterTitle,
			final String groupChapterTitle) {
		super(buildDescription(groups, mainQuestion, higher, chapterTitle,
				groupChapterTitle), significance.getWeight());
		group = groups;
		question = mainQuestion;
	}

	@Override
	public SubsetFilter getGroup() {
		return group;
	}

	/**
	 * Erzeugt aus Gruppendefinition und der vorliegenden Auffälligkeit eine
	 * Beschreibung.
	 * 
	 * @param groups
	 *           Gruppendefinition.
	 * @param mainQuestion
	 *           Thematisierte Frage.
	 * @param higher
	 *           <code>true</code>, falls die Antworten in der Frage bei der
	 *           Gruppe höher ausfallen als bei den übrigen Fragebögen.
	 * @param chapterTitle
	 *           Überschrift des Kapitels, in dem die gruppenbildende Frage
	 *           liegt.
	 * @param groupChapterTitle
	 *           Überschrift des Kapitels, in dem die thematisierte Frage
	 *           liegt.
	 * @return Beschreibung in HTML.
	 */
	private static String buildDescription(final SubsetFilter groups,
			final Question mainQuestion, final boolean higher,
			String chapterTitle, String groupChapterTitle) {
		// Text is produced only for ONE_GROUP definitions; any other type yields an empty
		// description. chapterTitle goes with the group questions, groupChapterTitle with
		// mainQuestion.
		StringBuilder builder = new StringBuilder("");
		if (groups.getColumnSpec() == ColumnSpec.ONE_GROUP) {
			builder.append("Wer ");
			// Each group question adds one clause, joined by commas, e.g. with two questions: Wer
			// bei "A" mit "x", bei "B" mit "y" geantwortet hat, ...
			Iterator<Question> questions = groups.questionIterator();
			while (questions.hasNext()) {
				Question groupQuestion = questions.next();
				builder.append("bei <em>\"");
				builder.append(Stuff.abbreviate(groupQuestion.getText(), 200));
				if (!chapterTitle.isEmpty()) {
					builder.append("\"</em> aus \"<em>");
					builder.append(chapterTitle);
				}
				builder.append("\"</em> mit <em>\"");
				int answer = -1;
				// Only column 0 of the selection is read, and only its first selected option is
				// named. At least one option must be selected there for the label lookup to find
				// an answer.
				boolean[] answers = groups.getSelection(groupQuestion, 0);
				for (int i = 0; i < answers.length; ++i) {
					if (answers[i]) {
						answer = i;
						break;
					}
				}
				builder.append(StyleTags
						.formatAnswer(groupQuestion.getAnswerLabels().get(answer)));
				builder.append("\"</em>");
				if (questions.hasNext()) {
					builder.append(", ");
				}
			}
			builder.append(" geantwortet hat, dessen Antwort war bei <em>\"");
			builder.append(Stuff.abbreviate(mainQuestion.getText(), 200));
			if (!groupChapterTitle.isEmpty()) {
				builder.append("\"</em> aus \"<em>");
				builder.append(groupChapterTitle);
			}

			builder.append("\"</em> deutlich ");
			builder.append(OneGroupFinding.describeDirection(mainQuestion, higher));
			builder.append(" als die der anderen.");
		}
		return builder.toString();
	}

	@Override
	public void accept(final ReportWindow findings) {
		findings.showFilter(question);
	}

	@Override
	public JComponent createComponent(final ItemCatalog questionnaire) {
		// Always the table view, regardless of the question type, combined with the stored group
		// definition.
		return buildPanel(question, TableViewFactory.getInstance(),
				questionnaire, group);
	}

	/**
	 * The color words "blau" and "grau" are fixed text while the span colors come from the keys
	 * histogram.first.fork and histogram.rest.fork, so both must change together.
	 */
	@Override
	public String getDescription() {
		StringBuffer buffer = new StringBuffer();

		/** Farbe für erste Säule. */
		String barColorGroup = Stuff.toHtmlColor(Theme.getColor("histogram.first.fork"));

		/** Farbe für die übrigen Fragebögen. */
		String barColorRest = Stuff.toHtmlColor(Theme.getColor("histogram.rest.fork"));
		buffer.append("Zusätzlich zu den Antworthäufigkeiten für die Filtergruppe (siehe links) sehen Sie unten für die zweite Frage");
		buffer.append("<ul><li>in <span style='color:");
		buffer.append(barColorGroup);
		buffer.append(
				"'>blau</span> für die <em>Filtergruppe</em>: die <a href='median'>mittlere Antworttendenz</a> und die <a href='quartilsabstand'>Streuung</a> der Antworten (falls der Fragetyp dies zulässt)</li>");

		buffer.append("<li>in <span style='color:");
		buffer.append(barColorRest);
		buffer.append(
				"'>grau</span> für die <em>restlichen Fragebögen</em>: die mittlere Antworttendenz und die Streuung</li>");

		buffer.append(
				"<li>ob die <a href='"+Comparability.getLink()+"'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='signifikanzniveau'>statistisch auffällig</a> ist</li></ul>");
		return buffer.toString();
	}

	@Override
	public String getHeading() {
		return "Filtern";
	}

	@Override
	public Icon getIcon() {
		return IconLoader.load("dd_stapelhistogramm");
	}

}
