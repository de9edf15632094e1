/*
 * One paragraph input run, holding either raw text or a ready-made chunk.
 */
package SourceFile;

import com.lowagie.text.Chunk;

public class TextRun {
	String text;
	Chunk chunk;

	public TextRun(String text) {
		this.text = text;
	}

	public TextRun(Chunk chunk) {
		this.chunk = chunk;
	}
}
