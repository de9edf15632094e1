/*
 * Checks AnswerParser's round trip between typed group text and one boolean per answer. Parsing
 * accepts numbers or letters with ranges; formatting writes consecutive selected answers as a
 * range.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The typed notation of answer groups in the group editor: "1,3-5" or "A-C".
 */
class AnswerParserTest {

    private static final List<String> NUMBERS = List.of("1", "2", "3", "4", "5", "6");
    private static final List<String> LETTERS = List.of("A", "B", "C", "D", "E");

    @Test
    void parsesNumbersAndRangesAndFormatsBack() {
        boolean[] group = AnswerParser.parse("1,3-5", NUMBERS, null);
        assertArrayEquals(new boolean[] { true, false, true, true, true, false }, group);
        assertEquals("1,3-5", AnswerParser.format(group, NUMBERS, null));
    }

    @Test
    void parsesLettersAndFormatsBack() {
        // Spaces around the letters and the dash are ignored.
        boolean[] group = AnswerParser.parse(" A - C ", LETTERS, null);
        assertArrayEquals(new boolean[] { true, true, true, false, false }, group);
        assertEquals("A-C", AnswerParser.format(group, LETTERS, null));
        // letters also address answers whose labels are other texts
        assertArrayEquals(new boolean[] { false, true, false }, AnswerParser.parse("b", List.of("gut", "mittel", "schlecht"), null));
    }

    @Test
    void answersWithoutDataDoNotBreakARun() {
        // Answer 3 has no data and is skipped when runs are built, so 1, 2 and 4 join into one
        // range although 3 is not in the group.
        boolean[] included = { true, true, false, true, true, true };
        boolean[] group = { true, true, false, true, false, false };
        assertEquals("1-4", AnswerParser.format(group, NUMBERS, included));
    }

    @Test
    void blankTextGivesNoGroup() {
        // Blank text yields an empty array, not six false entries.
        assertEquals(0, AnswerParser.parse("  ", NUMBERS, null).length);
        assertEquals(0, AnswerParser.parse("", NUMBERS, null).length);
    }
}
