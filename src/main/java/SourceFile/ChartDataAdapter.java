/*
 * Adapts one question's statistics to the ChartData form the bar renderer reads: counts, labels
 * and percent mode come from the owning view's stats, summary values from the question.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;

class ChartDataAdapter extends ChartData {
    final ChartQuestionView view;
    final Question question;

    ChartDataAdapter(ChartQuestionView questionView, Question question) {
        super();
        view = questionView;
        this.question = question;
    }

    @Override
    public List<Integer> getCounts() {
        return view.stats.getCounts();
    }

    @Override
    public List<Integer> getNullCounts() {
        // A fixed-size list of nulls as long as the stats' null-count list, so the renderer sees
        // the right length but no values.
        return Arrays.asList(new Integer[view.stats.getNullCounts().size()]);
    }

    @Override
    public List<String> getLabels() {
        return view.stats.getLabels();
    }


    @Override
    public double[] getValues() {
        // Binary stats give two values (lower, upper bound); other stats give mean, median and
        // standard deviation; a question without statistics gives three zeros.
        double[] values;
        if (question.hasStatistics()) {
            if (view.stats.isBinary()) {
                values = new double[]{question.getLowerValue(), question.getUpperValue()};
            } else {
                values = new double[]{question.getMean(), question.getMedian(), question.getStandardDeviation()};
            }
        } else {
            values = new double[]{0, 0, 0};
        }
        return values;
    }

    @Override
    public boolean hasData() {
        return question.hasStatistics();
    }

    @Override
    public double getScale() {
        return 1;
    }

    @Override
    public boolean isPercent() {
        return view.stats.isPercent();
    }
}
