package SourceFile;

/**
 * Lage der besten Antwort einer Bewertungsfrage.
 */
public enum OptimumType {

    /** Die erste Antwort ist die beste. */
    OPTIMUM_LEFT,
    /** Die letzte Antwort ist die beste. */
    OPTIMUM_RIGHT,
    /** Die mittlere Antwort ist die beste. */
    OPTIMUM_MIDDLE,
    /** Keine Antwort ist besser als eine andere. */
    OPTIMUM_UNDEFINED
}
