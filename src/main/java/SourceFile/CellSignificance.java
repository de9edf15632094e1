package SourceFile;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.Icon;

/**
 * Ergebnis eines Signifikanztests: Irrtumswahrscheinlichkeit p, daraus die Stufe
 * (Comparability), und ob der Effekt stark ist.
 */
public class CellSignificance {

    /** Icon-Größe je Detailstufe (LOW: Bildschirm, HIGH: Druck). */
    private static final Dimension LOW_ICON = new Dimension(40, 20), HIGH_ICON = new Dimension(160, 80);

    private final double p;
    private final boolean strong;
    private final Comparability comparability;

    /**
     * @param p      Irrtumswahrscheinlichkeit; negativ (-42) = nicht berechenbar
     * @param strong starker Effekt (nur bei signifikanten Ergebnissen wirksam)
     */
    public CellSignificance(double p, boolean strong) {
        this(p, strong, Comparability.of(p));
    }

    private CellSignificance(double p, boolean strong, Comparability comparability) {
        this.p = p;
        this.comparability = comparability;
        this.strong = strong && isSignificant();
    }

    /**
     * Ergebnis, von dem nur die Stufe bekannt ist.
     *
     * @param comparability Stufe
     * @return Ergebnis ohne p (getWeight liefert -42)
     */
    public static CellSignificance forComparability(Comparability comparability) {
        return new CellSignificance(-42, false, comparability);
    }

    public Comparability getComparability() {
        return comparability;
    }

    /** @return Zählwert der Stufe (für DeviationSignificance) */
    public double getValue() {
        return comparability.getValue();
    }

    /** @return p; kleinere Werte sind auffälliger */
    public double getWeight() {
        return p;
    }

    public boolean isSignificant() {
        return comparability.compareTo(Comparability.SIGNIFICANT) >= 0;
    }

    public boolean isVerySignificant() {
        return comparability.compareTo(Comparability.VERY_SIGNIFICANT) >= 0;
    }

    public boolean isHighlySignificant() {
        return comparability == Comparability.HIGHLY_SIGNIFICANT;
    }

    /** @return signifikant mit starkem Effekt */
    public boolean isStrong() {
        return strong;
    }

    /** @return Icon der Stufe */
    public Icon getIcon() {
        return IconLoader.getIcon(comparability);
    }

    /**
     * @param level Detailstufe
     * @return Icon der Stufe in der Größe der Detailstufe
     */
    public Icon iconFor(DivergenceData level) {
        return IconLoader.load(comparability.getIconName() + "_" + level);
    }

    /**
     * Platz für die Anzeige einer Detailstufe: das auf 70 % verkleinerte Icon über dem
     * Abweichungspfeil (Divergence), 4 Pixel Abstand.
     *
     * @param level Detailstufe
     * @return Größe
     */
    public static Dimension getSize(DivergenceData level) {
        Dimension icon = level == DivergenceData.HIGH ? HIGH_ICON : LOW_ICON;
        Dimension arrow = Divergence.sizeFor(level);
        return new Dimension(Math.max(arrow.width, (int) (0.7f * icon.width)),
                (int) (0.7f * icon.height) + 4 + arrow.height);
    }

    /** Tooltip, z.B. "signifikant (p = 0,3 %)". */
    @Override
    public String toString() {
        if (comparability == Comparability.NOT_COMPARABLE || p < 0) {
            return comparability.toString();
        }
        return comparability + " (" + formatP(p) + ")";
    }

    /**
     * Schreibt p in Prozent, z.B. "p = 0,3 %" oder "p < 0,1 %".
     *
     * @param p Irrtumswahrscheinlichkeit
     * @return Text
     */
    static String formatP(double p) {
        if (p < Comparability.HIGHLY_SIGNIFICANT_LEVEL) {
            return "p < 0,1 %";
        }
        DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        return "p = " + format.format(p * 100) + " %";
    }
}
