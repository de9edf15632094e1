/*
 * Per-question view that draws the answer chart, a significance icon and a divergence arrow. The
 * arrow compares the first answer's share in the subset with its share in the whole data. The view
 * listens to a SubsetFilter: whenever another question changes, it picks a renderer by column
 * spec, applies the subset to stats and recomputes significance through the AnswerFilter. Each new
 * value is reported to valueCollector, and the old one is taken back first. onDataChanged builds
 * the components and subscribes; TableContentPanel paints through paintContent.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SignificanceTableView extends DetailedQuestionView implements GroupListener, StyleAware {
    private static final Logger logger = Logger.getLogger(SignificanceTableView.class.getName());

    /**
     * Shown when significance cannot be computed.
     */
    private static final ImageIcon notComparableIcon = IconLoader.load("dd_sig_unvergleichbar");
    private JLabel valueLabel;
    /**
     * Starts as a placeholder so the heading label has an icon before any computation.
     */
    private CellSignificance result;
    private BaseTableRenderer tableRenderer = new BarChartRenderer(Theme.getPalette(), getChartFonts());
    /**
     * -1 means no value is currently counted in valueCollector. Every update decrements the old
     * value before incrementing the new one.
     */
    private double significance = -1;
    private boolean detailed;
    private boolean twoGroups;

    /**
     * Null at first, so the first update always picks a renderer.
     */
    private ColumnSpec groupMode;
    private SubsetMode columnLayout = SubsetMode.ONE_COLUMN;
    private Divergence divergence = Divergence.NULL;
    private JLabel divergenceLabel;
    // level may only be LOW or HIGH here:
    private DivergenceData level;

    public SignificanceTableView(Question question, AnswerFilter settings, int minWidth) {
        super(question, settings, 300, minWidth);

        stats = StatsRenderData.create(settings, question, question.getAnswers());
        result = new CellSignificance(-42, false);

        divergenceLabel = new JLabel();
    }

    @Override
    protected JComponent createMainPanel() {
        JPanel contentPanel = new TableContentPanel(this);
        contentPanel.setOpaque(false);
        return contentPanel;
    }

    @Override
    protected JComponent createHeadingComponent() {
        valueLabel = new JLabel(result.getIcon(), SwingConstants.CENTER);
        valueLabel.setToolTipText(result.toString());
        return valueLabel;
    }

    @Override
    protected JComponent createDivergenceComponent() {
        // The divergence label always uses LOW, and updateDivergence reuses this level.
        level = DivergenceData.LOW;
        divergenceLabel.setIcon(divergence.iconFor(level));
        divergenceLabel.setToolTipText(divergence.getDescription());
        return divergenceLabel;
    }

    @Override
    public void updateVisibility(boolean[] visFlags) {
        // The flag is chosen by the result's comparability index. Hidden questions stay invisible
        // whatever the flags say.
        setVisible(!question.isHidden() && visFlags[Comparability.indexOf(result.getComparability())]);
    }

    @Override
    protected double getCountedValue() {
        return significance;
    }

    @Override
    public void paintDivergence(Graphics2D g2d, DivergenceData level) {
        Icon icon = null;
        Rectangle iconBounds = null;

        // leere Div.-Anzeige
        Rectangle arrowBounds = null;

        // A level with zero width draws no icons.
        if (getLevelBounds(level).width != 0) {
            // Divergenz-Pfeil
            icon = divergence.iconFor(level);

            // Anzeige für Signifikanz-Box
            Icon sigIcon = result.iconFor(level);
            if (sigIcon != null) {
                int w = sigIcon.getIconWidth();
                int h = sigIcon.getIconHeight();
                // The icon is scaled to 70% and centred over the NONE icon. For example, a 40x20
                // icon becomes 28x14, and with a 36-wide NONE icon x = (36-28)/2 = 4. The arrow
                // starts 4 px below it.
                float s = 0.7f;
                iconBounds = new Rectangle();
                iconBounds.height = (int) (s * h);
                iconBounds.width = (int) (s * w);

                Icon noneIcon = Divergence.NONE.iconFor(level);
                if (noneIcon == null) {
                    // The NONE icon's width is the reference for both rectangles, so it must
                    // exist.
                    throw new IllegalStateException("Couldn't find icon for Divergence.NONE");
                }
                iconBounds.x = (noneIcon.getIconWidth() - iconBounds.width) / 2;
                arrowBounds = new Rectangle(0, iconBounds.height + 4, noneIcon.getIconWidth(), noneIcon.getIconHeight());
            }
        }

        paintAt(g2d, iconBounds, valueLabel);
        // zeichne Divergenz-Pfeil nur, wenn vorhanden/durchgef.
        if (icon != null) {
            paintAt(g2d, arrowBounds, new JLabel(icon));
        }
    }

    @Override
    public void paintChart(Graphics2D g2d, Dimension size) {

        ChartData subsetChart = null;
        // The subset series is passed only in detailed style or in two-group mode.
        if (detailed || twoGroups) {
            subsetChart = stats.getSubsetView();
        }

        tableRenderer.setOption(ChartOption.DETAIL_VISUALIZE_ANSWERS, !stats.isSortable());
        tableRenderer.render(g2d, size, stats, subsetChart, null, null, null, null);
    }

    @Override
    public Dimension getSize(DivergenceData level) {
        return CellSignificance.getSize(level);
    }

    @Override
    public void paintContent(Graphics2D g2d) {
        paintChart(g2d, getContentSize());
    }

    @Override
    public void onQuestionUpdated(SubsetFilter subsetFilter, Question question) {
        // Reacts only when this view's own question is neither in the filter nor the one that
        // changed.
        if (!subsetFilter.containsQuestion(getQuestion()) && !getQuestion().equals(question)) {

            // check new group mode
            if (subsetFilter.getColumnSpec() != groupMode) {
                groupMode = subsetFilter.getColumnSpec();
                twoGroups = false;
                if (groupMode == ColumnSpec.TWO_GROUPS) {
                    twoGroups = true;
                    tableRenderer = new TwoGroupRenderer(Theme.getTwoGroupPalette(), getChartFonts());
                } else if (groupMode == ColumnSpec.ONE_GROUP) {
                    tableRenderer = new OneGroupRenderer(Theme.getGroupPalette(), getChartFonts());
                } else {
                    tableRenderer = new BarChartRenderer(Theme.getPalette(), getChartFonts());
                }
            }
            // ONE_GROUP gives one column; every other mode gives two.
            columnLayout = groupMode == ColumnSpec.ONE_GROUP ? SubsetMode.ONE_COLUMN : SubsetMode.TWO_COLUMNS;

            applyFilter(subsetFilter);

            invalidate();
            repaint();
        }
    }

    private void applyFilter(SubsetFilter subsetFilter) {
        if (subsetFilter == null) {
            logger.log(Level.SEVERE, "QuestionDataFilterer called with filter == null");
            return;
        }

        stats.applySubset(subsetFilter);
        // Each step has its own try, so a failed table update still lets significance update.
        // Errors are logged, not rethrown.
        try {
            updateTableComponent();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "updateTableComponent() failed with exception", e);
        }
        try {
            updateSignificance(subsetFilter);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "updateSignificance() failed with exception", e);
        }
    }

    protected void updateSignificance(SubsetFilter subsetFilter) {
        try {
            result = getAnswerFilter().calculateSignificance(getQuestion(), subsetFilter);

            valueLabel.setIcon(result.getIcon());
            valueLabel.setToolTipText(result.toString());

            // Takes the previously counted value back so the collector counts this view only once.
            if (significance != -1 && valueCollector != null) {
                valueCollector.decrement(significance);
            }

            // A null result counts as NOT_COMPARABLE.
            significance = result != null ? result.getValue() : Comparability.NOT_COMPARABLE.getValue();
            if (valueCollector != null) {
                valueCollector.increment(significance);
            }

            updateDivergence();
        } catch (SignificanceUnavailableException e) {
            valueLabel.setIcon(notComparableIcon);
            valueLabel.setToolTipText("Signifikanz kann nicht berechnet werden");

            if (significance != -1 && valueCollector != null) {
                valueCollector.decrement(significance);
            }

            // The same bookkeeping as above, with -42 counted in place of a value.
            significance = -42;

            if (valueCollector != null) {
                valueCollector.increment(significance);
            }

        } catch (WrongFilterException e) {
            // Only logged; the icon, the tooltip and the counted value stay as they were.
            logger.log(Level.SEVERE, "trying to compute significance with wrong filter", e);
        }
    }

    private void updateDivergence() {
        ChartData s = stats.getSubsetView();
        // Without a subset view, divergence and label keep their old state.
        if (s != null) {
            // Both shares divide by the overall total. For example, 30/120 = 0.25 and 12/120 = 0.1
            // give RIGHT.
            double refRate = stats.getCounts().get(0) / (double) stats.getTotal();
            double subRate = s.getCounts().get(0) / (double) stats.getTotal();

            DecimalFormat df = new DecimalFormat("#0.0#");

            // NULL when the setting is off, the question is not binary, or both shares are zero.
            if (!AppConfig.getBoolean("ddShowDivergence") || !stats.isBinary() || (refRate == 0.0d && subRate == 0.0d)) {
                divergence = Divergence.NULL;
            } else {
                // True wenn die Werte auf höchstens 2 Nachkommastellen gerundet gleich sind
                if (df.format(refRate).equals(df.format(subRate))) {
                    divergence = Divergence.NONE;
                } else if (refRate < subRate) {
                    divergence = Divergence.LEFT;
                } else {
                    divergence = Divergence.RIGHT;
                }
            }
            divergenceLabel.setIcon(divergence.iconFor(level));
            divergenceLabel.setToolTipText(divergence.getDescription());
        }
    }

    @Override
    public void onDataChanged(SubsetFilter filter) {
        // Builds valueLabel, which the replayed updates below write to.
        getComponent(); // builds the labels and the table, if not yet done
        // ensure populated
        Iterator<Question> qs = filter.questionIterator();
        while (qs.hasNext()) {
            onQuestionAdded(filter, qs.next());
        }

        // connect listener
        filter.addListener(this);

        // Set after the replay, so it overrides whatever the updates left.
        twoGroups = filter.getColumnSpec() == ColumnSpec.TWO_GROUPS;
    }

    @Override
    public void onQuestionAdded(SubsetFilter subsetFilter, Question question) {
        // Compares by identity. The view's own question only gives back its counted value.
        if (question == getQuestion()) {
            // the view is hidden while its question is a filter question: it leaves the bar
            if (significance != -1 && valueCollector != null) {
                valueCollector.decrement(significance);
            }
            significance = -1;
            return;
        }
        onQuestionUpdated(subsetFilter, question);
    }

    @Override
    public void onQuestionRemoved(SubsetFilter subsetFilter, Question question) {
        // A removal is handled like any other update.
        onQuestionUpdated(subsetFilter, question);
    }

    @Override
    public void onValidChanged(SubsetFilter filter, boolean validNow) {
    }

    @Override
    public void applyStyle(StyleSettings settings) {
        // detailed decides whether paintChart passes the subset series.
        detailed = settings.isDetailed();
        tableRenderer.setOption(ChartOption.HISTO_PRINT_N, settings.isPrintN());
        tableRenderer.setOption(ChartOption.HISTO_PRINT_NZ, settings.isPrintNz());
        tableRenderer.setOption(ChartOption.HISTO_PRINT_PERCENT_PER_ANSWER, settings.isPrintPercentPerAnswer());

        stats.setAlternateStats(settings.isAlternateStats());

        updateDivergence();

        validate();
        repaint();
    }

    @Override
    public boolean accepts(String option) {
        // Accepts every option.
        return true;
    }

    @Override
    public SubsetMode getColumnLayout() {
        return columnLayout;
    }

    @Override
    public StatsRenderData getStats() {
        return stats;
    }
}
