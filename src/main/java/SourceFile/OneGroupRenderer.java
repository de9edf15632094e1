package SourceFile;

/**
 * Bar chart of one group against the rest: the group's bars stand on those of the rest (when the
 * rest is given), the group's fork in the first colour, the rest's fork in the second.
 */
public class OneGroupRenderer extends BarChartRenderer {

    public OneGroupRenderer(RenderContext context, FontSet fontSet) {
        super(context, fontSet);
    }

    @Override
    protected boolean drawsBarsOf(ChartData b) {
        return b != null && b.getCounts() != null;
    }

    @Override
    protected boolean isStacked() {
        return true;
    }

    @Override
    protected boolean drawsSecondFork() {
        return true;
    }

    @Override
    protected String describeN(ChartData a, ChartData b) {
        return b == null ? super.describeN(a, null) : "n = " + a.getTotal() + ", Rest: " + b.getTotal();
    }
}
