package SourceFile;

/**
 * Detailstufe der Signifikanz- und Abweichungsanzeige: LOW für den Bildschirm, HIGH für den
 * Druck. Der Text geht in die Icon-Namen ein, z.B. "signifikanz_left_low".
 */
public enum DivergenceData {

    LOW,
    HIGH;

    @Override
    public String toString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
