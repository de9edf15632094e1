/*
 * Stats data for questions with very large value ranges or answer counts. It shortens the
 * truncated labels to their two ends and always reports itself as sortable.
 */
package SourceFile;

import java.util.List;

public class LargeStatsRenderData extends StatsRenderData {

    protected LargeStatsRenderData(AnswerFilter dataSource, Question question, List<String> indices) {
        super(dataSource, question, indices);
    }

    @Override
    public List<?> getTruncatedLabels() {
        List<?> labels = super.getTruncatedLabels();
        // Keeps only the first and last truncated labels, for example [a, b, c, d] becomes [a, d].
        // The list must not be empty, and a single label comes back twice.
        return List.of(labels.get(0), labels.get(labels.size() - 1));
    }

    @Override
    public int getSize() {
        return super.getSize();
    }

    @Override
    public boolean isSortable() {
        return true;
    }
}
