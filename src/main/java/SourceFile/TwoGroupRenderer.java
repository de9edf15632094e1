package SourceFile;

/**
 * Bar chart of two groups: the bars of both side by side per answer, the first group's fork in the
 * first colour and the second group's in the second.
 */
public class TwoGroupRenderer extends BarChartRenderer {

    public TwoGroupRenderer(RenderContext context, FontSet fontSet) {
        super(context, fontSet);
    }

    @Override
    protected boolean drawsBarsOf(ChartData b) {
        return b != null && b.getCounts() != null;
    }

    @Override
    protected boolean drawsSecondFork() {
        return true;
    }
}
