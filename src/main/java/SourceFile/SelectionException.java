package SourceFile;

/**
 * Eine Gruppenauswahl im Dialog ist ungültig; die Meldung wird dem Benutzer gezeigt.
 */
public class SelectionException extends Exception {

    public SelectionException(String message) {
        super(message);
    }
}
