package SourceFile;

/**
 * Seite oder Ansicht, die die Darstellungsoptionen des Menüs "Ansicht" übernimmt.
 */
public interface StyleAware {

	/**
	 * Übernimmt die aktuellen Darstellungsoptionen.
	 *
	 * @param settings Darstellungsoptionen
	 */
	void applyStyle(StyleSettings settings);

	/**
	 * Gibt an, ob die Darstellungsoption mit dieser Kennung hier eine Wirkung hat.
	 *
	 * @param optionId Kennung der Option, z.B. ddShowPercent
	 * @return <code>true</code>, wenn die Option angeboten werden soll
	 */
	boolean accepts(String optionId);
}
