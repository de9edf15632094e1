package SourceFile;

/**
 * Das Verfahren passt nicht zur Frage, z.B. ein Rangtest für eine Frage ohne Reihenfolge der
 * Antworten.
 */
public class CalculationException extends SignificanceUnavailableException {

    public CalculationException(String message) {
        super(message);
    }
}
