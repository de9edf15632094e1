package SourceFile;

/**
 * Daten eines Berichtsteils, zu denen {@link QuestionViewFactory#createReport(ReportData, ItemCatalog)} eine
 * Ansicht liefern kann.
 */
public interface ReportData {
}
