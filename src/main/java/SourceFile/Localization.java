package SourceFile;

import java.util.Locale;

/**
 * The language of the texts shown.
 */
public final class Localization {
	private Localization() {
	}

	public static Locale getLocale() {
		return Messages.getLocale();
	}

	/** The text for display; the data's texts are already in the shown language. */
	public static String localize(String text) {
		return text;
	}
}
