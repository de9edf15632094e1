package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Bietet Findings mit den für einen Vergleich relevanten Informationen an.
 *
 *
 */
public class TwoGroupComparisonFinding extends Analysis
		implements GroupProvider {

	/** Hauptfrage, die betrachtet wird. */
	private Question question;

	/** Gruppendefinition für die zwei verglichenen Gruppen. */
	private SubsetFilter group;

	/**
	 * Ansicht, mit der die Frage dargestellt wird.
	 */
	private QuestionViewFactory viewFactory = TableViewFactory.getInstance();

	/**
	 * Erzeugt einen neuen Bericht über eine nachgewiesene Auffälligkeit.
	 *
	 * @param mainQuestion
	 *           Frage, bezüglich der die Auffälligkeit auftritt.
	 * @param groups
	 *           Die Gruppendefinition, deren erste Frage die beiden Gruppen
	 *           bildet.
	 * @param significance
	 *           Gewichtigkeit des Berichts.
	 */
	public TwoGroupComparisonFinding(final Question mainQuestion,
			final SubsetFilter groups, final CellSignificance significance) {
		// Empty chapter titles make buildDescription leave out both "aus" parts.
		super(buildDescription(mainQuestion, groups, "", ""),
				significance.getWeight());
		question = mainQuestion;
		this.group = groups;
		setTitle("Auffälliger Unterschied");
	}

	/**
	 * Erzeugt einen neuen Bericht über eine nachgewiesene Auffälligkeit.
	 *
	 * @param mainQuestion
	 *           Frage, bezüglich der die Auffälligkeit auftritt.
	 * @param groups
	 *           Die Gruppendefinition, deren erste Frage die beiden Gruppen
	 *           bildet.
	 * @param significance
	 *           Gewichtigkeit des Berichts.
	 * @param chapterTitle
	 *           Überschrift des Kapitels, in dem die thematisierte Frage
	 *           liegt.
	 * @param groupChapterTitle
	 *           Überschrift des Kapitels, in dem die gruppenbildende Frage
	 *           liegt.
	 */
	public TwoGroupComparisonFinding(final Question mainQuestion,
			final SubsetFilter groups, final CellSignificance significance,
			final String chapterTitle, final String groupChapterTitle) {
		super(
				buildDescription(mainQuestion, groups, chapterTitle,
						groupChapterTitle),
				significance.getWeight());
		question = mainQuestion;
		this.group = groups;
		setTitle("Auffälliger Unterschied");
	}

	/**
	 * The first question returned by the group definition is taken as the group-forming question,
	 * so groups must contain at least one question. Chapter titles must not be null; an empty one
	 * is simply omitted.
	 */
	private static String buildDescription(final Question mainQuestion,
			final SubsetFilter groups, final String chapterTitle,
			final String groupChapterTitle) {
		Question groupQuestion = groups.questionIterator().next();
		StringBuilder builder = new StringBuilder();
		builder.append("Das Antwortverhalten bei \"<em>");
		// Both question texts pass through Stuff.abbreviate with a limit of 200 before going into
		// the HTML.
		builder.append(Stuff.abbreviate(mainQuestion.getText(), 200));
		if (!chapterTitle.isEmpty()) {
			builder.append("</em>\"  aus \"<em>");
			builder.append(chapterTitle);
		}
		builder.append(
				"</em>\" unterscheidet sich deutlich je nachdem, ob die Antwort bei \"<em>");
		builder.append(Stuff.abbreviate(groupQuestion.getText(), 200));

		if (!groupChapterTitle.isEmpty()) {
			builder.append("</em>\"  aus \"<em>");
			builder.append(groupChapterTitle);
		}
		builder.append("</em>\" über- oder unterdurchschnittlich ");
		// The group question decides the wording: without a defined optimum its answers are called
		// "hoch", otherwise "gut".
		builder.append((groupQuestion.getOptimumType() == OptimumType.OPTIMUM_UNDEFINED
				? "hoch" : "gut"));
		builder.append(" ist.");
		return builder.toString();
	}

	@Override
	public void accept(final ReportWindow findings) {
		findings.showFilter(question);
	}

	@Override
	public JComponent createComponent(final ItemCatalog questionnaire) {
		// The fixed table view is combined with the stored group definition.
		return buildPanel(question, viewFactory, questionnaire, group);
	}

	@Override
	public SubsetFilter getGroup() {
		return group;
	}

	/**
	 * The color words "blau" and "orange" are fixed text while the span colors come from the
	 * message keys, so changing one requires changing the other.
	 */
	@Override
	public String getDescription() {
		
		
		/** Farbe für erste Säule. */
		String barColorFirstGroup = Stuff.toHtmlColor(Theme.getColor("histogram.first.fork"));

		/** Farbe für zweite Säule. */
		String barColorSecondGroup = Stuff.toHtmlColor(Theme.getColor("histogram.second.fork"));
		
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Zusätzlich zu den Antworthäufigkeiten für die beiden links festgelegten Gruppen der ersten Frage sehen Sie unten für die zweite Frage");
		buffer.append("<ul><li>für die beiden Gruppen (in <span style='color:");
		buffer.append(barColorFirstGroup);
		buffer.append("'>blau</span> bzw. <span style='color:");
		buffer.append(barColorSecondGroup);
		buffer.append("'>orange</span>): die <a href='median'>mittlere Antworttendenz</a> und die <a href='quartilsabstand'>Streuung</a> der Antworten</li>");

		buffer.append("<li>ob die <a href='"+Comparability.getLink()+"'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='signifikanzniveau'>statistisch auffällig</a> ist</li></ul>");
		return buffer.toString();
	}

	@Override
	public String getHeading() {
		return "2 Gruppen im Vergleich";
	}

	@Override
	public Icon getIcon() {
		return IconLoader.load("dd_nebeneinanderhistogramm");
	}


}
