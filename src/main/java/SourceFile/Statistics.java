package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

/**
 * Kennzahlen und Tests über Antworthäufigkeiten. Listen von Werten und Häufigkeiten gehören
 * über den Index zusammen (Antwort i hat Wert values[i] und counts[i] Nennungen); gezählt wird
 * bis zur kürzeren Liste.
 */
public final class Statistics {

    /** Ab diesem Effekt (|z| / Wurzel N) gilt ein signifikanter Unterschied als stark. */
    public static final double STRONG_EFFECT = 0.3;

    private static final NormalDistribution NORMAL = new NormalDistribution(null, 0, 1);

    private Statistics() {
    }

    /**
     * Mittelwert der Stichprobe "values[i] counts[i]-mal".
     *
     * @return Mittelwert, NaN ohne Nennungen
     */
    public static double mean(List<Integer> values, List<Integer> counts) {
        double sum = 0;
        long n = 0;
        for (int i = 0; i < Math.min(values.size(), counts.size()); i++) {
            int c = count(counts, i);
            sum += (double) values.get(i) * c;
            n += c;
        }
        return n == 0 ? Double.NaN : sum / n;
    }

    /**
     * @return Index der häufigsten Antwort (bei Gleichstand die erste), -1 ohne Nennungen
     */
    public static int computeMode(List<Integer> counts) {
        int mode = -1;
        int max = 0;
        for (int i = 0; i < counts.size(); i++) {
            if (count(counts, i) > max) {
                max = count(counts, i);
                mode = i;
            }
        }
        return mode;
    }

    /** @return Median, NaN ohne Nennungen */
    public static double computeCenter(List<Integer> indices, List<Integer> counts) {
        return quantile(indices, counts, 0.5);
    }

    /** @return erstes Quartil, NaN ohne Nennungen */
    public static double computeLower(List<Integer> indices, List<Integer> counts) {
        return quantile(indices, counts, 0.25);
    }

    /** @return drittes Quartil, NaN ohne Nennungen */
    public static double computeUpper(List<Integer> indices, List<Integer> counts) {
        return quantile(indices, counts, 0.75);
    }

    /** Erster Wert des alternativen Paars: der Mittelwert. */
    public static double computeMean(List<Integer> indices, List<Integer> counts) {
        return mean(indices, counts);
    }

    /** Zweiter Wert des alternativen Paars: die Standardabweichung (Stichprobe, N-1; 0 für N &lt;= 1). */
    public static double computeStandardDeviation(List<Integer> indices, List<Integer> counts) {
        double mean = mean(indices, counts);
        double squares = 0;
        long n = 0;
        for (int i = 0; i < Math.min(indices.size(), counts.size()); i++) {
            int c = count(counts, i);
            double d = indices.get(i) - mean;
            squares += d * d * c;
            n += c;
        }
        return n <= 1 ? 0 : Math.sqrt(squares / (n - 1));
    }

    /**
     * Quantil der ausgeschriebenen, sortierten Stichprobe mit linearer Interpolation an der
     * Stelle h = (N-1)p.
     */
    private static double quantile(List<Integer> indices, List<Integer> counts, double p) {
        TreeMap<Integer, Long> sample = new TreeMap<>();
        long n = 0;
        for (int i = 0; i < Math.min(indices.size(), counts.size()); i++) {
            int c = count(counts, i);
            if (c > 0) {
                sample.merge(indices.get(i), (long) c, Long::sum);
                n += c;
            }
        }
        if (n == 0) {
            return Double.NaN;
        }
        double h = (n - 1) * p;
        long lower = (long) Math.floor(h);
        double below = valueAt(sample, lower);
        if (h == lower) {
            return below;
        }
        return below + (h - lower) * (valueAt(sample, lower + 1) - below);
    }

    /** Wert an Position pos (ab 0) der ausgeschriebenen Stichprobe. */
    private static double valueAt(TreeMap<Integer, Long> sample, long pos) {
        long seen = 0;
        for (Map.Entry<Integer, Long> e : sample.entrySet()) {
            seen += e.getValue();
            if (pos < seen) {
                return e.getKey();
            }
        }
        return sample.lastKey();
    }

    private static int count(List<Integer> counts, int i) {
        Integer c = counts.get(i);
        return c == null || c < 0 ? 0 : c;
    }

    /**
     * Der Mann-Whitney-U-Test (Wilcoxon-Rangsummentest), zweiseitig: Normalnäherung mit
     * Bindungskorrektur, mittlere Ränge, ohne Stetigkeitskorrektur; über zwei Häufigkeitslisten
     * derselben Frage, die Antworten nach ihrer Position geordnet (Antwort i hat Rang i).
     *
     * @param counts1 Häufigkeiten der ersten Gruppe je Antwort
     * @param counts2 Häufigkeiten der zweiten Gruppe je Antwort
     * @return Ergebnis mit p; stark, wenn |z| / Wurzel N mindestens STRONG_EFFECT ist
     * @throws InsufficientDataException wenn eine Gruppe weniger als zwei Nennungen hat
     */
    public static CellSignificance compareCounts(List<Integer> counts1, List<Integer> counts2)
            throws InsufficientDataException {
        double z = mannWhitneyZ(counts1, counts2);
        long n = 0;
        for (int i = 0; i < Math.min(counts1.size(), counts2.size()); i++) {
            n += count(counts1, i) + count(counts2, i);
        }
        return new CellSignificance(twoSidedP(z), Math.abs(z) / Math.sqrt(n) >= STRONG_EFFECT);
    }

    /** z-Wert des U-Tests über Häufigkeiten je geordneter Antwort; 0, wenn alle Werte gleich sind. */
    private static double mannWhitneyZ(List<Integer> counts1, List<Integer> counts2)
            throws InsufficientDataException {
        int k = Math.min(counts1.size(), counts2.size());
        long n1 = 0, n2 = 0;
        for (int i = 0; i < k; i++) {
            n1 += count(counts1, i);
            n2 += count(counts2, i);
        }
        if (n1 < 2 || n2 < 2) {
            throw new InsufficientDataException("Zu wenige Antworten für einen Vergleich: " + n1 + " und " + n2);
        }
        double n = n1 + n2;
        double rankSum1 = 0;
        double tieTerm = 0;
        long before = 0;
        for (int i = 0; i < k; i++) {
            long t = count(counts1, i) + count(counts2, i);
            // mittlerer Rang der t gleichen Werte auf den Plätzen before+1 .. before+t
            double midRank = before + (t + 1) / 2.0;
            rankSum1 += midRank * count(counts1, i);
            tieTerm += (double) t * t * t - t;
            before += t;
        }
        double u1 = rankSum1 - n1 * (n1 + 1) / 2.0;
        double variance = n1 * n2 / 12.0 * ((n + 1) - tieTerm / (n * (n - 1)));
        if (variance <= 0) {
            return 0;
        }
        return (u1 - n1 * n2 / 2.0) / Math.sqrt(variance);
    }

    private static double twoSidedP(double z) {
        return Math.min(1, 2 * (1 - NORMAL.cumulativeProbability(Math.abs(z))));
    }

    /**
     * Rangkorrelation nach Spearman über die Datensätze, die beide Fragen beantwortet haben.
     *
     * @param x Wert je Datensatz, null = keine Antwort
     * @param y Wert je Datensatz (gleicher Index), null = keine Antwort
     * @return r mit p aus t = r Wurzel((n-2)/(1-r²)), n-2 Freiheitsgrade; NOT_AVAILABLE, wenn
     *         eine Frage nur einen Wert hat
     * @throws InsufficientDataException bei weniger als drei Paaren
     */
    public static CorrelationValue spearman(List<? extends Number> x, List<? extends Number> y)
            throws InsufficientDataException {
        List<double[]> pairs = new ArrayList<>();
        for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
            if (x.get(i) != null && y.get(i) != null) {
                pairs.add(new double[] { x.get(i).doubleValue(), y.get(i).doubleValue() });
            }
        }
        int n = pairs.size();
        if (n < 3) {
            throw new InsufficientDataException("Zu wenige gemeinsam beantwortete Fragebögen: " + n);
        }
        double[] a = new double[n];
        double[] b = new double[n];
        for (int i = 0; i < n; i++) {
            a[i] = pairs.get(i)[0];
            b[i] = pairs.get(i)[1];
        }
        if (isConstant(a) || isConstant(b)) {
            return CorrelationValue.of(CorrelationType.NOT_AVAILABLE);
        }
        double r = new SpearmansCorrelation().correlation(a, b);
        double p;
        if (Math.abs(r) >= 1) {
            p = 0;
        } else {
            double t = r * Math.sqrt((n - 2) / (1 - r * r));
            p = 2 * (1 - new TDistribution(null, n - 2).cumulativeProbability(Math.abs(t)));
        }
        return new CorrelationValue(r, p);
    }

    private static boolean isConstant(double[] values) {
        for (double v : values) {
            if (v != values[0]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param chiSquare Prüfgröße
     * @param df        Freiheitsgrade (mindestens 1)
     * @return p des Chi-Quadrat-Tests
     */
    public static double chiSquareP(double chiSquare, int df) {
        return 1 - new ChiSquaredDistribution(null, df).cumulativeProbability(chiSquare);
    }

    /**
     * @param z standardisierte Abweichung
     * @return zweiseitiges p der Standardnormalverteilung
     */
    public static double normalP(double z) {
        return twoSidedP(z);
    }
}
