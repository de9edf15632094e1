package SourceFile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Antworttabelle einer Frage: je Antwort Beschriftung, Anzahl und Anteil über alle Fragebögen,
 * dazu je nach SubsetMode eine oder zwei Spalten mit den Anzahlen der Gruppen.
 */
public class TableModel {

    private final List<String> labels;
    private final List<Integer> counts;
    private final int answered;
    private final int noAnswer;
    private final Integer[] first;
    private final Integer[] second;

    /**
     * @param labels   Beschriftung je Antwort
     * @param counts   Anzahl je Antwort über alle Fragebögen
     * @param answered Fragebögen mit Antwort (bei Mehrfachauswahl nicht die Summe der Anzahlen)
     * @param noAnswer Fragebögen ohne Antwort
     */
    public TableModel(List<String> labels, List<Integer> counts, int answered, int noAnswer) {
        this.labels = new ArrayList<>(labels);
        this.counts = new ArrayList<>(counts);
        this.answered = answered;
        this.noAnswer = noAnswer;
        this.first = new Integer[labels.size()];
        this.second = new Integer[labels.size()];
    }

    /** Setzt die Anzahl der (ersten) Gruppe für eine Antwort. */
    public void set(int row, Integer n) {
        first[row] = n;
    }

    /** Setzt die Anzahlen beider Gruppen für eine Antwort. */
    public void set(int row, Integer n1, Integer n2) {
        first[row] = n1;
        second[row] = n2;
    }

    /**
     * Baut die Tabelle: Zeile 0 Kopf, dann eine Zeile je Antwort, mit insertNullAnswers zuletzt
     * eine Zeile "keine Antwort". Spalten: Antwort, Anzahl, Anteil, dann 0 (NONE), 1 (ONE_COLUMN)
     * oder 2 (TWO_COLUMNS) Gruppenspalten.
     *
     * @param mode              Gruppenspalten
     * @param insertNullAnswers Zeile für Fragebögen ohne Antwort
     * @return Tabelle
     */
    public String[][] build(SubsetMode mode, boolean insertNullAnswers) {
        List<String> header = new ArrayList<>(List.of("Antwort", "Anzahl", "Anteil"));
        if (mode == SubsetMode.ONE_COLUMN) {
            header.add("Gruppe");
        } else if (mode == SubsetMode.TWO_COLUMNS) {
            header.add("Gruppe 1");
            header.add("Gruppe 2");
        }
        int base = answered + (insertNullAnswers ? noAnswer : 0);
        int rows = labels.size() + (insertNullAnswers ? 1 : 0);
        String[][] table = new String[rows + 1][];
        table[0] = header.toArray(new String[0]);
        for (int i = 0; i < labels.size(); i++) {
            int count = i < counts.size() && counts.get(i) != null ? counts.get(i) : 0;
            table[i + 1] = row(mode, header.size(), labels.get(i), count, base, first[i], second[i]);
        }
        if (insertNullAnswers) {
            table[rows] = row(mode, header.size(), "keine Antwort", noAnswer, base, null, null);
        }
        return table;
    }

    private static String[] row(SubsetMode mode, int width, String label, int count, int base, Integer n1,
            Integer n2) {
        String[] row = new String[width];
        row[0] = label;
        row[1] = String.valueOf(count);
        row[2] = base == 0 ? "" : percent(100.0 * count / base);
        if (mode == SubsetMode.ONE_COLUMN || mode == SubsetMode.TWO_COLUMNS) {
            row[3] = n1 == null ? "" : n1.toString();
        }
        if (mode == SubsetMode.TWO_COLUMNS) {
            row[4] = n2 == null ? "" : n2.toString();
        }
        return row;
    }

    private static String percent(double value) {
        return new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(value) + " %";
    }
}
