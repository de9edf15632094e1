package SourceFile;

import de.talvano.common.Language;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's texts (bundle SourceFile/messages.properties) and a few string comparisons.
 */
public final class Messages {
	private static final Logger LOG = Logger.getLogger(Messages.class.getName());

	private static final String BUNDLE = "SourceFile.messages";

	private static Locale locale = Locale.GERMAN;

	private static ResourceBundle bundle;

	private Messages() {
	}

	/**
	 * Sets the language of the texts; a null or empty language means German.
	 */
	public static synchronized void setLocale(String language, String country, String variant) {
		if (language == null || language.isEmpty()) {
			locale = Locale.GERMAN;
		} else {
			locale = new Locale(language, country == null ? "" : country, variant == null ? "" : variant);
		}
		bundle = null;
	}

	public static synchronized Locale getLocale() {
		return locale;
	}

	private static synchronized ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = loadBundle(locale);
		}
		return bundle;
	}

	private static ResourceBundle loadBundle(Locale l) {
		// Without a text file for the locale the German base file is used, whatever the default
		// locale of the machine is.
		return ResourceBundle.getBundle(BUNDLE, l, ResourceBundle.Control.getNoFallbackControl(
				ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	/**
	 * The text of the key; with arguments it is a MessageFormat pattern. A missing key gives the
	 * key itself.
	 */
	public static String getMessage(String key, Object... args) {
		String pattern;
		try {
			pattern = getBundle().getString(key);
		} catch (MissingResourceException e) {
			LOG.log(Level.WARNING, "Missing message: " + key);
			return key;
		}
		if (args == null || args.length == 0) {
			return pattern;
		}
		return new MessageFormat(pattern, getLocale()).format(args);
	}

	/** The text of the key in the given language; a missing key gives the key itself. */
	public static String getMessage(Language language, String key) {
		try {
			return loadBundle(language.getLocale()).getString(key);
		} catch (MissingResourceException e) {
			LOG.log(Level.WARNING, "Missing message: " + key);
			return key;
		}
	}

	public static boolean hasMessage(Language language, String key) {
		return loadBundle(language.getLocale()).containsKey(key);
	}

	public static boolean hasMessage(String key) {
		return getBundle().containsKey(key);
	}

	/** The text when the given text is a message key, otherwise the text itself. */
	public static String resolve(String text) {
		if (text != null && hasMessage(text)) {
			return getMessage(text);
		}
		return text;
	}

	/** Null-safe equality. */
	public static boolean isEqual(String a, String b) {
		return Objects.equals(a, b);
	}

	/** Null-safe comparison of file extensions, ignoring case. */
	public static boolean isSameExtension(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Lower case, independent of the machine's language. */
	public static String normalize(String s) {
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}
}
