package SourceFile;

import javax.swing.JComponent;

/**
 * Erzeugt die Ansichten der Elemente eines Fragenkatalogs für eine Seite. Jede Seitenart hat ihre
 * eigene Fabrik; sie bestimmt die Ansicht einer Frage und die Darstellungsoptionen der Seite.
 */
public abstract class QuestionViewFactory {

	/**
	 * Erzeugt die Ansicht einer Frage.
	 *
	 * @param question die Frage
	 * @param catalog der Katalog mit den Antworten
	 * @return die Ansicht, oder <code>null</code>, wenn diese Seite die Frage nicht darstellt
	 */
	protected abstract DetailedQuestionView createQuestionView(Question question, ItemCatalog catalog);

	/**
	 * Erzeugt die Ansicht eines Elements: Fragen über {@link #createQuestionView}, alle übrigen
	 * Elemente (Überschriften, Texte) über {@link #createEntryView}.
	 *
	 * @return die Ansicht, oder <code>null</code>, wenn die Seite die Frage nicht darstellt
	 */
	public QuestionView createView(QuestionItem item, ItemCatalog catalog) {
		if (item.isQuestion()) {
			return createQuestionView((Question) item, catalog);
		}
		return createEntryView(item, catalog);
	}

	/**
	 * Erzeugt die Zeile einer Überschrift oder eines Textes.
	 */
	public QuestionView createEntryView(final QuestionItem entry, ItemCatalog catalog) {
		final JComponent component = UiFactory.getInstance().createHeadingPanel(entry.getText());
		return new QuestionView() {
			@Override
			public JComponent getComponent() {
				return component;
			}

			@Override
			public QuestionItem getItem() {
				return entry;
			}
		};
	}

	/**
	 * Erzeugt die Ansicht eines Berichtsteils; die Fabriken dieses Programms haben keine.
	 */
	protected ReportView createReport(ReportData data, ItemCatalog catalog) {
		return null;
	}

	/**
	 * @return <code>true</code>, wenn die Ansichten dieser Seite einen Werte-Balken (Legende mit
	 * Zählern) füllen
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * @param id Kennung einer Darstellungsoption des Menüs "Ansicht", z.B. ddShowPercent
	 * @return <code>true</code>, wenn die Option auf Seiten dieser Fabrik angeboten wird
	 */
	public boolean isSettingShown(String id) {
		return true;
	}
}
