/*
 * Checks how survey texts with [b], [i] and [mathml] markers turn into PDF chunks through
 * PdfTextUtil.toChunks and into Word runs through DocxHelper.createRuns. The chunks and runs are
 * found by their trimmed text. Styles are then read from the iText font or the docx4j run
 * properties. Unknown tags, unmatched closing tags and unclosed formulas must keep the text around
 * them.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.docx4j.wml.Text;
import org.junit.jupiter.api.Test;

/**
 * The style tags and formula markers of survey texts in the PDF chunks and in the Word runs.
 */
class StyleTagsTest {

	/**
	 * Two tagged words with the plain " und " between them; after the tags are removed the text
	 * reads "fett und kursiv".
	 */
	private static final String TEXT = "[b]fett[/b] und [i]kursiv[/i]";
	/**
	 * The base font is 10 pt and normal, so any bold or italic found must come from the tags.
	 */
	private static final FontSet FONT = FontSet.of(10.0F, Font.NORMAL);

	@Test
	void boldAndItalicInPdf() {
		Vector<Chunk> chunks = PdfTextUtil.toChunks(TEXT, FONT);

		assertEquals("fett und kursiv", pdfText(chunks));
		Chunk fett = pdfChunk(chunks, "fett");
		assertTrue(hasStyle(fett, Font.BOLD, "bold"));
		assertFalse(hasStyle(fett, Font.ITALIC, "oblique"));
		Chunk kursiv = pdfChunk(chunks, "kursiv");
		assertTrue(hasStyle(kursiv, Font.ITALIC, "oblique"));
		assertFalse(hasStyle(kursiv, Font.BOLD, "bold"));
		Chunk und = pdfChunk(chunks, "und");
		// The plain word gets neither style, so a style does not carry past its closing tag.
		assertFalse(hasStyle(und, Font.BOLD, "bold") || hasStyle(und, Font.ITALIC, "oblique"));
	}

	@Test
	void boldAndItalicInWord() {
		List<R> runs = DocxHelper.createRuns(TEXT);

		assertEquals("fett und kursiv", wordText(runs));
		RPr fett = wordRun(runs, "fett").getRPr();
		// In docx4j a set style has a non-null element in the run properties, and an unset one is
		// null.
		assertNotNull(fett.getB());
		assertNull(fett.getI());
		RPr kursiv = wordRun(runs, "kursiv").getRPr();
		assertNotNull(kursiv.getI());
		assertNull(kursiv.getB());
		RPr und = wordRun(runs, "und").getRPr();
		// A run without styles may have no run properties at all, so null counts as unstyled.
		assertTrue(und == null || und.getB() == null && und.getI() == null);
	}

	@Test
	void unknownTagIsNoStyle() {
		String text = "[s]durch[/s] [b]fett[/b]";

		Vector<Chunk> chunks = PdfTextUtil.toChunks(text, FONT);
		// The unknown [s] tag stays in the text as literal characters, while the known [b] around
		// "fett" is still applied.
		assertEquals("[s]durch[/s] fett", pdfText(chunks));
		Chunk literal = pdfChunk(chunks, "[s]durch[/s]");
		assertFalse(hasStyle(literal, Font.BOLD, "bold") || hasStyle(literal, Font.ITALIC, "oblique")
				|| hasStyle(literal, Font.UNDERLINE, "underline"));

		List<R> runs = DocxHelper.createRuns(text);
		assertEquals("[s]durch[/s] fett", wordText(runs));
		RPr rpr = wordRun(runs, "[s]durch[/s]").getRPr();
		assertTrue(rpr == null || rpr.getB() == null && rpr.getI() == null && rpr.getU() == null);
		assertNotNull(wordRun(runs, "fett").getRPr().getB());
	}

	@Test
	void textAfterAFormulaInWord() {
		List<R> runs = DocxHelper.createRuns("vor [mathml]<mi>x</mi>[/mathml] nach");
		// In Word the formula markers stay in the text as written, and the text after the formula
		// is still emitted.
		assertEquals("vor [mathml]<mi>x</mi>[/mathml] nach", wordText(runs));
	}

	@Test
	void textBeforeAnUnmatchedClosingTagInWord() {
		List<R> runs = DocxHelper.createRuns("[b]fett[/b] kursiv[/i] normal");
		assertEquals("fett kursiv normal", wordText(runs));
		// The unmatched [/i] still makes the text before it italic, back to the end of the bold
		// part, while "normal" after it stays upright.
		assertNotNull(wordRun(runs, "kursiv").getRPr().getI());
		RPr normal = wordRun(runs, "normal").getRPr();
		assertTrue(normal == null || normal.getI() == null);
	}

	@Test
	void unclosedFormulaKeepsTheFollowingText() {
		StringBuilder after = new StringBuilder();
		// With no closing marker renderChunk returns null and appends the chunk plus every
		// remaining token to after. The tokenizer returns its "\n" delimiters, which gives
		// "[mathml]<mi>x</mi>" + "\n" + "erste" + "\n" + "zweite".
		assertNull(MathmlConverter.renderChunk("[mathml]<mi>x</mi>", new StringTokenizer("\nerste\nzweite", "\n", true),
				FONT, new StringBuilder(), after));
		assertEquals("[mathml]<mi>x</mi>\nerste\nzweite", after.toString());
	}

	/**
	 * A style shows either as the font's style bit or, where the font family has a face of its own
	 * for it (Helvetica-Bold), in the name of the base font.
	 */
	private static boolean hasStyle(Chunk chunk, int style, String faceName) {
		Font font = chunk.getFont();
		// Without a base font the name is empty, so only the font's style bit can count.
		String name = font.getBaseFont() == null ? ""
				: font.getBaseFont().getPostscriptFontName().toLowerCase(Locale.ROOT);
		// Italic faces are named "Italic" in some families (Times-Italic) and "Oblique" in others
		// (Helvetica-Oblique), so both names count for italic.
		if (style == Font.ITALIC && name.contains("italic")) {
			return true;
		}
		return (font.getStyle() & style) != 0 || name.contains(faceName);
	}

	private static String pdfText(List<Chunk> chunks) {
		StringBuilder sb = new StringBuilder();
		chunks.forEach(c -> sb.append(c.getContent()));
		// Trimming drops the spaces at the ends, which the chunks may carry around the tags.
		return sb.toString().trim();
	}

	private static Chunk pdfChunk(List<Chunk> chunks, String text) {
		// The first chunk whose trimmed content equals the text is used; a miss fails with the
		// whole chunk list in the message.
		return chunks.stream().filter(c -> c.getContent().trim().equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError("no chunk " + text + " in " + chunks));
	}

	private static String runText(R run) {
		StringBuilder sb = new StringBuilder();
		for (Object o : run.getContent()) {
			// A run's content may hold Text wrapped in a JAXBElement, so it is unwrapped before
			// the type check.
			Object v = o instanceof javax.xml.bind.JAXBElement ? ((javax.xml.bind.JAXBElement<?>) o).getValue() : o;
			if (v instanceof Text) {
				sb.append(((Text) v).getValue());
			}
		}
		return sb.toString();
	}

	private static String wordText(List<R> runs) {
		StringBuilder sb = new StringBuilder();
		runs.forEach(r -> sb.append(runText(r)));
		return sb.toString().trim();
	}

	private static R wordRun(List<R> runs, String text) {
		return runs.stream().filter(r -> runText(r).trim().equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError("no run " + text));
	}
}
