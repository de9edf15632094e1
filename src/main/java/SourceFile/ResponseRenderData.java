/*
 * Chart data built from one question's raw per-record answers, used as row or column input for
 * cross tabulation. Labels and per-record subset lists are built lazily and cached. setFilters
 * clears both caches so they are rebuilt with the filters. consolidate drops records without a
 * valid answer, optionally pairing this object with a second one so both keep the same records in
 * the same positions. After consolidation the cached subsets are not rebuilt unless setFilters is
 * called.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ResponseRenderData extends ChartData {

    private AnswerFilter dataSource;
    private Question question;
    private List<String> labels;
    /**
     * One list per record holding that record's answer indices. For single-choice questions each
     * list is empty (no answer) or has exactly one entry.
     */
    private List<List<Integer>> subsets;
    private List<boolean[]> filters;
    private boolean consolidated = false;

    public ResponseRenderData(AnswerFilter dataSource, Question question) {
        this.dataSource = dataSource;
        this.question = question;
    }

    public Question getQuestion() {
        return question;
    }

    @Override
    public List<?> getLabels() {
        // Without filters the labels are the question's own answer labels. With filters there is
        // one formatted label per filter.
        if (this.labels == null) {
            this.labels = new ArrayList<>();
            if (filters == null) {
                this.labels.addAll(question.getAnswerLabels());
            } else {
                for (boolean[] flags : filters) {
                    this.labels.add(AnswerParser.format(flags, question.getAnswerLabels(), question.getIncludedAnswers(dataSource)));
                }
            }
        }
        return labels;
    }

    @Override
    public List<Integer> getCounts() {
        // Multiple-choice records can hold several answers, so a single count per record is
        // refused.
        if (question.getType() == QuestionType.MULTIPLE_CHOICE_QUESTION) {
            throw new IllegalStateException("ResponseRenderData.getIncidents() called for multi-select question!");
        }

        List<Integer> counts = new ArrayList<>();
        for (List<Integer> list : getSubsetLists()) {
            if (list.isEmpty()) {
                // -42 marks a record without an answer
                counts.add(-42);
            } else {
                counts.add(list.get(0));
            }
        }
        return counts;
    }

    /**
     * For multiple-choice questions the index lists come straight from the data source. For
     * single-choice questions each answer index is wrapped in a one-element list, and the
     * no-answer marker -42 becomes an empty list.
     */
    public List<List<Integer>> getSubsetLists() {
        if (subsets == null) {
            boolean isMulti = question.getType() == QuestionType.MULTIPLE_CHOICE_QUESTION;
            try {
                if (isMulti) {
                    if (filters == null) {
                        subsets = dataSource.getIndexLists(question);
                    } else {
                        subsets = dataSource.getFilteredIndexLists(question, filters);
                    }
                } else {
                    subsets = new ArrayList<>();
                    List<Integer> indices;
                    if (filters == null) {
                        indices = dataSource.getAnswerIndices(question);
                    } else {
                        indices = dataSource.getFilteredAnswerIndices(question, filters);
                    }
                    for (Integer index : indices) {
                        if (index == -42) {
                            this.subsets.add(Collections.emptyList());
                        } else {
                            this.subsets.add(Collections.singletonList(index));
                        }
                    }
                }
            } catch (InvalidDataException | MissingDataException ioe) {
                // If the data cannot be read, every record gets an empty list. The record count
                // stays at dataSource.size(), so positions still line up.
                subsets = new ArrayList<>();
                for (int i = 0; i < dataSource.size(); i++) {
                    subsets.add(Collections.emptyList());
                }
            }
        }
        // Callers get a read-only view. consolidate edits the internal list directly.
        return Collections.unmodifiableList(subsets);
    }

    @Override
    public List<Integer> getIndices() {
        return question.getValues();
    }

    /**
     * Response data has no bounds, so both are 0.
     */
    public double getLowerBound() {
        return 0;
    }

    public double getUpperBound() {
        return 0;
    }

    @Override
    public double[] getStatistics() {
        return new double[]{getLowerBound(), getUpperBound()};
    }

    @Override
    public boolean isCountBased() {
        return true;
    }

    /**
     * Clears the cached labels and subsets so the next getter rebuilds them with the new filters.
     */
    public void setFilters(List<boolean[]> filters) {
        this.filters = filters;
        labels = null;
        subsets = null;
    }

    /**
     * Can run only once per object, and never on a partner that is already consolidated. Both
     * subset lists are rebuilt fresh first, and their sizes must match.
     */
    public void consolidate(@Nullable ResponseRenderData otherData) {
        if (consolidated) {
            throw new IllegalStateException("this has already been consolidated");
        }
        if (otherData != null && otherData.consolidated) {
            throw new IllegalStateException("otherData has already been consolidated");
        }

        subsets = null;
        getSubsetLists();
        if (otherData != null) {
            otherData.subsets = null;
            otherData.getSubsetLists();
        }

        if (otherData != null && subsets.size() != otherData.subsets.size()) {
            throw new IllegalStateException("this has size " + subsets.size() + " != other size " + otherData.subsets.size());
        }

        // Walks backwards so removing record i does not shift the positions still to be visited. A
        // record is dropped from both objects when either one has no valid first answer. For
        // example, if record 2 is empty here and record 3 is empty in the other object, both lists
        // lose positions 2 and 3.
        for (int i = dataSource.size() - 1; i >= 0; i--) {
            if (subsets.get(i).isEmpty() || !AnswerFilter.isValidIndex(subsets.get(i).get(0))) {
                subsets.remove(i);
                if (otherData != null) {
					otherData.subsets.remove(i);
				}
            } else if (otherData != null) {
                if (otherData.subsets.get(i).isEmpty() || !AnswerFilter.isValidIndex(otherData.subsets.get(i).get(0))) {
                    subsets.remove(i);
                    otherData.subsets.remove(i);
                }
            }
        }

        // Both objects are marked consolidated, so neither can be consolidated again.
        consolidated = true;
        if (otherData != null) {
			otherData.consolidated = true;
		}
    }

    @Override
    public double getWeight() {
        return 1;
    }

}
