/*
 * Draws one question as a bar chart, headed by an icon for its significance. The constructor
 * builds the stats from the answer filter and wraps them, with the question, in a
 * ChartDataAdapter; paintChart hands both to the bar renderer. applyStyle copies style settings
 * into the renderer's options and the stats before repainting. Visibility follows the question's
 * hidden flag and the flag for its significance's comparability.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChartQuestionView extends DetailedQuestionView implements StyleAware {
    private static final CellSignificance notComparableStyle = CellSignificance.forComparability(Comparability.NOT_COMPARABLE);
    private final BaseTableRenderer chartPainter = new BarChartRenderer(Theme.getPalette(), getChartFonts());
    private final ChartData chartData;

    public ChartQuestionView(Question q, AnswerFilter filter) {
        super(q, filter, 300, 400);
        List<String> labels = q.getAnswerLabels();
        // With showAllAnswers on and fewer than 100 answer labels, the full answer list replaces
        // the labels; at 100 or more the labels are kept.
        if (showAllAnswers() && labels.size() < 100) {
            labels = q.getAnswers();
        }
        stats = StatsRenderData.create(filter, q, labels);
        chartData = new ChartDataAdapter(this, q);
    }

    @Override
    protected JComponent createMainPanel() {
        JPanel chart = new ChartCanvas(this);
        chart.setOpaque(false);
        return chart;
    }

    @Override
    protected JComponent createHeadingComponent() {
        JLabel label = new JLabel("");
        CellSignificance significance = getSignificance();
        label.setIcon(significance.getIcon());
        label.setToolTipText(significance.toString());
        return label;
    }

    private CellSignificance getSignificance() {
        return getQuestion().getSignificance();
    }

    @Override
    public void updateVisibility(boolean[] visibilities) {
        // Hidden when the question is hidden or when the flag at its comparability's index is
        // false; visibilities must cover that index.
        setVisible(!(question.isHidden()
                || !visibilities[Comparability.indexOf(getSignificance().getComparability())]));
    }

    @Override
    public void paintChart(Graphics2D graphics2D, Dimension size) {
        // Answers are visualized in detail only when the stats cannot be sorted.
        chartPainter.setOption(ChartOption.DETAIL_VISUALIZE_ANSWERS, !stats.isSortable());
        chartPainter.render(graphics2D, size, stats, chartData, null, null, null, null);
    }

    @Override
    public void paintDivergence(Graphics2D graphics2D, DivergenceData item) {
        Rectangle bounds = null;
        CellSignificance significance = getSignificance();
        Icon icon = significance.iconFor(item);
        if (icon != null) {
            // The icon is shrunk to 70 percent and centred in the slot width of the NONE icon,
            // e.g. a 20-pixel icon in a 24-pixel slot gives width 14 and x = (24 - 14) / 2 = 5.
            int width = icon.getIconWidth(), height = icon.getIconHeight();
            bounds = new Rectangle();
            bounds.height = (int) (0.7f * height);
            bounds.width = (int) (0.7f * width);
            Icon noneIcon = Divergence.NONE.iconFor(item);
            if (noneIcon == null) {
                throw new IllegalStateException("Couldn't find icon for Divergence.NONE");
            }
            int slotWidth = noneIcon.getIconWidth();
            bounds.x = (slotWidth - bounds.width) / 2;
        }

        // When the significance has no icon for this item, bounds stays null and the label carries
        // no icon.
        paintAt(graphics2D, bounds, new JLabel(significance.iconFor(item)));
    }

    @Override
    protected double getCountedValue() {
        return getSignificance().getValue();
    }

    @Override
    public void applyStyle(StyleSettings settings) {
        chartPainter.setOption(ChartOption.DRAW_SECONDARY_FORK, settings.isDrawSecondaryFork());
        chartPainter.setOption(ChartOption.HISTO_PRINT_N, settings.isPrintN());
        chartPainter.setOption(ChartOption.HISTO_PRINT_SMALL_N, settings.isPrintN());
        chartPainter.setOption(ChartOption.HISTO_PRINT_NZ, settings.isPrintNz());
        chartPainter.setOption(ChartOption.HISTO_PRINT_PERCENT_PER_ANSWER, settings.isPrintPercentPerAnswer());
        // Options and stats change what is drawn, so the view is validated and repainted right
        // away.
        stats.setAlternateStats(settings.isAlternateStats());
        validate();
        repaint();
    }

    @Override
    public boolean accepts(String id) {
        return true; //don't care
    }

    @Override
    public Dimension getSize(DivergenceData data) {
        return CellSignificance.getSize(data);
    }
}
