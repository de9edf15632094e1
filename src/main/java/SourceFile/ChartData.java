package SourceFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * What a renderer draws: one count per answer with its label, and the statistics of the counts.
 * Subclasses give counts and labels; the rest has defaults for plain count data.
 */
public abstract class ChartData {

    /** One count per answer, in answer order. */
    public abstract List<Integer> getCounts();

    /** One label per answer, in answer order. */
    public abstract List<?> getLabels();

    /** The value of each answer on the answer axis; by default its position. */
    public List<Integer> getIndices() {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < getSize(); i++) {
            indices.add(i);
        }
        return indices;
    }

    /** Position of the most frequent answer, -1 when no answer was given. */
    public int getMode() {
        return Statistics.computeMode(getCounts());
    }

    public int indexAt(int pos) {
        return getIndices().get(pos);
    }

    /** Records without an answer; null entries are unknown. */
    public List<Integer> getNullCounts() {
        return Collections.singletonList(0);
    }

    /**
     * Centre and spread: {median, lower quartile, upper quartile} or, in the alternate mode, {mean,
     * standard deviation}, on the scale of {@link #getIndices()}; null when the data has none.
     */
    public double[] getStatistics() {
        return null;
    }

    /** Values drawn for comparison; by default the statistics. */
    public double[] getValues() {
        return getStatistics();
    }

    /** Whether the statistics are drawn as a fork. */
    public boolean isCountBased() {
        return false;
    }

    public int getTotal() {
        int total = 0;
        for (Integer count : getCounts()) {
            if (count != null) {
                total += count;
            }
        }
        return total;
    }

    /** Whether the answers are shown last to first. */
    public boolean isInverted() {
        return false;
    }

    public LocalDate getDate() {
        return null;
    }

    public String getTitle() {
        return "";
    }

    public boolean isOrdinal() {
        return false;
    }

    public boolean isTrendTest() {
        return false;
    }

    public double getWeight() {
        return 1;
    }

    public boolean isSpecial() {
        return false;
    }

    public boolean isComparable() {
        return false;
    }

    /** True for summary data with too many answers to label each bar. */
    public boolean isSortable() {
        return false;
    }

    public String formatLabel(String label) {
        return label;
    }

    public String formatValue(double value) {
        return format(value, 2);
    }

    /** As formatValue(double); every scheme writes two decimal places. */
    public String formatValue(double value, RenderContext context) {
        return format(value, 2);
    }

    /** Labels as they fit under the bars. */
    public List<?> getTruncatedLabels() {
        return getLabels();
    }

    public int getSize() {
        return getLabels().size();
    }

    /** Whether the values of {@link #getValues()} are known. */
    public boolean hasData() {
        return true;
    }

    /** Factor applied to the values before they are drawn. */
    public double getScale() {
        return 1;
    }

    public boolean isPercent() {
        return false;
    }

    /** Position of the bar that fills the height of the chart: the largest count. */
    public int getBarIndex() {
        return Math.max(0, Statistics.computeMode(getCounts()));
    }

    private static String format(double value, int decimals) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('#');
            }
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(value);
    }
}
