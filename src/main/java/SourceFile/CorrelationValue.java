package SourceFile;

import java.awt.Dimension;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Rangkorrelation (Spearman) zweier Fragen mit Irrtumswahrscheinlichkeit.
 */
public class CorrelationValue {

    private final double value;
    private final double p;
    private final CorrelationType type;

    /**
     * @param value Koeffizient r (-1 bis 1)
     * @param p     Irrtumswahrscheinlichkeit (zweiseitig)
     */
    public CorrelationValue(double value, double p) {
        this.value = value;
        this.p = p;
        if (Double.isNaN(value) || Comparability.of(p) == Comparability.NOT_COMPARABLE) {
            type = CorrelationType.NOT_AVAILABLE;
        } else if (p < Comparability.SIGNIFICANT_LEVEL) {
            type = CorrelationType.classify(Math.abs(value));
        } else {
            type = CorrelationType.NO_CORRELATION;
        }
    }

    private CorrelationValue(CorrelationType type) {
        this.value = type == CorrelationType.NOT_AVAILABLE ? 0 : type.getValue();
        this.p = type == CorrelationType.NOT_AVAILABLE ? -42 : 1;
        this.type = type;
    }

    /**
     * Wert ohne Berechnung, z.B. NOT_AVAILABLE für "keine Daten".
     *
     * @param type Klasse
     * @return Wert dieser Klasse
     */
    public static CorrelationValue of(CorrelationType type) {
        return new CorrelationValue(type);
    }

    /** @return Größe der Halbkreis-Anzeige (Breite = doppelte Höhe) */
    public static Dimension getGaugeSize() {
        return new Dimension(60, 30);
    }

    /** @return Koeffizient r */
    public double getValue() {
        return value;
    }

    /** @return |r| */
    public double getAbsoluteValue() {
        return Math.abs(value);
    }

    /** @return Irrtumswahrscheinlichkeit, -42 wenn nicht berechnet */
    public double getP() {
        return p;
    }

    public CorrelationType getType() {
        return type;
    }

    public boolean isValid() {
        return type != CorrelationType.NOT_AVAILABLE;
    }

    public boolean isSignificant() {
        return isValid() && Comparability.of(p).compareTo(Comparability.SIGNIFICANT) >= 0;
    }

    public boolean isVerySignificant() {
        return isValid() && Comparability.of(p).compareTo(Comparability.VERY_SIGNIFICANT) >= 0;
    }

    public boolean isHighlySignificant() {
        return isValid() && Comparability.of(p) == Comparability.HIGHLY_SIGNIFICANT;
    }

    /** @return signifikant positiver Zusammenhang ("je mehr, desto mehr") */
    public boolean isPositive() {
        return isSignificant() && value > 0;
    }

    /** @return signifikant negativer Zusammenhang ("je mehr, desto weniger") */
    public boolean isNegative() {
        return isSignificant() && value < 0;
    }

    /** Tooltip, z.B. "r = 0,42, signifikant (p = 1,2 %)". */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Korrelation nicht berechenbar";
        }
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        String text = "r = " + format.format(value);
        if (p >= 0 && p <= 1) {
            text += ", " + Comparability.of(p) + " (" + CellSignificance.formatP(p) + ")";
        }
        return text;
    }
}
