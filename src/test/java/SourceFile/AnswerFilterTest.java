/*
 * Checks AnswerFilter.computeSubsets against counts recomputed by hand from the sample records.
 * The catalog is read once and three of its questions serve as filter and counted questions. Each
 * SubsetFilter gets its questions and per-group answer selections before computeSubsets runs, and
 * every resulting list holds one count per answer followed by the group's record total.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Filters on the sample data split the records into groups as their answers say.
 */
class AnswerFilterTest {

    private static ItemCatalog catalog;
    private static AnswerFilter records;
    private static Question study;
    private static Question clarity;
    private static Question materials;

    @BeforeAll
    static void readSample() throws Exception {
        catalog = Sample.load();
        records = catalog.getAnswerFilter();
        study = Sample.question(catalog, 3);
        clarity = Sample.question(catalog, 7);
        materials = Sample.question(catalog, 8);
    }

    /**
     * The counts of the clarity question (with the number of answering records appended) over
     * the records whose study answer lies in the given answers.
     */
    private static List<Integer> expectedCounts(List<Integer> studyAnswers, boolean inside) throws Exception {
        List<Integer> studies = records.getAnswerIndices(study);
        List<Integer> answers = records.getAnswerIndices(clarity);
        // One slot per clarity answer plus a final total; with five answers there are six slots,
        // the sixth counting every matching record.
        List<Integer> counts = new ArrayList<>(Collections.nCopies(clarity.getAnswerCount() + 1, 0));
        for (int r = 0; r < records.size(); r++) {
            // A record counts when its study answer's membership agrees with inside and it
            // answered clarity; with inside false, records without a valid study answer fall into
            // the rest as well.
            if (studyAnswers.contains(studies.get(r)) == inside && AnswerFilter.isValidIndex(answers.get(r))) {
                counts.set(answers.get(r), counts.get(answers.get(r)) + 1);
                counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
            }
        }
        return counts;
    }

    @Test
    void oneGroupSplitsIntoGroupAndRest() throws Exception {
        SubsetFilter filter = new SubsetFilter(ColumnSpec.ONE_GROUP, 1, catalog);
        filter.addQuestion(study);
        // Ticks study answers 0 and 2 for group 0; the expected second list holds all other
        // records.
        filter.setSelection(study, new boolean[] {true, false, true}, 0);

        List<List<Integer>> subsets = records.computeSubsets(clarity, filter, true);
        assertEquals(2, subsets.size());
        assertEquals(expectedCounts(Arrays.asList(0, 2), true), subsets.get(0));
        assertEquals(expectedCounts(Arrays.asList(0, 2), false), subsets.get(1));
        // 18 Informatik and 10 Physik records, all of which answered the clarity question
        assertEquals(28, (int) subsets.get(0).get(5));
    }

    @Test
    void twoGroupsSplitIntoTheTwoGroups() throws Exception {
        SubsetFilter filter = new SubsetFilter(ColumnSpec.TWO_GROUPS, 1, catalog);
        filter.addQuestion(study);
        // Group 0 takes study answer 0 only and group 1 answer 1 only, so records with answer 2
        // appear in neither list.
        filter.setSelection(study, new boolean[] {true, false, false}, 0);
        filter.setSelection(study, new boolean[] {false, true, false}, 1);

        List<List<Integer>> subsets = records.computeSubsets(clarity, filter, true);
        assertEquals(Arrays.asList(expectedCounts(Collections.singletonList(0), true),
                expectedCounts(Collections.singletonList(1), true)), subsets);
    }

    @Test
    void multipleChoiceAllNeedsEveryTickedAnswer() throws Exception {
        SubsetFilter filter = new SubsetFilter(ColumnSpec.ONE_GROUP, 1, catalog);
        filter.addQuestion(materials);
        // Skript and Vorlesungsvideos
        filter.setSelection(materials, new boolean[] {true, false, true, false}, 0);
        int both = 0;
        int either = 0;
        // Per record, the indices of the answers it ticked.
        for (List<Integer> ticked : records.getIndexLists(materials)) {
            both += ticked.contains(0) && ticked.contains(2) ? 1 : 0;
            either += ticked.contains(0) || ticked.contains(2) ? 1 : 0;
        }

        // the filter question's own counts: the group's total is its number of records
        List<Integer> any = records.computeSubsets(materials, filter, true).get(0);
        // Index 4 is the total after the question's four answers; in the default mode a record
        // needs only one of the ticked answers.
        assertEquals(either, (int) any.get(4));
        filter.setMatchAll(materials, true);
        List<Integer> all = records.computeSubsets(materials, filter, true).get(0);
        assertEquals(both, (int) all.get(4));
        // Under match-all every record in the group ticked both answers, so each of their counts
        // equals the total.
        assertEquals(both, (int) all.get(0));
        assertEquals(both, (int) all.get(2));
        // counted in the file: 32 records ticked Skript or Videos, 10 ticked both
        assertEquals(32, either);
        assertEquals(10, both);
    }
}
