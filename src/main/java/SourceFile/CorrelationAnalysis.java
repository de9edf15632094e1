/*
 * Describes a correlation between the first question of a subset filter and a second question as
 * an analysis that carries the correlation value. Each constructor builds an HTML sentence for the
 * name from both questions' direction words and texts, fixes the title, and keeps the group and
 * the second question. Later, accept uses them for report navigation and createComponent uses them
 * for the detail panel, where the group is handed to the question view.
 */
package SourceFile;

import de.talvano.common.Stuff;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CorrelationAnalysis extends Analysis implements GroupProvider {

    private Question question;

    private SubsetFilter group;

    /**
     * Create a correlation analysis with attached r-value
     *
     * @param group         the subset of different questionnaires being analysed here
     * @param question      question to be correlated
     * @param result        correlation data
     */
    public CorrelationAnalysis(final SubsetFilter group, final Question question, final CorrelationValue result) {
        // This form passes empty group titles, so describeCorrelation adds neither "aus" clause.
        super(describeCorrelation(group, question, result, "", ""), result.getValue());
        this.group = group;
        this.question = question;
        // Called on super because this class's setTitle discards its argument, so the title stays
        // fixed after construction.
        super.setTitle("Zusammenhang");
    }

    /**
     * Create a correlation analysis with attached r-value
     *
     * @param group         the subset of different questionnaires being analysed here
     * @param question      question to be correlated
     * @param result        correlation data
     * @param groupTitle1   For question 1, the group title, empty if none
     * @param groupTitle2   For question 2, the group title, empty if none
     */
    public CorrelationAnalysis(final SubsetFilter group, final Question question, final CorrelationValue result,
            final String groupTitle1, final String groupTitle2) {
        super(describeCorrelation(group, question, result, groupTitle1, groupTitle2), result.getValue());
        this.group = group;
        this.question = question;
        super.setTitle("Zusammenhang");
    }

    @Override
    public SubsetFilter getGroup() {
        return group;
    }

    /**
     * Builds a "the higher ..., the ... on average" sentence. The first question always gets its
     * upward direction word. The second question's word follows the sign of the value: 0.4 gives
     * the upward word, while -0.3 or exactly 0.0 gives the downward one. The group must yield at
     * least one question.
     */
    private static String describeCorrelation(final SubsetFilter group, final Question question,
            final CorrelationValue result, final String groupTitle1,
            final String groupTitle2) {
        final StringBuilder sb = new StringBuilder();
        final Question firstQuestion = group.questionIterator().next();
        sb.append("Je ");
        sb.append(describeDirection(firstQuestion, true));
        sb.append(" die ");
        // Questions with an optimum are rated, so they get the rating noun; questions with an
        // undefined optimum get the plain answer noun.
        sb.append(firstQuestion.getOptimumType() == OptimumType.OPTIMUM_UNDEFINED ? "Antwort" : "Bewertung");
        sb.append(" bei <em>\"");
        sb.append(Stuff.abbreviate(firstQuestion.getText(), 200));
        // A non-empty group title adds an "aus" clause naming the group the question comes from.
        if (!groupTitle1.isEmpty()) {
            sb.append("\"</em> aus \"<em>");
            sb.append(groupTitle1);
        }
        sb.append("\"</em>, desto ");
        sb.append(describeDirection(question, result.getValue() > 0.0));
        sb.append(" ist im Mittel die ");
        sb.append(question.getOptimumType() == OptimumType.OPTIMUM_UNDEFINED ? "Antwort" : "Bewertung");
        sb.append(" bei <em>\"");
        sb.append(Stuff.abbreviate(question.getText(), 200));
        if (!groupTitle2.isEmpty()) {
            sb.append("\"</em> aus \"<em>");
            sb.append(groupTitle2);
        }
        sb.append("\"</em>.");
        return sb.toString();
    }

    /**
     * Discards the argument, so callers cannot replace the title set in the constructors.
     */
    @Override
    public void setTitle(final String title) {
    }

    @Override
    public String getDescription() {
        final StringBuilder sb = new StringBuilder("Die erste Frage (siehe links; im Diagramm horizontal aufgetragen) wird mit der zweiten Frage in Beziehung gesetzt. Es wird angezeigt");
        sb.append("<ul>" +
                "<li>ein <a href='streudiagramm'>Streudiagramm</a> - jeder Punkt entspricht einem Fragebogen</li>" +
                "<li>wie <a href='korrelationskoeffizient'>stark</a> die beiden Fragen in einer <em>\"je mehr, desto mehr/weniger\"</em>" +
                "-<a href='");
        sb.append(Glossary.getRelationHref());
        sb.append("'>Beziehung</a> stehen</li>" +
                "</ul>");
        sb.append("Es werden nur diejenigen Fragebögen berücksichtigt, auf denen beide Fragen beantwortet wurden.");
        return sb.toString();
    }

    @Override
    public void accept(final ReportWindow report) {
        report.showCorrelations(question);
    }

    @Override
    public JComponent createComponent(final ItemCatalog catalog) {
        // Passing the group lets a question view that is a GroupListener load the subset's data
        // before it is added to the panel.
        return buildPanel(question, DivergenceQuestionType.getInstance(), catalog, group);
    }

    @Override
    public String getHeading() {
        return "Korrelationen";
    }

    @Override
    public Icon getIcon() {
        return IconLoader.load("dd_streudiagramm");
    }

}
