/*
 * Stand-in for com.lowagie.text.pdf.HyphenationSoftHyphen, a class the PDF code uses that
 * OpenPDF does not contain. It breaks a word only at its soft hyphens (U+00AD) and is set on the
 * chunks of a segment that holds one (PdfTextUtil.toChunksWithMode).
 */
package com.lowagie.text.pdf;

/**
 * Hyphenates a word at the last soft hyphen whose prefix, followed by a hyphen, still fits into the
 * remaining width of the line.
 */
public class HyphenationSoftHyphen implements HyphenationEvent {
	private static final char SOFT_HYPHEN = '\u00AD';

	private String post = "";

	public HyphenationSoftHyphen() {
	}

	@Override
	public String getHyphenSymbol() {
		return "-";
	}

	@Override
	public String getHyphenatedWordPre(String word, BaseFont font, float fontSize, float remainingWidth) {
		post = word;
		if (word == null || font == null) {
			return "";
		}

		int index = word.lastIndexOf(SOFT_HYPHEN);
		while (index > 0) {
			String pre = word.substring(0, index).replace(String.valueOf(SOFT_HYPHEN), "") + getHyphenSymbol();
			if (font.getWidthPoint(pre, fontSize) <= remainingWidth) {
				post = word.substring(index + 1);
				return pre;
			}
			index = word.lastIndexOf(SOFT_HYPHEN, index - 1);
		}

		return "";
	}

	@Override
	public String getHyphenatedWordPost() {
		return post;
	}
}
