package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The style tags of survey texts: [b]…[/b] bold, [i]…[/i] italic, [u]…[/u] underlined and
 * [c fg=#rrggbb bg=#rrggbb]…[/c] for text and background colour; [br] breaks the line, [ ] is a
 * narrow space and [-] a soft hyphen. PdfTextUtil and DocxHelper parse them for the exports; the
 * methods here turn them into HTML for the screen.
 */
public final class StyleTags {

	/**
	 * Each opening tag at an even index, its closing tag right after it.
	 */
	public static final String[] TAGS = { "[b]", "[/b]", "[i]", "[/i]", "[u]", "[/u]" };

	/**
	 * Opening colour tag; group 1 is the whole tag with its brackets. It is closed by "[/c]".
	 */
	public static final Pattern COLOR_OPEN = Pattern.compile("(\\[c(?:\\s+[^\\]]*)?\\])");
	public static final Pattern FOREGROUND = Pattern.compile("\\bfg=([#\\w]+)");
	public static final Pattern BACKGROUND = Pattern.compile("\\bbg=([#\\w]+)");

	private static final String[] HTML_TAGS = { "<b>", "</b>", "<i>", "</i>", "<u>", "</u>" };

	private StyleTags() {
	}

	/**
	 * Finds the earliest opening (or closing) style tag.
	 *
	 * @return the tag's index in s and its index in TAGS, or {-1, -1} when there is none
	 */
	public static int[] find(String s, boolean opening) {
		int[] result = { -1, -1 };
		for (int i = opening ? 0 : 1; i < TAGS.length; i += 2) {
			int index = s.indexOf(TAGS[i]);
			if (index != -1 && (result[0] == -1 || index < result[0])) {
				result[0] = index;
				result[1] = i;
			}
		}

		return result;
	}

	/**
	 * An answer label as HTML, for use inside a sentence.
	 */
	public static String formatAnswer(String label) {
		return toHtml(label, false);
	}

	/**
	 * A whole text as HTML (without the html element); line breaks become &lt;br&gt;.
	 */
	public static String styleText(String text) {
		return toHtml(text, true);
	}

	private static String toHtml(String text, boolean lineBreaks) {
		if (text == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (Pair<String, Boolean> pair : Stuff.splitMarkup(text)) {
			String s = escape(pair.getLeft().replace("\r", ""));
			if (pair.getRight()) {
				s = convertTags(s);
			}
			if (lineBreaks) {
				s = s.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;").replace("\n", "<br>");
			}
			sb.append(s);
		}

		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String convertTags(String s) {
		for (int i = 0; i < TAGS.length; i++) {
			s = s.replace(TAGS[i], HTML_TAGS[i]);
		}
		s = s.replace("[br]", "<br>").replace("[ ]", "&#8239;").replace("[-]", "&shy;").replace("[/c]", "</span>");

		StringBuffer sb = new StringBuffer();
		Matcher m = COLOR_OPEN.matcher(s);
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(toSpan(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String toSpan(String tag) {
		StringBuilder style = new StringBuilder();
		Matcher fg = FOREGROUND.matcher(tag);
		if (fg.find()) {
			Color c = GuiUtils.parseColor(fg.group(1), null);
			if (c != null) {
				style.append("color:#").append(Stuff.toHexColor(c)).append(';');
			}
		}
		Matcher bg = BACKGROUND.matcher(tag);
		if (bg.find()) {
			Color c = GuiUtils.parseColor(bg.group(1), null);
			if (c != null) {
				style.append("background-color:#").append(Stuff.toHexColor(c)).append(';');
			}
		}

		return "<span style='" + style + "'>";
	}
}
