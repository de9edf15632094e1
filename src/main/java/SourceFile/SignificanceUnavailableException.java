package SourceFile;

/**
 * Eine Signifikanz kann für diese Daten nicht berechnet werden.
 */
public class SignificanceUnavailableException extends DataException {

    public SignificanceUnavailableException(String message) {
        super(message);
    }
}
