package SourceFile;

/**
 * Der Filter hat eine Art, für die die Berechnung nicht vorgesehen ist (unchecked: ein
 * Programmfehler, kein Datenproblem).
 */
public class WrongFilterException extends RuntimeException {

    public WrongFilterException(String message) {
        super(message);
    }
}
