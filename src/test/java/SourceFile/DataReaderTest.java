/*
 * Reads .destil files through the sample loader and DataReader and checks what is parsed and how
 * failures are reported. The sample test walks the catalog's items in order, separating headings
 * from questions, then checks types, derived answer lists and distributions. The two failure tests
 * write a small file into a JUnit temporary directory and expect typed exceptions.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading .destil files: the sample data, a newer version and a file that is broken JSON.
 */
class DataReaderTest {

    @Test
    void readsSample() throws Exception {
        ItemCatalog catalog = Sample.load();
        assertEquals("Grundlagen der Statistik", catalog.getTitle());
        assertEquals("Vorlesung mit Übung, Sommersemester 2015", catalog.getDescription());

        List<String> headings = new ArrayList<>();
        List<Question> questions = new ArrayList<>();
        // Items come in file order; each is sorted as heading or question, and any other item is
        // skipped.
        Iterator<QuestionItem> items = catalog.iterateQuestions();
        while (items.hasNext()) {
            QuestionItem item = items.next();
            if (item.isHeading()) {
                headings.add(item.getText());
            } else if (item.isQuestion()) {
                questions.add((Question) item);
            }
        }
        assertEquals(Arrays.asList("Allgemeines", "Inhalt und Aufwand"), headings);
        List<QuestionType> types = new ArrayList<>();
        questions.forEach(q -> types.add(q.getType()));
        assertEquals(Arrays.asList(QuestionType.SINGLE_CHOICE_QUESTION, QuestionType.SCALED_QUESTION,
                QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS, QuestionType.SCALED_QUESTION,
                QuestionType.MULTIPLE_CHOICE_QUESTION, QuestionType.NUMERIC_QUESTION, QuestionType.DATE_QUESTION),
                types);
        assertEquals(Arrays.asList("Informatik", "Mathematik", "Physik"), questions.get(0).getAnswers());
        // numeric: every value from min 0 to max 12; date: every month from 03.2015 to 07.2015
        assertEquals(13, questions.get(5).getAnswerCount());
        assertEquals(Arrays.asList("03.2015", "04.2015", "05.2015", "06.2015", "07.2015"),
                questions.get(6).getAnswers());
        assertTrue(questions.get(1).isComparable());

        AnswerFilter records = catalog.getAnswerFilter();
        // With true a null-count slot follows the five answers, 3+10+15+7+2+3 = 40, every record;
        // with false there is no such slot, and 30+28+12+8 = 78 exceeds 40 because one record can
        // tick several answers.
        assertEquals(40, records.size());
        // Counted in the file's 40 records for question 4: answers 0..4, and 3 records with null.
        assertEquals(Arrays.asList(3, 10, 15, 7, 2, 3), records.getDistribution(questions.get(1), true));
        // Multiple choice counts the records that ticked each answer.
        assertEquals(Arrays.asList(30, 28, 12, 8), records.getDistribution(questions.get(4), false));
    }

    @Test
    void newerVersionIsRefused(@TempDir Path dir) throws Exception {
        File file = write(dir, "{\"version\": 2, \"title\": \"neu\", \"items\": [], \"records\": []}");
        VersionException e = assertThrows(VersionException.class, () -> DataReader.read(file, null));
        // The exception carries both the file's version and the highest readable one.
        assertEquals(2, e.getVersion());
        assertEquals(1, e.getMaxVersion());
    }

    @Test
    void nonJsonNamesTheProblem(@TempDir Path dir) throws Exception {
        // The text stops before the closing brace; it is 30 characters long, so the reported place
        // is the end of the input.
        File file = write(dir, "{\"version\": 1, \"title\": \"Kurs\"");
        DataException e = assertThrows(DataException.class, () -> DataReader.read(file, null));
        // The reason names the file and the place, without quoting the input.
        assertTrue(e.getMessage().startsWith("Die Datei test.destil ist keine gültige JSON-Datei"), e.getMessage());
        assertTrue(e.getMessage().endsWith("at character 30"), e.getMessage());
    }

    private static File write(Path dir, String content) throws Exception {
        // Always the name test.destil, which the error-message test expects to find in the
        // message.
        Path path = dir.resolve("test.destil");
        Files.write(path, content.getBytes(StandardCharsets.UTF_8));
        return path.toFile();
    }
}
