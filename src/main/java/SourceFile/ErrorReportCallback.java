package SourceFile;

/**
 * Single callback for errors, warnings and status messages. The cause is optional.
 */
public interface ErrorReportCallback {

	/**
	 * Methode zur Meldung von Fehlerausnahmen, Warnungen und Statusmeldungen.
	 * 
	 * @param message Nachricht an den Nutzer
	 * @param cause optionale Ausnahme als Ursache der Meldung
	 * @param critical kritische Meldung
	 * @param source Quelle, die die Meldung absendet
	 * @param action Hintergrundaktion, zu der die Meldung gehört
	 */
	void report(String message, Throwable cause, boolean critical, Class<?> source, BackgroundAction action);


}
