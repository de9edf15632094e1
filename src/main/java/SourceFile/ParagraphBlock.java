/*
 * Wraps one built paragraph together with the optional bullet list around it and its leading.
 * Callers take whichever element should be placed in the document from getElement.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.List;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;

public class ParagraphBlock {
	private Paragraph paragraph;
	private List list;
	private float leading;

	public ParagraphBlock(Paragraph paragraph, List list, float leading) {
		this.paragraph = paragraph;
		this.list = list;
		this.leading = leading;
	}

	/**
	 * A non-null list wins, because the paragraph's chunks were then already copied into its
	 * single list item.
	 */
	public Element getElement() {
		if (list != null) {
			return list;
		} else {
			return paragraph;
		}
	}

	public float computeLineHeight() {
		// Font descent values are negative, so Math.min starting at zero keeps the deepest descent
		// and Math.max the tallest ascent, each scaled to the chunk's font size.
		float minDescent = 0.0f;
		float maxAscent = 0.0f;
		boolean hasImage = false;
		for (Object o : paragraph.getChunks()) {
			if (!(o instanceof Chunk)) {
				continue;
			}

			Chunk chunk = (Chunk) o;
			if (chunk.getImage() != null) {
				hasImage = true;
			} else {
				Font font = chunk.getFont();
				if (font != null) {
					BaseFont baseFont = font.getBaseFont();
					if (baseFont != null) {
						minDescent = Math.min(minDescent, baseFont.getFontDescriptor(BaseFont.DESCENT, font.getSize()));
						maxAscent = Math.max(maxAscent, baseFont.getFontDescriptor(BaseFont.ASCENT, font.getSize()));
					}
				}
			}
		}

		return 0.0F;
	}
}
