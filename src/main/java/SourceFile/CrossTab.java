package SourceFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Kreuztabelle zweier Fragen: Zeilen und Spalten sind die Gruppen der beiden Fragen, eine Zelle
 * zählt die Fragebögen, die in beiden Gruppen liegen. Dazu der Chi-Quadrat-Test nach Pearson
 * und je Zelle das angepasste standardisierte Residuum.
 */
public class CrossTab {

    private final List<?> rowLabels;
    private final List<?> columnLabels;
    private final int[][] cells;
    private final int[] rowTotals;
    private final int[] columnTotals;
    private int total;

    private double chiSquare;
    private int degreesOfFreedom;
    private boolean significanceEnabled;

    /**
     * @param rowLabels    Beschriftung je Zeilengruppe
     * @param columnLabels Beschriftung je Spaltengruppe
     * @param rowLists     je Fragebogen die Zeilengruppen, in denen seine Antwort liegt
     * @param columnLists  je Fragebogen (gleicher Index) die Spaltengruppen
     */
    public CrossTab(List<?> rowLabels, List<?> columnLabels, List<List<Integer>> rowLists,
            List<List<Integer>> columnLists) {
        this.rowLabels = rowLabels;
        this.columnLabels = columnLabels;
        int rows = rowLabels.size();
        int columns = columnLabels.size();
        cells = new int[rows][columns];
        rowTotals = new int[rows];
        columnTotals = new int[columns];
        for (int record = 0; record < Math.min(rowLists.size(), columnLists.size()); record++) {
            List<Integer> inRows = rowLists.get(record);
            List<Integer> inColumns = columnLists.get(record);
            if (inRows == null || inColumns == null) {
                continue;
            }
            for (Integer r : inRows) {
                for (Integer c : inColumns) {
                    if (r != null && c != null && r >= 0 && r < rows && c >= 0 && c < columns) {
                        cells[r][c]++;
                        rowTotals[r]++;
                        columnTotals[c]++;
                        total++;
                    }
                }
            }
        }
        computeChiSquare();
    }

    /**
     * Chi-Quadrat über die Zeilen und Spalten mit Einträgen. Der Test gilt, wenn mindestens zwei
     * Zeilen und Spalten besetzt sind, jede erwartete Häufigkeit mindestens 1 ist und höchstens
     * 20 % unter 5 liegen.
     */
    private void computeChiSquare() {
        int usedRows = 0, usedColumns = 0;
        for (int r : rowTotals) {
            usedRows += r > 0 ? 1 : 0;
        }
        for (int c : columnTotals) {
            usedColumns += c > 0 ? 1 : 0;
        }
        degreesOfFreedom = (usedRows - 1) * (usedColumns - 1);
        if (total == 0 || degreesOfFreedom < 1) {
            return;
        }
        int small = 0;
        boolean tooSmall = false;
        for (int r = 0; r < rowTotals.length; r++) {
            for (int c = 0; c < columnTotals.length; c++) {
                if (rowTotals[r] == 0 || columnTotals[c] == 0) {
                    continue;
                }
                double expected = expected(r, c);
                chiSquare += (cells[r][c] - expected) * (cells[r][c] - expected) / expected;
                if (expected < 1) {
                    tooSmall = true;
                } else if (expected < 5) {
                    small++;
                }
            }
        }
        significanceEnabled = !tooSmall && small <= 0.2 * usedRows * usedColumns;
    }

    private double expected(int r, int c) {
        return (double) rowTotals[r] * columnTotals[c] / total;
    }

    public int getRowCount() {
        return rowLabels.size();
    }

    public int getColumnCount() {
        return columnLabels.size();
    }

    public int getCellValue(Object rowLabel, Object columnLabel) {
        return cells[rowLabels.indexOf(rowLabel)][columnLabels.indexOf(columnLabel)];
    }

    public int getRowTotal(Object rowLabel) {
        return rowTotals[rowLabels.indexOf(rowLabel)];
    }

    public int getColumnTotal(Object columnLabel) {
        return columnTotals[columnLabels.indexOf(columnLabel)];
    }

    public int getTotal() {
        return total;
    }

    /** @return ob die Voraussetzungen des Chi-Quadrat-Tests erfüllt sind */
    public boolean isSignificanceEnabled() {
        return significanceEnabled;
    }

    public double getChiSquare() {
        return chiSquare;
    }

    /** @return p des Chi-Quadrat-Tests, -42 wenn der Test nicht gilt */
    public double getP() {
        return significanceEnabled ? Statistics.chiSquareP(chiSquare, degreesOfFreedom) : -42;
    }

    /** @return Kontingenzkoeffizient C = Wurzel(Chi² / (Chi² + N)) */
    public double getContingencyCoefficient() {
        return total == 0 ? 0 : Math.sqrt(chiSquare / (chiSquare + total));
    }

    /**
     * Tritt eine Kombination auffällig häufig oder selten auf? Angepasstes standardisiertes
     * Residuum d = (O - E) / Wurzel(E (1 - Zeilensumme/N) (1 - Spaltensumme/N)), p zweiseitig.
     *
     * @return Ergebnis der Zelle; nicht vergleichbar, wenn der Test nicht gilt
     */
    public CellSignificance getSignificance(Object rowLabel, Object columnLabel) {
        int r = rowLabels.indexOf(rowLabel);
        int c = columnLabels.indexOf(columnLabel);
        if (!significanceEnabled || rowTotals[r] == 0 || columnTotals[c] == 0
                || rowTotals[r] == total || columnTotals[c] == total) {
            return new CellSignificance(-42, false);
        }
        double expected = expected(r, c);
        double d = (cells[r][c] - expected) / Math.sqrt(expected * (1 - (double) rowTotals[r] / total)
                * (1 - (double) columnTotals[c] / total));
        return new CellSignificance(Statistics.normalP(d), false);
    }

    /** @return Legende: Chi-Quadrat-Test und Kontingenzkoeffizient */
    public StatusMessage getSummary() {
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        if (!significanceEnabled) {
            return new StatusMessage("Zu wenige Fragebögen je Zelle für einen Signifikanztest (N = " + total + ").");
        }
        double p = getP();
        Comparability level = Comparability.of(p);
        String text = "Chi\u00b2 = " + format.format(chiSquare) + " (df = " + degreesOfFreedom + ", N = " + total
                + "), " + CellSignificance.formatP(p) + ": ";
        text += level == Comparability.NOT_SIGNIFICANT ? "kein auffälliger Zusammenhang"
                : level + "er Zusammenhang";
        text += "; Kontingenzkoeffizient C = " + format.format(getContingencyCoefficient());
        return new StatusMessage(text);
    }
}
