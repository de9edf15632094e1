package SourceFile;

/**
 * Zu wenige Antworten für eine Berechnung.
 */
public class InsufficientDataException extends SignificanceUnavailableException {

    public InsufficientDataException(String message) {
        super(message);
    }
}
