package SourceFile;

/**
 * Ansicht, die als Zeile zu einem Filter gehört; der Filter merkt sich solche Zeilen
 * ({@link SubsetFilter#addViewRow(ViewRow)}). Die Ansichten dieses Programms sind keine.
 */
public interface ViewRow extends QuestionView {
}
