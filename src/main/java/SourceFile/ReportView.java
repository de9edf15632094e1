package SourceFile;

/**
 * Ansicht eines Berichtsteils, die eine {@link ViewFactory2} zu {@link ReportData} liefern kann.
 * Keine der vorhandenen Fabriken erzeugt eine.
 */
public interface ReportView extends QuestionView {
}
