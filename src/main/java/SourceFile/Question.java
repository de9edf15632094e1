package SourceFile;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

/**
 * A question with a fixed list of answers (options). Counts, values and labels are index-aligned
 * with the answers. Numeric and date questions list every possible value as an answer. The
 * comparison group's counts, if the data file has them, give the comparison statistics and the
 * significance of this data's deviation from them.
 */
public class Question extends QuestionItem {
    /** Average width of one character in pixels, used to wrap the text for a given width. */
    private static final int CHAR_WIDTH = 7;

    private final QuestionType type;
    private final List<String> answers;
    private final List<Integer> values;
    private String label;
    private List<String> answerLabels;
    private OptimumType optimumType = OptimumType.OPTIMUM_UNDEFINED;
    private boolean descending;
    private String unit;
    private int decimals;
    private int min;
    private int max;
    private double weight = 1;
    private String dateFormat = "TT.MM.JJJJ";
    private LocalDate minDate;
    private LocalDate maxDate;
    private String dateValue;
    private List<Integer> comparisonCounts;
    private CellSignificance significance = CellSignificance.forComparability(Comparability.NOT_COMPARABLE);

    /**
     * answers and values must have the same size; values holds the score (x-value) of each answer.
     */
    public Question(int id, QuestionType type, String text, String description, List<String> answers,
            List<Integer> values) {
        super(id, text, description);
        if (answers.size() != values.size()) {
            throw new IllegalArgumentException("Frage " + id + ": " + answers.size() + " Antworten, aber "
                    + values.size() + " Werte");
        }
        this.type = type;
        this.answers = Collections.unmodifiableList(new ArrayList<>(answers));
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
        this.answerLabels = this.answers;
    }

    /**
     * The answers of a numeric question: every scaled integer from min to max, written with the
     * question's decimals (min 5, max 25, 1 decimal: "0,5" … "2,5").
     */
    public static List<String> numericAnswers(int min, int max, int decimals) {
        List<String> result = new ArrayList<>();
        for (int v = min; v <= max; v++) {
            result.add(BigDecimal.valueOf(v, decimals).toPlainString().replace('.', ','));
        }
        return result;
    }

    /**
     * The answers of a date question: every day, month or year (by the finest of T, M, J in the
     * format) from minDate to maxDate, formatted with the format.
     */
    public static List<String> dateAnswers(String dateFormat, LocalDate minDate, LocalDate maxDate) {
        List<String> result = new ArrayList<>();
        for (LocalDate d = minDate; !d.isAfter(maxDate); d = nextDate(dateFormat, d)) {
            result.add(DateUtil.format(dateFormat, toDate(d)));
        }
        return result;
    }

    private static LocalDate nextDate(String dateFormat, LocalDate d) {
        if (dateFormat.contains("T")) {
            return d.plusDays(1);
        } else if (dateFormat.contains("M")) {
            return d.plusMonths(1);
        }
        return d.plusYears(1);
    }

    /**
     * Midnight UTC of the day, the time zone DateUtil and Stuff format and parse dates in.
     */
    private static Date toDate(LocalDate d) {
        return d == null ? null : Date.from(d.atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    @Override
    public boolean isQuestion() {
        return true;
    }

    public QuestionType getType() {
        return type;
    }

    /**
     * Short title of the question's chart; the text when the data gives none.
     */
    public String getLabel() {
        return label == null || label.isEmpty() ? getText() : label;
    }

    /**
     * The text as HTML (without the html tag), broken into lines that fit the width in pixels.
     */
    public String getTitleForWidth(int width) {
        int lineLength = Math.max(10, width / CHAR_WIDTH);
        StringBuilder result = new StringBuilder();
        int current = 0;
        for (String word : getText().split("\\s+")) {
            if (current > 0 && current + 1 + word.length() > lineLength) {
                result.append("<br/>");
                current = 0;
            } else if (current > 0) {
                result.append(' ');
                current++;
            }
            result.append(StringEscapeUtils.escapeHtml4(word));
            current += word.length();
        }
        return result.toString();
    }

    /**
     * The answers numbered from 1 as HTML lines, so a user can type groups like "1,3-5".
     */
    public String getAnswersHtml() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < answers.size(); i++) {
            if (i > 0) {
                result.append("<br/>");
            }
            result.append(i + 1).append(" = ").append(StringEscapeUtils.escapeHtml4(answers.get(i)));
        }
        return result.toString();
    }

    public List<String> getAnswers() {
        return answers;
    }

    /**
     * Short answer labels for axes, group names and typed groups; the answers when the data gives
     * none.
     */
    public List<String> getAnswerLabels() {
        return answerLabels;
    }

    public int getAnswerCount() {
        return answers.size();
    }

    /**
     * The score of each answer: the x-value of the statistics, scaled integers for numeric
     * questions, the position of the day, month or year for date questions.
     */
    public List<Integer> getValues() {
        return values;
    }

    public OptimumType getOptimumType() {
        return optimumType;
    }

    public boolean isNumeric() {
        return type == QuestionType.NUMERIC_QUESTION;
    }

    public boolean isDate() {
        return type == QuestionType.DATE_QUESTION;
    }

    /**
     * A rating scale; single choice with linear answer weights is not counted here.
     */
    public boolean isOrdinal() {
        return type == QuestionType.SCALED_QUESTION;
    }

    /**
     * Whether the answers are ordered, so that median, quartiles and rank tests mean something.
     */
    public boolean hasStatistics() {
        return type == QuestionType.SCALED_QUESTION
                || type == QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS
                || type == QuestionType.NUMERIC_QUESTION || type == QuestionType.DATE_QUESTION;
    }

    public boolean isCorrelatable() {
        return type == QuestionType.NUMERIC_QUESTION || type == QuestionType.DATE_QUESTION;
    }

    public boolean isStacked() {
        return type == QuestionType.MULTIPLE_CHOICE_QUESTION;
    }

    /**
     * Whether the data file holds comparison values for this question.
     */
    public boolean isComparable() {
        return comparisonCounts != null;
    }

    public boolean isDescending() {
        return descending;
    }

    /**
     * Unit of a numeric question, null if it has none.
     */
    public String getUnit() {
        return unit;
    }

    public int getDecimals() {
        return decimals;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Date format with T (day), M (month) and J (year), e.g. "TT.MM.JJJJ".
     */
    public String getDateFormat() {
        return dateFormat;
    }

    public Date getMinDate() {
        return toDate(minDate);
    }

    public Date getMaxDate() {
        return toDate(maxDate);
    }

    /**
     * The date the data were taken (ISO "2015-06-30"), null if the file gives none.
     */
    public String getDateValue() {
        return dateValue;
    }

    /** Mean of the comparison group, NaN without comparison values. */
    public double getMean() {
        return isComparable() ? Statistics.mean(values, comparisonCounts) : Double.NaN;
    }

    /** Median of the comparison group, NaN without comparison values. */
    public double getMedian() {
        return isComparable() ? Statistics.computeCenter(values, comparisonCounts) : Double.NaN;
    }

    /** Standard deviation of the comparison group, NaN without comparison values. */
    public double getStandardDeviation() {
        return isComparable() ? Statistics.computeStandardDeviation(values, comparisonCounts) : Double.NaN;
    }

    /** Lower quartile of the comparison group, NaN without comparison values. */
    public double getLowerValue() {
        return isComparable() ? Statistics.computeLower(values, comparisonCounts) : Double.NaN;
    }

    /** Upper quartile of the comparison group, NaN without comparison values. */
    public double getUpperValue() {
        return isComparable() ? Statistics.computeUpper(values, comparisonCounts) : Double.NaN;
    }

    /**
     * Deviation of this data from the comparison group (Mann-Whitney); not comparable when there
     * are no comparison values or too few answers. Never null.
     */
    public CellSignificance getSignificance() {
        return significance;
    }

    /**
     * [i] is true when answer i occurs in the data of the filter.
     */
    public boolean[] getIncludedAnswers(AnswerFilter filter) {
        List<Integer> counts = filter.getDistribution(this, false);
        boolean[] included = new boolean[counts.size()];
        for (int i = 0; i < included.length; i++) {
            included[i] = counts.get(i) > 0;
        }
        return included;
    }

    /**
     * Compares the answer counts of the data with the comparison counts and keeps the result for
     * getSignificance. Questions without comparison values or without order stay not comparable.
     */
    void computeSignificance(AnswerFilter data) {
        if (!isComparable() || !hasStatistics()) {
            significance = CellSignificance.forComparability(Comparability.NOT_COMPARABLE);
            return;
        }
        try {
            significance = Statistics.compareCounts(data.getDistribution(this, false), comparisonCounts);
        } catch (InsufficientDataException e) {
            significance = CellSignificance.forComparability(Comparability.NOT_COMPARABLE);
        }
    }

    void setLabel(String label) {
        this.label = label;
    }

    /** One label per answer (DataReader checks the number). */
    void setAnswerLabels(List<String> answerLabels) {
        this.answerLabels = Collections.unmodifiableList(new ArrayList<>(answerLabels));
    }

    void setOptimumType(OptimumType optimumType) {
        this.optimumType = optimumType;
    }

    void setDescending(boolean descending) {
        this.descending = descending;
    }

    void setNumberFormat(String unit, int decimals, int min, int max, double weight) {
        this.unit = unit == null || unit.isEmpty() ? null : unit;
        this.decimals = decimals;
        this.min = min;
        this.max = max;
        this.weight = weight;
    }

    void setDateRange(String dateFormat, LocalDate minDate, LocalDate maxDate) {
        this.dateFormat = dateFormat;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    void setDateValue(String dateValue) {
        this.dateValue = dateValue;
    }

    /**
     * Answer counts of the comparison group, one per answer (DataReader checks the number).
     */
    void setComparisonCounts(List<Integer> counts) {
        this.comparisonCounts = Collections.unmodifiableList(new ArrayList<>(counts));
    }
}
