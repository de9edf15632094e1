package de.talvano.common;

import SourceFile.Network;
import SourceFile.Platform;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Static helpers for strings, colours, dates, files and starting other programs.
 */
public final class Stuff {
	private static final Logger LOG = Logger.getLogger(Stuff.class.getName());

	/** Stands for a line break in texts taken over from other programs. */
	private static final String MARKER = "\uFB16\uFEF5\uA77D";

	/** A formula segment; it is handed on without tag parsing. */
	private static final Pattern RAW_SEGMENT = Pattern.compile("\\[mathml[^\\]]*].*?\\[/mathml]", Pattern.DOTALL);

	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	private static final Pattern BREAK = Pattern.compile("<br\\s*/?>|</p>", Pattern.CASE_INSENSITIVE);

	private static final String W3CDTF = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private Stuff() {
	}

	/**
	 * The time token of the update check, e.g. "20240131154500" (Berlin time).
	 */
	public static String formatTimestamp(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return format.format(date);
	}

	/**
	 * Reads the lines of a text resource (UTF-8). An empty body gives an empty list.
	 */
	public static List<String> readLines(URL url) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(Network.openConnection(url, false).getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * A duration for display: "45 s", "2:05 min" or "1:02:05 h".
	 */
	public static String formatDuration(long seconds) {
		seconds = Math.max(0, seconds);
		if (seconds < 60) {
			return seconds + " s";
		}
		if (seconds < 3600) {
			return String.format(Locale.ROOT, "%d:%02d min", seconds / 60, seconds % 60);
		}
		return String.format(Locale.ROOT, "%d:%02d:%02d h", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * A byte count for display, e.g. "512 Byte", "12,5 KB", "3,4 MB".
	 */
	public static String formatByteCount(int bytes) {
		String[] units = { "KB", "MB", "GB" };
		if (Math.abs(bytes) < 1024) {
			return bytes + " Byte";
		}
		double value = bytes;
		int unit = -1;
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.GERMAN));
		return format.format(value) + " " + units[unit];
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * With trim, a text of white space only counts as empty as well.
	 */
	public static boolean isEmpty(String s, boolean trim) {
		if (s == null) {
			return true;
		}
		return trim ? s.trim().isEmpty() : s.isEmpty();
	}

	/**
	 * Cuts the text to maxLength characters, the last one being "…".
	 */
	public static String abbreviate(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, Math.max(0, maxLength - 1)) + "\u2026";
	}

	/**
	 * Cuts the text to at most maxLength characters.
	 */
	public static String truncate(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, maxLength);
	}

	/**
	 * Replaces path segments after the first one by "…" until the path fits, e.g.
	 * "/home/anna/…/destille/log". The last segment is always kept.
	 */
	public static String abbreviatePath(String path, int maxLength, String separator) {
		if (path == null || path.length() <= maxLength) {
			return path;
		}
		String[] parts = path.split(Pattern.quote(separator), -1);
		// An absolute path keeps its root and first folder.
		int head = parts.length > 1 && parts[0].isEmpty() ? 2 : 1;
		String start = String.join(separator, List.of(parts).subList(0, Math.min(head, parts.length)));
		for (int drop = 1; head + drop < parts.length; drop++) {
			String candidate = start + separator + "\u2026" + separator
					+ String.join(separator, List.of(parts).subList(head + drop, parts.length));
			if (candidate.length() <= maxLength) {
				return candidate;
			}
		}
		return abbreviate(path, maxLength);
	}

	/**
	 * Joins the entries from start on with sep; lastSep stands between the last two. A non-null
	 * quote is put around each entry; skipEmpty leaves out empty entries.
	 */
	public static String join(List<String> entries, int start, String quote, String sep, String lastSep,
			boolean skipEmpty) {
		List<String> used = new ArrayList<>();
		for (int i = Math.max(0, start); i < entries.size(); i++) {
			String entry = entries.get(i);
			if (skipEmpty && isEmpty(entry, true)) {
				continue;
			}
			used.add(quote == null ? entry : quote + entry + quote);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < used.size(); i++) {
			if (i > 0) {
				sb.append(i == used.size() - 1 && lastSep != null ? lastSep : sep);
			}
			sb.append(used.get(i));
		}
		return sb.toString();
	}

	public static boolean isReadableDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canRead();
	}

	public static boolean isWritableDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canWrite();
	}

	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * "text/html" for a text starting with &lt;html&gt; (case ignored), else "text/plain".
	 */
	public static String getContentType(String text) {
		if (text != null && text.trim().toLowerCase(Locale.ROOT).startsWith("<html>")) {
			return "text/html";
		}
		return "text/plain";
	}

	/**
	 * Plain text of an HTML text: line breaks for &lt;br&gt; and paragraph ends, tags dropped,
	 * entities resolved.
	 */
	public static String htmlToText(String html) {
		if (html == null) {
			return null;
		}
		String text = html.replaceAll("[\r\n]", "");
		text = BREAK.matcher(text).replaceAll("\n");
		text = TAG.matcher(text).replaceAll("");
		return StringEscapeUtils.unescapeHtml4(text).trim();
	}

	/**
	 * Reads "#RRGGBB", "RRGGBB", "#RGB" or "#AARRGGBB". Unreadable text gives null when lenient,
	 * otherwise an IllegalArgumentException.
	 */
	public static Color toColor(String text, boolean lenient) {
		try {
			String hex = text.trim();
			if (hex.startsWith("#")) {
				hex = hex.substring(1);
			}
			if (hex.length() == 3) {
				hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
			}
			if (hex.length() == 6) {
				return new Color(Integer.parseInt(hex, 16));
			}
			if (hex.length() == 8) {
				return new Color((int) Long.parseLong(hex, 16), true);
			}
			throw new NumberFormatException(text);
		} catch (RuntimeException e) {
			if (lenient) {
				return null;
			}
			throw new IllegalArgumentException("Keine Farbe: " + text, e);
		}
	}

	/** "#rrggbb" for use in HTML and CSS. */
	public static String toHtmlColor(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** "RRGGBB" without "#", as Word wants it; null for null. */
	public static String toHexColor(Color color) {
		if (color == null) {
			return null;
		}
		return String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}

	/** W3CDTF in UTC, e.g. "2024-01-31T14:45:00Z". */
	public static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(W3CDTF, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** The inverse of formatDate; null when the text is no such date. */
	public static Date parseDate(String text) {
		if (isEmpty(text, true)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(W3CDTF, Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Splits a styled text into segments to parse (true) and formula segments
	 * "[mathml …]…[/mathml]" that are handed on as they are (false).
	 */
	public static List<Pair<String, Boolean>> splitMarkup(String text) {
		List<Pair<String, Boolean>> segments = new ArrayList<>();
		if (text == null) {
			return segments;
		}
		Matcher m = RAW_SEGMENT.matcher(text);
		int pos = 0;
		while (m.find()) {
			if (m.start() > pos) {
				segments.add(Pair.of(text.substring(pos, m.start()), true));
			}
			segments.add(Pair.of(m.group(), false));
			pos = m.end();
		}
		if (pos < text.length() || segments.isEmpty()) {
			segments.add(Pair.of(text.substring(pos), true));
		}
		return segments;
	}

	/** Turns the line break markers of taken-over texts into line breaks. */
	public static String replaceMarkers(String text) {
		return text == null ? null : text.replace(MARKER, "\n");
	}

	/** Unifies line ends to "\n" and the Unicode form to NFC. */
	public static String normalizeText(String text) {
		if (text == null) {
			return "";
		}
		return Normalizer.normalize(text.replace("\r\n", "\n").replace('\r', '\n'), Normalizer.Form.NFC);
	}

	/**
	 * A file by its path; a relative path that does not exist is looked up next to this class.
	 */
	public static File getFile(String name) {
		File file = new File(name);
		if (!file.exists()) {
			URL url = Stuff.class.getResource(name);
			if (url != null && "file".equals(url.getProtocol())) {
				try {
					return new File(url.toURI());
				} catch (Exception e) {
					LOG.log(Level.FINE, "no file for " + url, e);
				}
			}
		}
		return file;
	}

	/**
	 * A non-null message shows the wait cursor on the window (the message goes into the log), null
	 * resets it.
	 */
	public static void setWaitMessage(Window window, String message) {
		if (window == null) {
			return;
		}
		if (message != null) {
			LOG.log(Level.FINE, message);
			window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			window.setCursor(null);
		}
	}

	/** Opens a file with the program the desktop assigns to it. */
	public static boolean openFile(String path) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(new File(path));
				return true;
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Desktop could not open " + path, e);
		}
		return runSystemOpener(path);
	}

	public static boolean openFolder(String path) {
		return openFile(path);
	}

	public static boolean openUrl(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url.trim()));
				return true;
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Desktop could not browse " + url, e);
		}
		return runSystemOpener(url.trim());
	}

	/**
	 * Starts the downloaded update (a jar) with the running Java; true when it started.
	 */
	public static boolean launchFile(String path) {
		File java = new File(new File(System.getProperty("java.home"), "bin"), Platform.isWindows() ? "java.exe" : "java");
		try {
			new ProcessBuilder(java.getAbsolutePath(), "-jar", path).inheritIO().start();
			return true;
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Could not launch " + path, e);
			return false;
		}
	}

	private static boolean runSystemOpener(String target) {
		String[] command;
		if (Platform.isWindows()) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", target };
		} else if (Platform.isMac()) {
			command = new String[] { "open", target };
		} else {
			command = new String[] { "xdg-open", target };
		}
		try {
			new ProcessBuilder(command).start();
			return true;
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Could not open " + target, e);
			return false;
		}
	}
}
