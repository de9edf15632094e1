/*
 * Draws a vertical bar chart of one data set's answer counts and, above it, fork marks that sum up
 * the distribution. render stacks strips from the top (optional totals header, one strip per fork,
 * room for small per-bar labels) and puts the plot below them. Bar lengths come from
 * computeBarValue, measured against a reference bar; it reads the size that render stores in
 * currentSize. The protected hooks drawsBarsOf, isStacked, drawsSecondFork, describeTotals and
 * describeN can be overridden to draw a second set of bars or change the header; here the second
 * data set only gives a fork.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart of answer counts: one bar per answer, the answers along the x axis, and above the bars
 * the forks of the statistics: median and quartiles (or mean and standard deviation) of the first
 * data set, and the second data set's values for comparison.
 */
public class BarChartRenderer extends BaseTableRenderer {

    /** Height of the strip of one fork. */
    private static final int FORK_HEIGHT = 10;
    /**
     * Pixel spacing between the fork strips, between the plot bottom and the axis labels, and
     * below the axis text.
     */
    private static final int GAP = 3;

    /**
     * Passed unchanged to every drawBar call; render itself always lays bars out vertically.
     */
    private final AxisOrientation orientation = AxisOrientation.VERTICAL;
    /**
     * Set by render before any bar is measured; before the first render it is 0x0, so
     * computeBarValue then returns 0.
     */
    private Dimension currentSize = new Dimension();

    public BarChartRenderer(RenderContext context, FontSet fontSet) {
        super(context, fontSet);
    }

    /**
     * Returns -lineHeight when there are no counts (only "Keine Daten" is drawn), otherwise
     * size.height; c to f are not read.
     */
    @Override
    public int render(Graphics2D g, Dimension size, ChartData a, ChartData b, ChartData c, ChartData d, ChartData e, ChartData f) {
        // Color and font are restored in the finally block, also on the early return.
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font font = createFont(Font.PLAIN, fontSet);
        Font smallFont = font.deriveFont(font.getSize2D() * 0.85f);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        try {
            List<Integer> counts = a == null ? null : a.getCounts();
            if (counts == null || counts.isEmpty()) {
                g.setColor(context.getColor(ChartOption.TEXT_COLOR));
                drawText("Keine Daten", 4, fm.getAscent(), g, fm);
                // The negative line height marks the empty case to the caller.
                return -lineHeight;
            }
            // Must come before the bar loop, because computeBarValue takes its available height
            // from currentSize.
            currentSize = size;
            boolean secondBars = drawsBarsOf(b);
            // No first fork for data that is not count-based or has no records, as a median of
            // zero answers means nothing.
            double[] firstFork = a.isCountBased() && a.getTotal() > 0 ? forkOf(a.getStatistics()) : null;
            double[] secondFork = b != null && drawsSecondFork() ? secondForkOf(a, b) : null;

            // header line with the numbers of records
            String header = describeTotals(a, secondBars ? b : null);
            int top = 0;
            if (header != null) {
                g.setColor(context.getColor(ChartOption.TEXT_COLOR));
                drawText(header, Math.max(0, size.width - fm.stringWidth(header) - 2), fm.getAscent(), g, fm);
                top += lineHeight;
            }
            // Remember where the fork strips start; top then grows by 13 pixels (FORK_HEIGHT +
            // GAP) per fork that will be drawn.
            int forkTop = top;
            if (firstFork != null) {
                top += FORK_HEIGHT + GAP;
            }
            if (secondFork != null) {
                top += FORK_HEIGHT + GAP;
            }
            boolean extraLabels = getOption(ChartOption.HISTO_PRINT_PERCENT_PER_ANSWER) || getOption(ChartOption.HISTO_PRINT_SMALL_N);
            g.setFont(smallFont);
            int smallHeight = g.getFontMetrics().getHeight();
            g.setFont(font);
            if (extraLabels) {
                top += smallHeight;
            }
            // Room below the plot for one line of axis labels.
            int bottom = lineHeight + GAP;
            Paddings paddings = new Paddings(top, 2, bottom, 2);
            Rectangle plot = paddings.inside(size);

            int n = counts.size();
            // Two bars share a slot only when second bars are drawn side by side; stacked bars
            // share one width.
            int series = secondBars && !isStacked() ? 2 : 1;
            double slot = plot.width / (double) n;
            // Wide slots leave 20% free: plot width 400, 5 answers, 2 series gives slot 80 and
            // bars floor(80*0.8/2) = 32 pixels; slots under 4 pixels use ceil(slot/series), at
            // least 1.
            int barWidth = slot >= 4 ? (int) Math.max(1, Math.floor(slot * 0.8 / series)) : (int) Math.max(1, Math.ceil(slot / series));

            // the data whose bar fills the plot height
            ChartData reference = a;
            // The reference bar fills the plot height: for stacked bars it is the summed counts,
            // otherwise whichever data set has the larger value at its own bar index.
            List<Integer> second = secondBars ? b.getCounts() : null;
            if (secondBars && isStacked()) {
                reference = new SumData(a, b);
            } else if (secondBars && valueAt(second, b.getBarIndex()) > valueAt(counts, a.getBarIndex())) {
                reference = b;
            }
            // getBarIndex is read on the reference itself, so with SumData it is the index that
            // SumData gives.
            int referenceIndex = reference.getBarIndex();
            List<?> labels = a.getLabels();
            int total = a.getTotal();
            int secondTotal = secondBars ? b.getTotal() : 0;

            for (int i = 0; i < n; i++) {
                // Inverted data fills the slots from the right; i still indexes counts and labels.
                int pos = a.isInverted() ? n - 1 - i : i;
                int slotX = plot.x + (int) Math.round(pos * slot);
                // Centres the group of bars in the slot, e.g. (80 - 2*32)/2 = 8 pixels in.
                int barsX = slotX + (int) Math.round((slot - series * barWidth) / 2.0);
                // Labels under single bars only; with two series drawSlotLabels writes them once
                // per slot.
                String label = getOption(ChartOption.DETAIL_VISUALIZE_ANSWERS) && series == 1 && i < labels.size()
                        ? a.formatLabel(String.valueOf(labels.get(i))) : null;
                int stackDelta = 0;
                // isStacked matters only here, since secondBars is false unless drawsBarsOf is
                // overridden.
                if (secondBars) {
                    int value = valueAt(second, i);
                    int length = computeBarValue(paddings, referenceIndex, value, reference);
                    // Stacked: the second bar sits at the bottom of the slot; side by side: right
                    // of the first bar.
                    int x = isStacked() ? barsX : barsX + barWidth;
                    String extra = isStacked() ? null : extraLabel(value, secondTotal);
                    drawBar(g, plot, 1, x, value, barWidth, length, plot.y + plot.height - length, length, i,
                            isStacked() ? label : null, extra, 0, context.getColor(ChartOption.SECOND_BAR_COLOR), a.isInverted(), orientation);
                    // The first bar is then drawn on top of the second, shifted up by its length,
                    // and the label already went under the stack.
                    if (isStacked()) {
                        stackDelta = length;
                        label = null;
                    }
                }
                int value = valueAt(counts, i);
                int length = computeBarValue(paddings, referenceIndex, value, reference);
                // The extra label of the first bar is placed above its own top, which in stacked
                // mode is the top of the stack.
                drawBar(g, plot, 0, barsX, value, barWidth, length, plot.y + plot.height - stackDelta - length, length, i,
                        label, extraLabel(value, total), stackDelta, context.getColor(ChartOption.BAR_COLOR), a.isInverted(), orientation);
            }

            // answer axis
            g.setColor(context.getColor(ChartOption.AXIS_COLOR));
            g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width - 1, plot.y + plot.height);
            // With per-answer labels and one series, drawBar already wrote them; without
            // per-answer labels only the two ends are written.
            if (series > 1 && getOption(ChartOption.DETAIL_VISUALIZE_ANSWERS)) {
                drawSlotLabels(g, a, plot, slot, fm);
            } else if (!getOption(ChartOption.DETAIL_VISUALIZE_ANSWERS)) {
                drawEndLabels(g, a, plot, fm);
            }

            // forks
            List<Integer> indices = a.getIndices();
            // Forks go in the strips reserved above the plot, in the same order their space was
            // added.
            int y = forkTop;
            if (firstFork != null) {
                drawFork(g, firstFork, indices, plot, slot, a.isInverted(), y, context.getColor(ChartOption.PROFILE_PRIMARY_LINE_COLOR));
                y += FORK_HEIGHT + GAP;
            }
            if (secondFork != null) {
                drawFork(g, secondFork, indices, plot, slot, a.isInverted(), y, context.getColor(ChartOption.PROFILE_SECONDARY_LINE_COLOR));
            }
            return size.height;
        } finally {
            g.setColor(oldColor);
            g.setFont(oldFont);
        }
    }

    /** Whether the bars of the second data set are drawn; here b gives only a fork. */
    protected boolean drawsBarsOf(ChartData b) {
        // Returning true also sizes bars against b when b's bar is higher and adds b's total to
        // the header.
        return false;
    }

    /** Whether the bars of the second data set lie under those of the first. */
    protected boolean isStacked() {
        return false;
    }

    /** Whether the fork of the second data set is drawn. */
    protected boolean drawsSecondFork() {
        return getOption(ChartOption.DRAW_SECONDARY_FORK);
    }

    /** The header text with the numbers of records, or null for none. */
    protected String describeTotals(ChartData a, ChartData b) {
        List<String> parts = new ArrayList<>();
        if (getOption(ChartOption.HISTO_PRINT_N)) {
            parts.add(describeN(a, b));
        }
        if (getOption(ChartOption.HISTO_PRINT_NZ)) {
            // Null entries of getNullCounts are skipped; the part appears only if the sum is above
            // zero.
            int none = 0;
            for (Integer count : a.getNullCounts()) {
                if (count != null) {
                    none += count;
                }
            }
            if (none > 0) {
                parts.add("ohne Antwort: " + none);
            }
        }
        // Parts are joined by three spaces; null lets render skip the header line and its height.
        return parts.isEmpty() ? null : String.join("   ", parts);
    }

    /** "n = …" of the first data set and, if given, of the second. */
    protected String describeN(ChartData a, ChartData b) {
        // render passes b here only when b's bars are drawn, so a fork-only b adds no total.
        return b == null ? "n = " + a.getTotal() : "n = " + a.getTotal() + " / " + b.getTotal();
    }

    /**
     * Draws one bar. x, w, y and h give its rectangle, longAxisValue its length; barIndex is the
     * data set (0 the first), axisPos the position of the answer in the data. label goes under the
     * bar, extraLabel above it; stackDelta is the length of the bars beneath.
     */
    protected void drawBar(Graphics2D g, Rectangle graphArea, int barIndex, int x, double barValue, int w, int longAxisValue, int y, int h, int axisPos,
            String label, String extraLabel, int stackDelta, Color barColor, boolean inverted, AxisOrientation axisOrientation) {
        // Zero-length bars are not filled, but their labels are still drawn.
        if (longAxisValue > 0) {
            g.setColor(barColor);
            g.fillRect(x, y, w, h);
        }
        g.setColor(context.getColor(ChartOption.TEXT_COLOR));
        if (label != null) {
            FontMetrics fm = g.getFontMetrics();
            // The label may take up to a quarter more than the bar width, e.g. 40 pixels for a
            // 32-pixel bar.
            String s = fit(label, w + w / 4, fm);
            drawText(s, x + (w - fm.stringWidth(s)) / 2, graphArea.y + graphArea.height + GAP + fm.getAscent(), g, fm);
        }
        if (extraLabel != null) {
            Font font = g.getFont();
            g.setFont(font.deriveFont(font.getSize2D() * 0.85f));
            FontMetrics fm = g.getFontMetrics();
            // Baseline just above the bar's top edge, in a font 85% as large; the previous font is
            // set again afterwards.
            drawText(extraLabel, x + (w - fm.stringWidth(extraLabel)) / 2, y - fm.getDescent() - 1, g, fm);
            g.setFont(font);
        }
    }

    /**
     * Length in pixels of a bar of barValue, measured against the bar at position referenceIndex
     * of reference, which fills the plot.
     */
    protected int computeBarValue(Paddings paddings, int referenceIndex, double barValue, ChartData reference) {
        // Example: height 300, top 60, bottom 20 gives 220 pixels; a bar of 20 against a reference
        // of 50 gets round(0.4*220) = 88.
        int available = currentSize.height - paddings.top - paddings.bottom;
        double referenceValue = valueAt(reference.getCounts(), referenceIndex);
        if (referenceValue <= 0 || available <= 0) {
            return 0;
        }
        // Values above the reference are capped at the full height; a reference of 0 or less gives
        // 0 for every bar.
        return (int) Math.round(Math.min(1, barValue / referenceValue) * available);
    }

    private String extraLabel(int count, int total) {
        boolean percent = getOption(ChartOption.HISTO_PRINT_PERCENT_PER_ANSWER) && total > 0;
        boolean smallN = getOption(ChartOption.HISTO_PRINT_SMALL_N);
        // Example: count 7 of 30 gives "23 %", with both options "7 (23 %)"; with neither option
        // the result is null.
        String p = percent ? Math.round(100.0 * count / total) + " %" : null;
        if (smallN && percent) {
            return count + " (" + p + ")";
        } else if (smallN) {
            return String.valueOf(count);
        }
        return p;
    }

    private void drawSlotLabels(Graphics2D g, ChartData a, Rectangle plot, double slot, FontMetrics fm) {
        List<?> labels = a.getLabels();
        int n = a.getCounts().size();
        g.setColor(context.getColor(ChartOption.TEXT_COLOR));
        // Each label is centred on its slot and fitted to the slot width less 2 pixels.
        for (int i = 0; i < n && i < labels.size(); i++) {
            int pos = a.isInverted() ? n - 1 - i : i;
            String s = fit(a.formatLabel(String.valueOf(labels.get(i))), (int) slot - 2, fm);
            int centre = plot.x + (int) Math.round((pos + 0.5) * slot);
            drawText(s, centre - fm.stringWidth(s) / 2, plot.y + plot.height + GAP + fm.getAscent(), g, fm);
        }
    }

    /** Without labels per answer, the first and last label mark the ends of the axis. */
    private void drawEndLabels(Graphics2D g, ChartData a, Rectangle plot, FontMetrics fm) {
        // Inverted data swaps the two ends so they match the mirrored slots; each end gets at most
        // half the plot width.
        List<?> labels = a.getTruncatedLabels();
        if (labels.isEmpty()) {
            return;
        }
        String first = a.formatLabel(String.valueOf(labels.get(0)));
        String last = a.formatLabel(String.valueOf(labels.get(labels.size() - 1)));
        if (a.isInverted()) {
            String s = first;
            first = last;
            last = s;
        }
        g.setColor(context.getColor(ChartOption.TEXT_COLOR));
        int y = plot.y + plot.height + GAP + fm.getAscent();
        first = fit(first, plot.width / 2 - 2, fm);
        drawText(first, plot.x, y, g, fm);
        // A single label is written only once, at the left end.
        if (labels.size() > 1) {
            last = fit(last, plot.width / 2 - 2, fm);
            drawText(last, plot.x + plot.width - fm.stringWidth(last), y, g, fm);
        }
    }

    /**
     * {low, centre, high} of a fork from statistics: {median, lower quartile, upper quartile} or
     * {mean, standard deviation}; null when there are none.
     */
    private static double[] forkOf(double[] stats) {
        if (stats == null) {
            return null;
        }
        // Three or more statistics are reordered to {lower quartile, median, upper quartile}; two
        // are mean and deviation, e.g. {3, 0.5} gives {2.5, 3, 3.5}; anything shorter gives no
        // fork.
        if (stats.length >= 3) {
            return valid(new double[]{stats[1], stats[0], stats[2]});
        } else if (stats.length == 2) {
            return valid(new double[]{stats[0] - stats[1], stats[0], stats[0] + stats[1]});
        }
        return null;
    }

    /**
     * The second fork: statistics of b in the shape of a's, or b's comparison values, which are
     * {mean, median, standard deviation} or a range {lower, upper}.
     */
    private static double[] secondForkOf(ChartData a, ChartData b) {
        double[] fork;
        double[] stats = b.getStatistics();
        if (stats != null) {
            // b's own statistics are used like a's, with the same rule of a count-based set with
            // records.
            fork = b.isCountBased() && b.getTotal() > 0 ? forkOf(stats) : null;
        } else {
            double[] values = b.hasData() ? b.getValues() : null;
            if (values == null) {
                return null;
            }
            double[] own = a.getStatistics();
            // When a shows mean and deviation, b's values give mean ± deviation; otherwise only
            // b's median is marked, with no range.
            boolean meanMode = own != null && own.length == 2;
            if (values.length >= 3) {
                fork = meanMode
                        ? new double[]{values[0] - values[2], values[0], values[0] + values[2]}
                        : new double[]{Double.NaN, values[1], Double.NaN};
            } else if (values.length == 2) {
                // Two values are a bare range with no centre mark.
                fork = new double[]{values[0], Double.NaN, values[1]};
            } else {
                return null;
            }
            fork = valid(fork);
        }
        // Scaling multiplies all three entries in place; NaN entries stay NaN.
        if (fork != null && b.getScale() != 1) {
            for (int i = 0; i < fork.length; i++) {
                fork[i] *= b.getScale();
            }
        }
        return fork;
    }

    /**
     * A fork is dropped only when none of its entries is a finite number.
     */
    private static double[] valid(double[] fork) {
        boolean any = false;
        for (double v : fork) {
            any |= !Double.isNaN(v) && !Double.isInfinite(v);
        }
        return any ? fork : null;
    }

    /**
     * x of a value on the answer scale: between the centres of the two neighbouring answers, at
     * the nearest answer outside their range.
     */
    private static int valueToX(double value, List<Integer> indices, int n, Rectangle plot, double slot, boolean inverted) {
        // Without one index per slot, the value is read as a slot position and clamped to 0..n-1.
        double pos = -1;
        if (indices == null || indices.size() != n) {
            pos = Math.max(0, Math.min(n - 1, value));
        } else {
            // The first neighbouring pair that brackets the value wins; indices [1,2,3,4,5] and
            // value 2.5 give pos 1 + 0.5 = 1.5.
            for (int i = 0; i < n - 1 && pos < 0; i++) {
                double lo = indices.get(i);
                double hi = indices.get(i + 1);
                if (value >= Math.min(lo, hi) && value <= Math.max(lo, hi)) {
                    pos = hi == lo ? i : i + (value - lo) / (hi - lo);
                }
            }
            // A value outside every pair snaps to the slot whose index is nearest; ties keep the
            // lower slot.
            if (pos < 0) {
                pos = 0;
                for (int i = 1; i < n; i++) {
                    if (Math.abs(indices.get(i) - value) < Math.abs(indices.get((int) pos) - value)) {
                        pos = i;
                    }
                }
            }
        }
        if (inverted) {
            pos = n - 1 - pos;
        }
        // Adding 0.5 puts whole positions at slot centres: pos 1.5 with slot 80 lands at plot.x +
        // 160.
        return plot.x + (int) Math.round((pos + 0.5) * slot);
    }

    private void drawFork(Graphics2D g, double[] fork, List<Integer> indices, Rectangle plot, double slot, boolean inverted, int top, Color color) {
        // The slot count is recovered from the plot width, since drawFork is not given the counts.
        int n = (int) Math.round(plot.width / slot);
        g.setColor(color);
        int middle = top + FORK_HEIGHT / 2;
        // The range line and its end ticks need both ends; a median-only fork draws just the
        // centre mark.
        boolean hasRange = !Double.isNaN(fork[0]) && !Double.isNaN(fork[2]);
        if (hasRange) {
            int x1 = valueToX(fork[0], indices, n, plot, slot, inverted);
            int x2 = valueToX(fork[2], indices, n, plot, slot, inverted);
            int left = Math.min(x1, x2);
            int right = Math.max(x1, x2);
            g.fillRect(left, middle - 1, Math.max(1, right - left + 1), 2);
            g.fillRect(left - 1, top + 2, 2, FORK_HEIGHT - 4);
            g.fillRect(right - 1, top + 2, 2, FORK_HEIGHT - 4);
        }
        // The centre mark is 4 pixels wide and spans the full strip height, taller than the end
        // ticks.
        if (!Double.isNaN(fork[1])) {
            int x = valueToX(fork[1], indices, n, plot, slot, inverted);
            g.fillRect(x - 2, top, 4, FORK_HEIGHT);
        }
    }

    /**
     * Missing lists, indices out of range and null entries count as 0, so data sets of different
     * lengths can be read side by side.
     */
    private static int valueAt(List<Integer> counts, int i) {
        if (counts == null || i < 0 || i >= counts.size() || counts.get(i) == null) {
            return 0;
        }
        return counts.get(i);
    }

    /** Counts of two data sets added answer by answer, the reference of stacked bars. */
    private static final class SumData extends ChartData {
        private final List<Integer> counts = new ArrayList<>();
        private final List<?> labels;

        /**
         * Holds as many entries as a's counts; b's entries beyond that length are ignored.
         */
        SumData(ChartData a, ChartData b) {
            List<Integer> first = a.getCounts();
            List<Integer> second = b.getCounts();
            for (int i = 0; i < first.size(); i++) {
                counts.add(valueAt(first, i) + valueAt(second, i));
            }
            labels = a.getLabels();
        }

        @Override
        public List<Integer> getCounts() {
            return counts;
        }

        @Override
        public List<?> getLabels() {
            return labels;
        }
    }
}
