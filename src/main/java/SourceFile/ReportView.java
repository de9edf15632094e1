package SourceFile;

/**
 * Ansicht eines Berichtsteils, die eine {@link QuestionViewFactory} zu {@link ReportData} liefern kann.
 * Keine der vorhandenen Fabriken erzeugt eine.
 */
public interface ReportView extends QuestionView {
}
