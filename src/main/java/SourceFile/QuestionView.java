package SourceFile;

import javax.swing.JComponent;

/**
 * Ansicht eines Elements des Fragenkatalogs, wie sie eine {@link QuestionViewFactory} erzeugt.
 */
public interface QuestionView {

	/**
	 * @return die Komponente, die die Ansicht auf der Seite darstellt
	 */
	JComponent getComponent();

	/**
	 * @return das dargestellte Element (Frage, Überschrift oder Text)
	 */
	QuestionItem getItem();
}
