package SourceFile;

import java.util.List;

/**
 * Icon tags of the PDF text: a tag such as "[pfeil]" stands for a small icon, at the start of a
 * paragraph (PdfTextUtil.stripImageTag) or inside a line (PdfTextUtil.toChunksWithMode).
 */
public class TagParser {

	private static final TagParser[] PARSERS = {
			new TagParser("dd_pfeil_weiter", 9.0F, 9.0F, "[pfeil]", "[weiter]"),
			new TagParser("dd_pfeil_zurueck", 9.0F, 9.0F, "[zurück]", "[zurueck]"),
			new TagParser("dd_kolben_start", 12.0F, 12.0F, "[kolben]", "[destille]") };

	private final String iconPath;
	private final float width;
	private final float height;
	private final List<String> prefixes;

	private TagParser(String iconPath, float width, float height, String... prefixes) {
		this.iconPath = iconPath;
		this.width = width;
		this.height = height;
		this.prefixes = List.of(prefixes);
	}

	/**
	 * @param i 0 to 2; other values are taken modulo the number of parsers, so this never gives null
	 */
	public static TagParser get(int i) {
		return PARSERS[Math.floorMod(i, PARSERS.length)];
	}

	/**
	 * The earliest icon tag of any parser in the text (the longer tag wins at the same place), or null.
	 */
	public static TagMatch match(String text) {
		if (text == null) {
			return null;
		}

		TagMatch best = null;
		for (TagParser parser : PARSERS) {
			for (String prefix : parser.prefixes) {
				int offset = text.indexOf(prefix);
				if (offset >= 0 && (best == null || offset < best.offset
						|| offset == best.offset && prefix.length() > best.length)) {
					best = new TagMatch(parser, offset, prefix.length());
				}
			}
		}

		return best;
	}

	public Iterable<String> getPrefixes() {
		return prefixes;
	}

	/**
	 * Name of the icon for IconLoader.
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * Width of the icon in the PDF in points.
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Height of the icon in the PDF in points.
	 */
	public float getHeight() {
		return height;
	}
}
