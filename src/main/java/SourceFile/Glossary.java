package SourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Explanations of the terms linked in the sidebar help texts. The link target (href) is the key;
 * the texts come from glossary.properties (key.titel, key.text) and may link to other terms.
 */
public final class Glossary {

	private static final Logger LOG = Logger.getLogger(Glossary.class.getName());
	private static final String RESOURCE = "glossary.properties";
	private static final String RELATION = "beziehung";

	private static Properties entries;

	private Glossary() {
	}

	/**
	 * Link target of the "je mehr, desto mehr/weniger" relation (correlation help texts).
	 */
	public static String getRelationHref() {
		return RELATION;
	}

	/**
	 * Name of the term, or null if the glossary has no entry for the key.
	 */
	private static String getTitle(String key) {
		return lookup(key, "titel");
	}

	/**
	 * The entry as HTML fragment: bold name, then the explanation. Null for an unknown key.
	 */
	public static String get(String key) {
		String text = lookup(key, "text");
		if (text == null) {
			return null;
		}
		String title = getTitle(key);
		return title == null ? text : "<b>" + title + "</b><br>" + text;
	}

	private static String lookup(String key, String part) {
		if (key == null) {
			return null;
		}
		return load().getProperty(key.trim().toLowerCase(Locale.GERMAN) + "." + part);
	}

	private static synchronized Properties load() {
		if (entries == null) {
			entries = new Properties();
			try (InputStream in = Glossary.class.getResourceAsStream(RESOURCE)) {
				if (in == null) {
					LOG.severe("Glossar nicht gefunden: " + RESOURCE);
				} else {
					entries.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException ex) {
				LOG.log(Level.SEVERE, "Glossar konnte nicht gelesen werden", ex);
			}
		}
		return entries;
	}
}
