package SourceFile;

import java.awt.Color;

/**
 * Stärke einer Korrelation. Die Reihenfolge der Konstanten ist die Reihenfolge der Zähler in
 * CorrelationSignificance; der Wert einer Stärkeklasse ist ihre Untergrenze für |r|.
 */
public enum CorrelationType {

    NOT_AVAILABLE(-42, "nicht berechenbar",
            "Für diese Fragen lässt sich keine Korrelation berechnen", "dd_korr_unverfuegbar",
            new Color(0xDDDDDD)),
    NO_CORRELATION(0, "keine", "Kein statistisch auffälliger Zusammenhang", "dd_korr_keine",
            new Color(0xF2F2F2)),
    WEAK(0.1, "schwach", "Schwacher Zusammenhang (|r| < 0,3)", "dd_korr_schwach",
            new Color(0xFFE08A)),
    MEDIUM(0.3, "mittel", "Mittlerer Zusammenhang (0,3 \u2264 |r| < 0,5)", "dd_korr_mittel",
            new Color(0xF5A040)),
    STRONG(0.5, "stark", "Starker Zusammenhang (|r| \u2265 0,5)", "dd_korr_stark",
            new Color(0xD9482B));

    private final double value;
    private final String label;
    private final String description;
    private final String iconName;
    private final Color color;

    CorrelationType(double value, String label, String description, String iconName, Color color) {
        this.value = value;
        this.label = label;
        this.description = description;
        this.iconName = iconName;
        this.color = color;
    }

    /**
     * Stärkeklasse eines Betrags eines signifikanten Koeffizienten; -42 ist "nicht berechenbar",
     * 0 "keine Korrelation".
     *
     * @param absoluteValue |r|, 0 oder -42
     * @return Klasse
     */
    public static CorrelationType classify(double absoluteValue) {
        if (Double.isNaN(absoluteValue) || absoluteValue < 0) {
            return NOT_AVAILABLE;
        } else if (absoluteValue == 0) {
            return NO_CORRELATION;
        } else if (absoluteValue < MEDIUM.value) {
            return WEAK;
        } else if (absoluteValue < STRONG.value) {
            return MEDIUM;
        }
        return STRONG;
    }

    public double getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    /** @return Name des Icons (IconLoader), "_klein" angehängt für das kleine */
    public String getIconName() {
        return iconName;
    }

    /** @return Farbe der Klasse in der Anzeige */
    public Color getColor() {
        return color;
    }

    /**
     * @param type Klasse
     * @return Position in der Zählerreihenfolge
     */
    public static int indexOf(CorrelationType type) {
        return type.ordinal();
    }
}
