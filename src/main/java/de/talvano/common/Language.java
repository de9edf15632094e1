package de.talvano.common;

import java.util.Locale;

/**
 * The languages the program's texts exist in.
 */
public enum Language {
	GERMAN(Locale.GERMAN);

	private final Locale locale;

	Language(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public static Language getDefault() {
		return GERMAN;
	}
}
