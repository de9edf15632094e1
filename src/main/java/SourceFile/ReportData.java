package SourceFile;

/**
 * Daten eines Berichtsteils, zu denen {@link ViewFactory2#createReport(ReportData, ItemCatalog)} eine
 * Ansicht liefern kann.
 */
public interface ReportData {
}
