/*
 * Chart data holding per-answer counts of one question, with their total and derived statistics.
 * Counts are loaded from the data source, which appends the total as the last element. That total
 * is removed and stored separately. applySubset swaps in filtered counts and, when the data source
 * returns a second list, extra counts that SubsetRenderData reads directly. recomputeStats must
 * run after each count change. buildTable caches its result and uses the subsets saved by
 * applySubset only for RESET_WITH_FILTER.
 */
package SourceFile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.IntStreamEx;

public class StatsRenderData extends ChartData {

    List<Integer> indices;
    private List<String> labels;
    private List<Integer> counts;
    /**
     * Counts of the second subset. They stay null unless applySubset got at least two lists, and
     * SubsetRenderData reads them directly.
     */
    List<Integer> extraCounts;
    /**
     * The counts held before the first applySubset. They are kept across later subsets.
     */
    private List<Integer> originalCounts;
    private int total;
    private AnswerFilter dataSource;
    protected Question question;
    private ChartData subsetView;
    /**
     * Total of extraCounts, or 0 when there is no second subset.
     */
    int subsetTotal;
    /**
     * Stays -1 until statistics are computed, which happens only for questions with statistics.
     */
    private int mode = -1;
    private double center;
    private double lower;
    private double upper;
    /**
     * Selects mean and standard deviation instead of center, lower and upper.
     */
    boolean alternateStats;
    private double altLower;
    private double altUpper;
    private String[][] cachedTable;
    private List<List<Integer>> subsets;
    /**
     * lastMode and lastInsertNullAnswers record the arguments that built cachedTable.
     */
    private SubsetMode lastMode;
    private boolean lastInsertNullAnswers;

    protected StatsRenderData(AnswerFilter dataSource, Question question, List<String> labels) {
        this.dataSource = dataSource;
        this.question = question;
        // Indices come from the question; the labels argument only supplies the labels.
        this.indices = question.getValues();
        this.labels = new ArrayList<>(labels);
        loadCounts(dataSource, question);
    }

    public static StatsRenderData create(AnswerFilter dataSource, Question question, List<String> labels) {
        // A numeric range of 5000 or more, or 5000 or more answers on a question with statistics,
        // selects the two-label LargeStatsRenderData.
        if (question.isNumeric() && question.getMax() - question.getMin() >= 5000) {
            return new LargeStatsRenderData(dataSource, question, labels);
        } else if (question.hasStatistics() && question.getAnswerCount() >= 5000) {
            return new LargeStatsRenderData(dataSource, question, labels);
        } else {
            return new StatsRenderData(dataSource, question, labels);
        }
    }

    private void loadCounts(AnswerFilter dataSource, Question question) {
        counts = dataSource.loadCounts(question, true);
        // The data source appends the total as the last element. For example, [3, 5, 2, 10] leaves
        // counts [3, 5, 2] and total 10.
        total = counts.remove(counts.size() - 1);
        recomputeStats();
    }

    public void setAlternateStats(boolean alternative) {
        // Unchanged values skip the recomputation.
        if (alternateStats == alternative) {
            return;
        }
        this.alternateStats = alternative;
        recomputeStats();
    }

    @Override
    public List<Integer> getIndices() {
        return indices;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int indexAt(int pos) {
        return indices.get(pos);
    }

    List<Integer> getOriginalCounts() {
        return originalCounts;
    }

    @Override
    public List<Integer> getCounts() {
        if (counts == null) {
            loadCounts(dataSource, question);
        }
        return counts;
    }

    @Override
    public List<String> getLabels() {
        return labels;
    }

    @Override
    public double[] getStatistics() {
        // Returns two values {mean, standard deviation} in alternate mode, otherwise three values
        // {center, lower, upper}. Only the set matching the current mode is kept up to date.
        if (alternateStats) {
            return new double[]{altLower, altUpper};
        } else {
            return new double[]{center, lower, upper};
        }
    }

    @Override
    public boolean isCountBased() {
        if (question.isNumeric()) {
            return question.getWeight() > 0;
        } else {
            return question.hasStatistics();
        }
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public boolean isInverted() {
        return question.isDescending();
    }

    @Override
    public LocalDate getDate() {
        return ReportUtil.parseDate(question.getDateValue());
    }

    @Override
    public String getTitle() {
        return question.getLabel();
    }

    @Override
    public boolean isOrdinal() {
        return question.hasStatistics();
    }

    @Override
    public boolean isTrendTest() {
        // A trend test is recognised only by "TT" in the question label.
        return question.getLabel().contains("TT");
    }

    public ChartData getSubsetView() {
        // Created only once extra counts exist. The view reads the parent's fields live, so it
        // stays valid across later subsets.
        if (subsetView == null && extraCounts != null) {
            subsetView = new SubsetRenderData(this);
        }
        return subsetView;
    }

    public void applySubset(SubsetFilter subset) {
        // Only the first call stores originalCounts, so they always hold the unfiltered counts.
        if (originalCounts == null) {
            originalCounts = counts;
        }
        subsets = dataSource.computeSubsets(question, subset, true);

        // The total is removed from the same list object that is stored in subsets, so buildTable
        // later sees the counts without their total.
        counts = subsets.get(0);
        total = counts.remove(counts.size() - 1);
        if (subsets.size() > 1) {
            extraCounts = subsets.get(1);
            subsetTotal = extraCounts.remove(extraCounts.size() - 1);
        } else {
            extraCounts = null;
            subsetTotal = 0;
            subsetView = null;
        }
        recomputeStats();
    }

    private void recomputeStats() {
        // Questions without statistics keep the previous values, and mode stays -1.
        if (question.hasStatistics()) {
            center = Statistics.computeCenter(indices, counts);
            mode = Statistics.computeMode(counts);
            if (alternateStats) {
                altLower = Statistics.computeMean(indices, counts);
                altUpper = Statistics.computeStandardDeviation(indices, counts);
            } else {
                lower = Statistics.computeLower(indices, counts);
                upper = Statistics.computeUpper(indices, counts);
            }
        }
    }

    @Override
    public double getWeight() {
        return question.getWeight();
    }

    public boolean isAlternateStats() {
        return alternateStats;
    }

    /** Whether the question has exactly two answers, such as yes and no. */
    public boolean isBinary() {
        return indices.size() == 2;
    }

    @Override
    public boolean isSpecial() {
        return question.isComparable() || question.isStacked() || super.isSpecial();
    }

    @Override
    public boolean isComparable() {
        return question.isComparable();
    }

    @Override
    public String formatLabel(String label) {
        if (question.isNumeric() && question.getUnit() != null) {
            return StringUtil.appendUnit(label, question.getUnit());
        } else {
            return super.formatLabel(label);
        }
    }

    @Override
    public String formatValue(double value) {
        if (question.isNumeric() && question.getDecimals() > 0) {
            // Numeric values are stored as scaled integers. For example, 1234 with 2 decimals is
            // formatted as 12.34.
            value /= Math.pow(10, question.getDecimals());
        }
        return super.formatValue(value);
    }

    @Override
    public String formatValue(double value, RenderContext context) {
        if (question.isNumeric() && question.getDecimals() > 0) {
            value /= Math.pow(10, question.getDecimals());
        }
        return super.formatValue(value, context);
    }

    public String[][] buildTable(SubsetMode mode, ResetMode reset, boolean insertNullAnswers, int decimals) {
        // RESET_WITH_FILTER needs an applySubset since the last buildTable, because every call
        // clears subsets. ONE_COLUMN writes the first subset per position, and TWO_COLUMNS pairs
        // the first two.
        if (reset == ResetMode.RESET_WITH_FILTER) {
            if (subsets == null) {
                throw new IllegalStateException("subset may not be null, when filtering");
            }
            TableModel matrix = dataSource.createTableModel(question);
            if (mode == SubsetMode.ONE_COLUMN) {
                List<Integer> first = subsets.get(0);
                IntStreamEx.range(first.size()).forEach(i -> {
                    matrix.set(i, first.get(i));
                });
            } else if (mode == SubsetMode.TWO_COLUMNS) {
                List<Integer> first = subsets.get(0);
                List<Integer> second = subsets.get(1);
                IntStreamEx.range(first.size()).forEach(i -> {
                    matrix.set(i, first.get(i), second.get(i));
                });
            }
            cachedTable = matrix.build(mode, insertNullAnswers);
        } else if (cachedTable == null || reset != ResetMode.NONE || mode != lastMode || insertNullAnswers != lastInsertNullAnswers) {
            cachedTable = dataSource.createTableModel(question).build(mode, insertNullAnswers);
        }
        // Cleared after every call, so a later filtered build needs a fresh applySubset.
        subsets = null;
        lastMode = mode;
        lastInsertNullAnswers = insertNullAnswers;
        return cachedTable;
    }

    public TableModel createMatrix(Question selector) {
        return dataSource.createTableModel(selector);
    }
}
