/*
 * Read-only chart view of the second subset held by a StatsRenderData. Counts and the total come
 * from the parent's extraCounts and subsetTotal. Mode, center, spread and bounds are recomputed
 * from them on every call instead of being cached. Labels, indices, weight and flags are taken
 * from the parent, so the view follows every later applySubset or alternate-stats change on the
 * parent.
 */
package SourceFile;

import java.time.LocalDate;
import java.util.List;

class SubsetRenderData extends ChartData {

    final StatsRenderData parent;

    SubsetRenderData(StatsRenderData parent) {
        this.parent = parent;
    }

    @Override
    public List<Integer> getIndices() {
        return parent.getIndices();
    }

    @Override
    public int getMode() {
        return Statistics.computeMode(parent.extraCounts);
    }

    /**
     * In alternate mode this is the standard deviation. Otherwise it is half the distance between
     * the bounds, for example 1.5 for bounds 2 and 5.
     */
    public double getSpread() {
        if (parent.alternateStats) {
            return Statistics.computeStandardDeviation(parent.indices, parent.extraCounts);
        } else {
            return Math.abs(getUpperBound() - getLowerBound()) / 2;
        }
    }

    public double getCenter() {
        if (parent.alternateStats) {
            return Statistics.computeMean(parent.indices, parent.extraCounts);
        } else {
            return Statistics.computeCenter(parent.indices, parent.extraCounts);
        }
    }

    @Override
    public List<Integer> getCounts() {
        return parent.extraCounts;
    }

    @Override
    public List<?> getLabels() {
        return parent.getLabels();
    }

    /**
     * Uses the same layout as the parent's statistics: {mean, spread} in alternate mode, otherwise
     * {center, lower, upper}.
     */
    @Override
    public double[] getStatistics() {
        if (parent.alternateStats) {
            return new double[]{getCenter(), getSpread()};
        } else {
            return new double[]{getCenter(), getLowerBound(), getUpperBound()};
        }
    }

    @Override
    public boolean isCountBased() {
        return parent.isCountBased();
    }

    @Override
    public int getTotal() {
        // The total of the second subset, not the parent's main total.
        return parent.subsetTotal;
    }

    @Override
    public boolean isInverted() {
        return parent.isInverted();
    }

    private double getUpperBound() {
        return Statistics.computeUpper(parent.indices, parent.extraCounts);
    }

    private double getLowerBound() {
        return Statistics.computeLower(parent.indices, parent.extraCounts);
    }

    @Override
    public double getWeight() {
        return parent.getWeight();
    }

    @Override
    public boolean isComparable() {
        return parent.isComparable();
    }

    @Override
    public boolean isSortable() {
        return parent.isSortable();
    }

    @Override
    public boolean isOrdinal() {
        return parent.isOrdinal();
    }

    @Override
    public boolean isTrendTest() {
        return parent.isTrendTest();
    }

    @Override
    public String getTitle() {
        return parent.getTitle();
    }

    @Override
    public LocalDate getDate() {
        return parent.getDate();
    }

}
