/*
 * Builds records by hand for two five-answer scaled questions and checks how many complete pairs
 * calculateCorrelation needs. The record list is an instance field, so records added early in a
 * test still count for its later assertion.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A correlation needs at least three questionnaires that answered both questions.
 */
class CorrelationDataTest {

    private final Question first = scaled(1);
    private final Question second = scaled(2);
    private final AnswerFilter records = new AnswerFilter();

    private static Question scaled(int id) {
        // Weights 1..5 belong to answer indices 0..4, which turns the index pairs below into
        // (1,2), (3,4) and (5,5).
        return new Question(id, QuestionType.SCALED_QUESTION, "Frage " + id, "", List.of("1", "2", "3", "4", "5"),
                List.of(1, 2, 3, 4, 5));
    }

    private void addRecord(Integer answerFirst, Integer answerSecond) {
        AnswerSet record = new AnswerSet();
        record.setSingleAnswer(first, answerFirst);
        record.setSingleAnswer(second, answerSecond);
        records.addRecord(record);
    }

    @Test
    void fewerThanThreePairsThrow() throws Exception {
        // A null answer leaves that record out of the pairs, so the four records below give only
        // two.
        addRecord(0, 1);
        addRecord(2, 3);
        // answered only the first question: no pair
        addRecord(4, null);
        addRecord(null, 2);
        assertThrows(InsufficientDataException.class, () -> records.calculateCorrelation(first, second));

        addRecord(4, 4);
        // three pairs (1,2), (3,4), (5,5): ranks agree, rho = 1
        assertEquals(1.0, records.calculateCorrelation(first, second).getValue(), 1e-9);
    }
}
