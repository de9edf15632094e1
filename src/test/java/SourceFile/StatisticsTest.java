package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * p-values of tiny data sets worked out by hand (formulas in the comments), and the levels
 * significant / very / highly (p &lt; 0.05 / 0.01 / 0.001).
 */
class StatisticsTest {

    @Test
    void mannWhitneyWithoutAndWithTies() throws Exception {
        // x = 1..4, y = 5..8 (one count per answer): rank sum of x = 10, U = 10 - 4*5/2 = 0, E(U) = 8,
        // Var = 4*4*9/12 = 12, z = -8 / sqrt(12) = -2.3094, p = 2 (1 - Phi(2.3094)) = 0.020921
        assertEquals(0.020921, Statistics.compareCounts(List.of(1, 1, 1, 1, 0, 0, 0, 0),
                List.of(0, 0, 0, 0, 1, 1, 1, 1)).getWeight(), 1e-5);

        // answers 1,1,1,2,2,3 against 1,2,2,3,3,3 (counts per answer 3,2,1 and 1,2,3): three tie
        // groups of 4 with mid-ranks 2.5, 6.5, 10.5; rank sum = 3*2.5 + 2*6.5 + 10.5 = 31, U = 10,
        // E(U) = 18, Var = 36/12 * (13 - 3*(4^3-4)/(12*11)) = 34.90909, z = -1.354006, p = 0.175734
        CellSignificance result = Statistics.compareCounts(List.of(3, 2, 1), List.of(1, 2, 3));
        assertEquals(0.175734, result.getWeight(), 1e-5);
        assertFalse(result.isSignificant());
        assertEquals(Comparability.NOT_SIGNIFICANT, result.getComparability());
    }

    @Test
    void spearmanOverPairs() throws Exception {
        // x = 1..5, y = 2,1,4,3,5 (null pairs are left out): sum d^2 = 4, rho = 1 - 6*4/(5*24) = 0.8,
        // t = 0.8 sqrt(3 / 0.36) = 2.3094 with 3 df; t distribution with 3 df:
        // F(t) = 1/2 + (a/(1+a^2) + atan a)/pi, a = t/sqrt(3) = 4/3 -> p = 2 (1 - F) = 0.104088
        List<Integer> x = new ArrayList<>(List.of(1, 2, 3, 4, 5));
        List<Integer> y = new ArrayList<>(List.of(2, 1, 4, 3, 5));
        x.add(3);
        y.add(null);
        CorrelationValue value = Statistics.spearman(x, y);
        assertEquals(0.8, value.getValue(), 1e-9);
        assertEquals(0.104088, value.getP(), 1e-5);
        assertTrue(value.isValid());
        assertFalse(value.isSignificant());
        assertEquals(CorrelationType.NO_CORRELATION, value.getType());
    }

    @Test
    void chiSquareAndAdjustedResiduals() {
        // 2x2 table [[12, 3], [3, 12]]: every expected count 7.5, chi^2 = 4 * 4.5^2 / 7.5 = 10.8,
        // df = 1, p = erfc(sqrt(10.8 / 2)) = 0.001015; adjusted residual of cell (0,0):
        // (12 - 7.5) / sqrt(7.5 * 0.5 * 0.5) = 3.2863 (= sqrt(10.8)), p = 0.001015; C = sqrt(10.8/40.8)
        List<List<Integer>> rows = new ArrayList<>();
        List<List<Integer>> columns = new ArrayList<>();
        addRecords(rows, columns, 0, 0, 12);
        addRecords(rows, columns, 0, 1, 3);
        addRecords(rows, columns, 1, 0, 3);
        addRecords(rows, columns, 1, 1, 12);
        List<String> rowLabels = List.of("1", "2");
        List<String> columnLabels = List.of("A", "B");
        CrossTab table = new CrossTab(rowLabels, columnLabels, rows, columns);

        assertEquals(12, table.getCellValue("1", "A"));
        assertEquals(15, table.getRowTotal("2"));
        assertEquals(30, table.getTotal());
        assertTrue(table.isSignificanceEnabled());
        assertEquals(10.8, table.getChiSquare(), 1e-9);
        assertEquals(0.001015, table.getP(), 1e-6);
        assertEquals(0.514496, table.getContingencyCoefficient(), 1e-6);

        CellSignificance cell = table.getSignificance("1", "A");
        assertEquals(0.001015, cell.getWeight(), 1e-6);
        assertTrue(cell.isVerySignificant());
        assertFalse(cell.isHighlySignificant());
    }

    private static void addRecords(List<List<Integer>> rows, List<List<Integer>> columns, int row, int column,
            int count) {
        for (int i = 0; i < count; i++) {
            rows.add(List.of(row));
            columns.add(List.of(column));
        }
    }

    @Test
    void levelsMapP() {
        assertEquals(Comparability.NOT_SIGNIFICANT, new CellSignificance(0.05, false).getComparability());
        CellSignificance significant = new CellSignificance(0.04, true);
        assertTrue(significant.isSignificant());
        assertFalse(significant.isVerySignificant());
        assertTrue(significant.isStrong());
        CellSignificance very = new CellSignificance(0.009, false);
        assertTrue(very.isVerySignificant());
        assertFalse(very.isHighlySignificant());
        assertTrue(new CellSignificance(0.0009, false).isHighlySignificant());
        CellSignificance none = new CellSignificance(-42, true);
        assertEquals(Comparability.NOT_COMPARABLE, none.getComparability());
        assertEquals(-42, none.getValue());
        assertFalse(none.isStrong());

        CorrelationValue correlation = new CorrelationValue(-0.6, 0.004);
        assertTrue(correlation.isVerySignificant());
        assertFalse(correlation.isHighlySignificant());
        assertTrue(correlation.isNegative());
        assertEquals(CorrelationType.STRONG, correlation.getType());
    }
}
