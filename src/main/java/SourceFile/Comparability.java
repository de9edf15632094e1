package SourceFile;

/**
 * Signifikanzstufe einer Abweichung (zweier Gruppen oder gegenüber der Vergleichsgruppe). Die
 * Reihenfolge der Konstanten ist die Reihenfolge der Zähler in DeviationSignificance.
 */
public enum Comparability {

    NOT_COMPARABLE(-42, "nicht vergleichbar", "Die Signifikanz kann nicht berechnet werden",
            "dd_sig_unvergleichbar"),
    NOT_SIGNIFICANT(0, "nicht signifikant",
            "Die Abweichung kann zufällig sein (p \u2265 5 %)", "dd_sig_nicht"),
    SIGNIFICANT(1, "signifikant", "Die Abweichung ist statistisch auffällig (p < 5 %)",
            "dd_sig_signifikant"),
    VERY_SIGNIFICANT(2, "sehr signifikant",
            "Die Abweichung ist statistisch sehr auffällig (p < 1 %)", "dd_sig_sehr"),
    HIGHLY_SIGNIFICANT(3, "hoch signifikant",
            "Die Abweichung ist statistisch hoch auffällig (p < 0,1 %)", "dd_sig_hoch");

    /** Grenzen der Irrtumswahrscheinlichkeit p für signifikant, sehr und hoch signifikant. */
    public static final double SIGNIFICANT_LEVEL = 0.05, VERY_SIGNIFICANT_LEVEL = 0.01,
            HIGHLY_SIGNIFICANT_LEVEL = 0.001;

    private final double value;
    private final String label;
    private final String description;
    private final String iconName;

    Comparability(double value, String label, String description, String iconName) {
        this.value = value;
        this.label = label;
        this.description = description;
        this.iconName = iconName;
    }

    /**
     * Ordnet eine Irrtumswahrscheinlichkeit ihrer Stufe zu; ein negativer Wert (-42) oder NaN
     * heißt "nicht berechenbar".
     *
     * @param p Irrtumswahrscheinlichkeit
     * @return Stufe
     */
    public static Comparability of(double p) {
        if (Double.isNaN(p) || p < 0) {
            return NOT_COMPARABLE;
        } else if (p < HIGHLY_SIGNIFICANT_LEVEL) {
            return HIGHLY_SIGNIFICANT;
        } else if (p < VERY_SIGNIFICANT_LEVEL) {
            return VERY_SIGNIFICANT;
        } else if (p < SIGNIFICANT_LEVEL) {
            return SIGNIFICANT;
        }
        return NOT_SIGNIFICANT;
    }

    /** @return Zählwert dieser Stufe (-42 = nicht vergleichbar) */
    public double getValue() {
        return value;
    }

    /** @return Name des Icons (IconLoader) */
    public String getIconName() {
        return iconName;
    }

    /** @return Zählwerte aller Stufen in Deklarationsreihenfolge */
    public static double[] getValues() {
        Comparability[] all = values();
        double[] result = new double[all.length];
        for (int i = 0; i < all.length; i++) {
            result[i] = all[i].value;
        }
        return result;
    }

    /** @return Beschriftungen aller Stufen */
    public static String[] getLabels() {
        Comparability[] all = values();
        String[] result = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            result[i] = all[i].label;
        }
        return result;
    }

    /** @return Beschreibungen aller Stufen */
    public static String[] getDescriptions() {
        Comparability[] all = values();
        String[] result = new String[all.length];
        for (int i = 0; i < all.length; i++) {
            result[i] = all[i].description;
        }
        return result;
    }

    /** @return Einheit der Zähler */
    public static String getUnit() {
        return "Fragen";
    }

    /**
     * @param c Stufe
     * @return Position der Stufe in getValues
     */
    public static int indexOf(Comparability c) {
        return c.ordinal();
    }

    /** @return Glossar-Verweis des Begriffs "Abweichung" */
    public static String getLink() {
        return "abweichung";
    }

    @Override
    public String toString() {
        return label;
    }
}
