package SourceFile;

import com.lowagie.text.Chunk;

import java.io.IOException;

/**
 * One icon tag found by TagParser.match: where it starts in the searched text and how many
 * characters it takes.
 */
public class TagMatch {
	public final int offset;
	public final int length;
	private final TagParser parser;

	TagMatch(TagParser parser, int offset, int length) {
		this.parser = parser;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * The icon as an image chunk, lowered by a third of its height to sit on the text line.
	 */
	public Chunk toChunk() throws IOException {
		return PdfTextUtil.createImageChunk(parser.getIconPath(), parser.getWidth(), parser.getHeight(), true);
	}
}
