package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Generic analysis for groups of surveys, which can be shown in views.
 */
public abstract class Analysis {

    private String name;

    private double value;

    /**
     * Default title, kept until setTitle replaces it.
     */
    private String title = "Auffällige Abweichung";

    private String description;

    /**
     * Create an analysis with attached value
     *
     * @param name  name of the analysis, will be used as description
     * @param value value of the analysis, e.g. a correlation coefficient
     */
    protected Analysis(final String name, final double value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Create an analysis without attached value
     *
     * @param name name of the analysis, will be used as description
     */
    protected Analysis(final String name) {
        // A value of -1.0 marks an analysis with no attached value, so getValue returns -1.0 for
        // these.
        this(name, -1.0);
    }

    public double getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Helper method to describe the direction of a movement along the scale of a question.
     * Questions with an optimum are described as better or worse, increasing ones as higher
     * or lower, temporal ones as later or earlier. A generic term such as "more right" is
     * used if the question itself does not allow for such interpretation.
     *
     * @param q      The question in question which decides what an "up" or "down"
     *               refers to
     * @param higher Is the movement "up" or "down"?
     *
     * @return word, which describes the movement
     */
    public static String describeDirection(final Question q, final boolean higher) {
        final String upwards = "höher";
        final String downwards = "niedriger";
        final String outward = "weiter rechts";
        final String inward = "weiter links";
        final String positive = "besser";
        final String negative = "schlechter";
        final String later = "später";
        final String earlier = "früher";
        // The optimum is checked first, so a question with an optimum is always described as
        // better or worse, even if it is also increasing or temporal.
        if (q.getOptimumType() == OptimumType.OPTIMUM_LEFT) {
            return higher ? negative : positive;
        }
        if (q.getOptimumType() == OptimumType.OPTIMUM_RIGHT) {
            return higher ? positive : negative;
        }
        if (q.isNumeric()) {
            return higher ? upwards : downwards;
        }
        if (q.isDate()) {
            return higher ? later : earlier;
        }
        return higher ? outward : inward;
    }

    /**
     * Sets the title field (optional)
     *
     * @param title new title of the analysis
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * @return Title of the analysis
     * @see Analysis
     */
    public String getTitle() {
        return title;
    }

    /**
     * Lets the given report window show what this analysis refers to
     *
     * @param report the ReportWindow showing the report
     */
    public abstract void accept(ReportWindow report);

    /**
     * Creates a component which reflects the analysis in detail
     *
     * @param catalog provides items which might be relevant to the question views shown
     * @return component summarizing the analysis
     */
    public abstract JComponent createComponent(ItemCatalog catalog);

    protected JComponent buildPanel(final Question q, final QuestionViewFactory factory, final ItemCatalog catalog, final SubsetFilter group) {
        final JPanel p = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER puts each component on its own row spanning the full width, so the entry views
        // stack above the question view.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        // One row for each catalog entry of the question, added before the question view so the
        // question view always comes last.
        for (Heading e : catalog.getPrecedingHeadings(q)) {
            final QuestionView v = factory.createEntryView(e, catalog);
            p.add(v.getComponent(), gbc);
        }
        final QuestionView qv = factory.createQuestionView(q, catalog);
        // The group is passed only when it is non-null and the view listens for it; otherwise the
        // view is shown without subset data. This happens before the view is added to the panel.
        if (group != null && qv instanceof GroupListener) {
            ((GroupListener) qv).onDataChanged(group);
        }
        p.add(qv.getComponent(), gbc);
        // Non-opaque so the background of the containing report shows through.
        p.setOpaque(false);
        return p;
    }

    /**
     * @return A textual description of the generated Analysis. May contain some HTML
     */
    public String getDescription() {
        return description;
    }

    /**
     * Package-private, so only classes in this package can change the description.
     */
    void setDescription(final String description) {
        this.description = description;
    }

    /**
     * The heading which categorizes the analysis into a group of analyses
     *
     * @return heading of the analysis
     */
    public String getHeading() {
        // Default heading; subclasses override it to group their analyses under another heading.
        return "Im Vergleich";
    }

    /**
     * @return Icon in report
     */
    public Icon getIcon() {
        return IconLoader.load("dd_histogramm");
    }

    /**
     * Prepares an action listener which hands this analysis to the report window
     *
     * @param report the ReportWindow showing the report
     * @return an action listener
     */
    public ActionListener createActionListener(final ReportWindow report) {
        return new ActionHandler(this, report);
    }

    public String getActionLabel() {
        return "anzeigen";
    }

}
