package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The returned questionnaires of a catalog, one AnswerSet per record, and everything counted or
 * tested on them: answer counts, the records of filter groups, significance, correlation and
 * cross tables. Answers are option indices; -42 stands for "no answer".
 */
public class AnswerFilter {
    /** Marks a record without an answer in the index lists. */
    private static final int NO_ANSWER = -42;

    private final List<AnswerSet> records = new ArrayList<>();

    public AnswerFilter() {
    }

    /**
     * Adds one returned questionnaire. Unanswered questions must be stored as null (single answer)
     * or as an empty list (multiple choice).
     */
    public void addRecord(AnswerSet record) {
        records.add(record);
    }

    /**
     * The number of records.
     */
    public int size() {
        return records.size();
    }

    public static boolean isValidIndex(Integer index) {
        return index != null && index >= 0;
    }

    /**
     * One entry per record: the index of the chosen answer, or -42 without answer.
     */
    public List<Integer> getAnswerIndices(Question question)
            throws InvalidDataException, MissingDataException {
        if (question.isStacked()) {
            throw new InvalidDataException("Die Frage " + question.getId()
                    + " ist eine Mehrfachauswahl und hat keine einzelne Antwort");
        }
        List<Integer> result = new ArrayList<>(records.size());
        for (int r = 0; r < records.size(); r++) {
            Integer answer = singleAnswer(r, question);
            result.add(answer == null ? NO_ANSWER : answer);
        }
        return result;
    }

    /**
     * One entry per record: the group that holds the record's answer (first match), or -42 when the
     * record has no answer or its answer is in no group.
     */
    public List<Integer> getFilteredAnswerIndices(Question question, List<boolean[]> groups)
            throws InvalidDataException, MissingDataException {
        List<Integer> result = getAnswerIndices(question);
        for (int r = 0; r < result.size(); r++) {
            int answer = result.get(r);
            int group = NO_ANSWER;
            if (answer != NO_ANSWER) {
                for (int g = 0; g < groups.size(); g++) {
                    if (isSelected(groups.get(g), answer)) {
                        group = g;
                        break;
                    }
                }
            }
            result.set(r, group);
        }
        return result;
    }

    /**
     * One mutable list per record with the indices of the chosen answers (empty without answer);
     * also for single-answer questions.
     */
    public List<List<Integer>> getIndexLists(Question question)
            throws InvalidDataException, MissingDataException {
        List<List<Integer>> result = new ArrayList<>(records.size());
        for (int r = 0; r < records.size(); r++) {
            result.add(new ArrayList<>(answerList(r, question)));
        }
        return result;
    }

    /**
     * One list per record with the distinct groups (ascending) that hold one of its answers.
     */
    public List<List<Integer>> getFilteredIndexLists(Question question, List<boolean[]> groups)
            throws InvalidDataException, MissingDataException {
        List<List<Integer>> result = new ArrayList<>(records.size());
        for (int r = 0; r < records.size(); r++) {
            TreeSet<Integer> hit = new TreeSet<>();
            for (int answer : answerList(r, question)) {
                for (int g = 0; g < groups.size(); g++) {
                    if (isSelected(groups.get(g), answer)) {
                        hit.add(g);
                    }
                }
            }
            result.add(new ArrayList<>(hit));
        }
        return result;
    }

    /**
     * The count of each answer (multiple choice: the records that ticked it); with withNoAnswer
     * one more entry at the end with the records that did not answer.
     */
    public List<Integer> getDistribution(Question question, boolean withNoAnswer) {
        List<Integer> counts = countAnswers(question, allRecords(), false);
        if (withNoAnswer) {
            counts.add(records.size() - answeredCount(question, allRecords()));
        }
        return counts;
    }

    /**
     * The count of each answer in a mutable list; with appendTotal one more entry at the end with
     * the number of records that answered (for multiple choice not the sum of the counts).
     */
    public List<Integer> loadCounts(Question question, boolean appendTotal) {
        return countAnswers(question, allRecords(), appendTotal);
    }

    /**
     * The answer counts of the question (as loadCounts) in each record group of the filter:
     * ONE_GROUP: [group, all other records]; TWO_GROUPS: [group 1, group 2]; GROUPS_FLEXIBLE: one
     * list per group of the filter's first question; CORRELATION: [all records].
     */
    public List<List<Integer>> computeSubsets(Question question, SubsetFilter filter, boolean appendTotal) {
        List<List<Integer>> result = new ArrayList<>();
        for (List<Integer> subset : recordSubsets(filter)) {
            result.add(countAnswers(question, subset, appendTotal));
        }
        return result;
    }

    /**
     * The answer of the question that stands for all records: the answer label at the median for
     * ordered answers, else the most frequent one; null when nobody answered.
     */
    public Object getSelectedAnswer(Question question) {
        List<Integer> counts = getDistribution(question, false);
        if (answeredCount(question, allRecords()) == 0) {
            return null;
        }
        int index;
        if (question.hasStatistics()) {
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < counts.size(); i++) {
                positions.add(i);
            }
            index = (int) Math.round(Statistics.computeCenter(positions, counts));
        } else {
            index = Statistics.computeMode(counts);
        }
        return question.getAnswerLabels().get(index);
    }

    /**
     * Mann-Whitney test of the question's answers in the two record groups of a one-group (group
     * against the rest) or two-group filter.
     */
    public CellSignificance calculateSignificance(Question question, SubsetFilter filter)
            throws CalculationException, InsufficientDataException {
        ColumnSpec spec = filter.getColumnSpec();
        if (spec != ColumnSpec.ONE_GROUP && spec != ColumnSpec.TWO_GROUPS) {
            throw new WrongFilterException("Signifikanz nur für eine oder zwei Gruppen, nicht für " + spec);
        }
        if (!question.hasStatistics()) {
            throw new CalculationException("Die Antworten der Frage " + question.getId()
                    + " haben keine Reihenfolge");
        }
        List<List<Integer>> subsets = computeSubsets(question, filter, false);
        return Statistics.compareCounts(subsets.get(0), subsets.get(1));
    }

    /**
     * Spearman correlation of the answer values of two questions over the records that answered
     * both. Questions without ordered single answers give null (no correlation computable).
     */
    public CorrelationValue calculateCorrelation(Question first, Question second)
            throws InsufficientDataException {
        if (!first.hasStatistics() || !second.hasStatistics()) {
            return null;
        }
        try {
            return Statistics.spearman(answerValues(first), answerValues(second));
        } catch (InvalidDataException | MissingDataException e) {
            return CorrelationValue.of(CorrelationType.NOT_AVAILABLE);
        }
    }

    /**
     * Cross table of the answer groups of two questions over the records that answered both.
     * Group labels are the groups written compactly ("1,3-5").
     */
    public CrossTab createCrossTab(Question rowQuestion, List<boolean[]> rowGroups,
            Question columnQuestion, List<boolean[]> columnGroups) throws DataException {
        List<List<Integer>> rowLists = getFilteredIndexLists(rowQuestion, rowGroups);
        List<List<Integer>> columnLists = getFilteredIndexLists(columnQuestion, columnGroups);
        for (int r = rowLists.size() - 1; r >= 0; r--) {
            if (rowLists.get(r).isEmpty() || columnLists.get(r).isEmpty()) {
                rowLists.remove(r);
                columnLists.remove(r);
            }
        }
        return new CrossTab(groupLabels(rowQuestion, rowGroups), groupLabels(columnQuestion, columnGroups),
                rowLists, columnLists);
    }

    /**
     * The answer table of the question over all records: answers, counts and the records without
     * answer.
     */
    public TableModel createTableModel(Question question) {
        List<Integer> counts = loadCounts(question, true);
        int answered = counts.remove(counts.size() - 1);
        return new TableModel(question.getAnswers(), counts, answered, records.size() - answered);
    }

    private List<String> groupLabels(Question question, List<boolean[]> groups) {
        boolean[] included = question.getIncludedAnswers(this);
        List<String> labels = new ArrayList<>();
        for (boolean[] group : groups) {
            labels.add(AnswerParser.format(group, question.getAnswerLabels(), included));
        }
        return labels;
    }

    /**
     * Per record the value of its answer, null without answer.
     */
    private List<Integer> answerValues(Question question) throws InvalidDataException, MissingDataException {
        List<Integer> result = new ArrayList<>();
        for (int index : getAnswerIndices(question)) {
            result.add(isValidIndex(index) ? question.getValues().get(index) : null);
        }
        return result;
    }

    /**
     * The record numbers of each group the filter forms (see computeSubsets).
     */
    private List<List<Integer>> recordSubsets(SubsetFilter filter) {
        List<List<Integer>> subsets = new ArrayList<>();
        switch (filter.getColumnSpec()) {
            case ONE_GROUP: {
                List<Integer> group = new ArrayList<>();
                List<Integer> rest = new ArrayList<>();
                for (int r = 0; r < records.size(); r++) {
                    (inGroup(r, filter, 0) ? group : rest).add(r);
                }
                subsets.add(group);
                subsets.add(rest);
                break;
            }
            case TWO_GROUPS:
                for (int g = 0; g < 2; g++) {
                    subsets.add(groupRecords(filter, g));
                }
                break;
            case GROUPS_FLEXIBLE: {
                Iterator<Question> questions = filter.questionIterator();
                int count = questions.hasNext() ? filter.getGroups(questions.next()).size() : 0;
                for (int g = 0; g < count; g++) {
                    subsets.add(groupRecords(filter, g));
                }
                break;
            }
            default:
                subsets.add(allRecords());
                break;
        }
        return subsets;
    }

    private List<Integer> groupRecords(SubsetFilter filter, int group) {
        List<Integer> result = new ArrayList<>();
        for (int r = 0; r < records.size(); r++) {
            if (inGroup(r, filter, group)) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * A record is in a group when it matches the group's answers of every question of the filter.
     * Multiple choice: any ticked answer of the group suffices, unless the question is set to match
     * all, then the record must have ticked every answer of the group.
     */
    private boolean inGroup(int record, SubsetFilter filter, int group) {
        Iterator<Question> questions = filter.questionIterator();
        if (!questions.hasNext()) {
            return false;
        }
        while (questions.hasNext()) {
            Question question = questions.next();
            List<boolean[]> groups = filter.getGroups(question);
            if (group >= groups.size()) {
                return false;
            }
            boolean[] selection = groups.get(group);
            List<Integer> answers = answerListOrEmpty(record, question);
            boolean anySelected = false;
            boolean anyHit = false;
            boolean allHit = true;
            for (int i = 0; i < selection.length; i++) {
                if (selection[i]) {
                    anySelected = true;
                    if (answers.contains(i)) {
                        anyHit = true;
                    } else {
                        allHit = false;
                    }
                }
            }
            boolean matches = question.isStacked() && filter.isMatchAll(question)
                    ? anySelected && allHit : anyHit;
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    private List<Integer> allRecords() {
        List<Integer> all = new ArrayList<>(records.size());
        for (int r = 0; r < records.size(); r++) {
            all.add(r);
        }
        return all;
    }

    private List<Integer> countAnswers(Question question, List<Integer> recordNumbers, boolean appendTotal) {
        List<Integer> counts = new ArrayList<>(Collections.nCopies(question.getAnswerCount(), 0));
        int answered = 0;
        for (int r : recordNumbers) {
            List<Integer> answers = answerListOrEmpty(r, question);
            for (int answer : answers) {
                if (answer >= 0 && answer < counts.size()) {
                    counts.set(answer, counts.get(answer) + 1);
                }
            }
            if (!answers.isEmpty()) {
                answered++;
            }
        }
        if (appendTotal) {
            counts.add(answered);
        }
        return counts;
    }

    private int answeredCount(Question question, List<Integer> recordNumbers) {
        int answered = 0;
        for (int r : recordNumbers) {
            if (!answerListOrEmpty(r, question).isEmpty()) {
                answered++;
            }
        }
        return answered;
    }

    private static boolean isSelected(boolean[] group, int answer) {
        return answer >= 0 && answer < group.length && group[answer];
    }

    /**
     * The answers of a record for counting; a record that holds nothing for the question counts as
     * not answered (the loader checked the indices).
     */
    private List<Integer> answerListOrEmpty(int record, Question question) {
        try {
            return answerList(record, question);
        } catch (DataException e) {
            return Collections.emptyList();
        }
    }

    private List<Integer> answerList(int record, Question question)
            throws InvalidDataException, MissingDataException {
        if (question.isStacked()) {
            List<Integer> answers;
            try {
                answers = records.get(record).getMultipleAnswers(question);
            } catch (IllegalStateException e) {
                throw new MissingDataException("Datensatz " + (record + 1) + " enthält nichts zur Frage "
                        + question.getId(), e);
            }
            if (answers == null) {
                return Collections.emptyList();
            }
            for (Integer answer : answers) {
                checkIndex(record, question, answer);
            }
            return answers;
        }
        Integer answer = singleAnswer(record, question);
        return answer == null ? Collections.emptyList() : Collections.singletonList(answer);
    }

    private Integer singleAnswer(int record, Question question)
            throws InvalidDataException, MissingDataException {
        Integer answer;
        try {
            answer = records.get(record).getSingleAnswer(question);
        } catch (IllegalStateException e) {
            throw new MissingDataException("Datensatz " + (record + 1) + " enthält nichts zur Frage "
                    + question.getId(), e);
        }
        if (answer != null) {
            checkIndex(record, question, answer);
        }
        return answer;
    }

    private static void checkIndex(int record, Question question, Integer answer) throws InvalidDataException {
        if (answer == null || answer < 0 || answer >= question.getAnswerCount()) {
            throw new InvalidDataException("Datensatz " + (record + 1) + ", Frage " + question.getId()
                    + ": Antwort " + answer + " liegt außerhalb von 0 bis " + (question.getAnswerCount() - 1));
        }
    }
}
