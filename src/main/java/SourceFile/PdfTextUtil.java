package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.HyphenationSoftHyphen;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPRow;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.draw.LineSeparator;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.OType;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Builds PDF text elements (chunks, paragraphs, lists, cell content) from
 * marked-up strings and measures the width of cells, tables and chunks.
 */
public class PdfTextUtil {
	private static final Logger LOGGER = Logger.getLogger(PdfTextUtil.class.getName());
	private static final Pattern BLANK_LINE_PATTERN = Pattern.compile("^\n*$");
	private static final Pattern LEADING_SPACE_PATTERN = Pattern.compile("^(\\s+).*$");
	private static final Pattern TRAILING_SPACE_PATTERN = Pattern.compile("^.*?(\\s+)$");
	private static final Pattern SUPPLEMENTARY_CHAR_PATTERN = Pattern.compile("[^\u0000-\uFFFF]");

	public static final Formatter OBJECT_TO_TEXT = (o) -> {
		if (!(o instanceof OType)) {
			return "";
		}

		return ((OType) o).getLabel();
	};

	public static final float SPACING_SMALL = cmToPoints(0.25f);
	public static final float SPACING_MEDIUM = cmToPoints(0.2946f);
	public static final float SPACING_LARGE = cmToPoints(0.268f);

	public static final LeadingProvider DEFAULT_LEADING = new LeadingProvider(120);

	private static TextProcessor textPreprocessor;
	private static FontResolver layoutSettings;

	public static float measureCellWidth(PdfPCell pdfPCell) {
		if (pdfPCell == null) {
			return 0.0f;
		}

		float padding = pdfPCell.getPaddingLeft() + pdfPCell.getPaddingRight();
		Object compositeElements = pdfPCell.getCompositeElements();
		if (compositeElements == null) {
			if (pdfPCell.getPhrase() == null || pdfPCell.getPhrase().isEmpty()) {
				if (!pdfPCell.getChunks().isEmpty()) {
					return measureChunksWidth(pdfPCell.getChunks()) + padding;
				}
				if (pdfPCell.getImage() != null) {
					return pdfPCell.getImage().getScaledWidth();
				}
				return padding;
			}

			compositeElements = pdfPCell.getPhrase();
		}

		float max = 0.0f;
		float acc = 0.0f;
		for (Object o : (List<Object>) compositeElements) {
			if (!(o instanceof Element)) {
				continue;
			}
			if (o instanceof Image) {
				max = Math.max(acc, max);
				max = Math.max(((Image) o).getScaledWidth(), max);
				acc = 0.0f;
			} else if (o instanceof PdfPTable) {
				max = Math.max(acc, max);
				max = Math.max(PdfTextUtil.measureTableWidth((PdfPTable) o), max);
				acc = 0.0f;
			} else if (o instanceof Paragraph) {
				max = Math.max(acc, max);
				max = Math.max(PdfTextUtil.measureElementWidth((Element) o), max);
				acc = 0.0f;
			} else {
				for (Object chunk : ((Element) o).getChunks()) {
					if (!(chunk instanceof Chunk)) {
						continue;
					}
					String content = ((Chunk) chunk).getContent();
					if (content != null && content.contains("\n")) {
						max = Math.max(acc, max);
						acc = 0.0f;
					}
					acc += ((Chunk) chunk).getWidthPoint();
				}
			}
		}

		return Math.max(acc, max) + padding;
	}

	public static float measureTableWidth(PdfPTable pdfPTable) {
		ArrayList rows = pdfPTable.getRows();
		float max = 0.0f;
		for (Object row : rows) {
			if (!(row instanceof PdfPRow)) {
				continue;
			}
			float tableRowWidth = 0.0f;
			PdfPCell[] cells = ((PdfPRow) row).getCells();
			for (PdfPCell cell : cells) {
				tableRowWidth += measureCellWidth(cell);
			}

			max = Math.max(tableRowWidth, max);
		}

		return max;
	}

	public static float measureElementWidth(Element element) {
		if (element instanceof PdfPTable) {
			return measureTableWidth((PdfPTable) element);
		}
		if (element instanceof PdfPCell) {
			return measureCellWidth((PdfPCell) element);
		}

		return measureChunksWidth(element.getChunks());
	}

	private static float measureChunksWidth(ArrayList<?> chunks) {
		float result = 0.0f;
		float acc = 0.0f;
		for (Object o : chunks) {
			if (!(o instanceof Chunk)) {
				continue;
			}
			String content = ((Chunk) o).getContent();
			if (content != null && content.contains("\n")) {
				result = Math.max(acc, result);
				acc = 0.0f;
			}
			acc += ((Chunk) o).getWidthPoint();
		}

		return Math.max(acc, result);
	}

	private static Map<OType, Map<Character, Map<Color, Image>>> imageCache = new HashMap<>(18);

	public static Vector<Chunk> toChunks(String text, FontSet font) {
		return toChunksWithMode(text, font, ParseMode.ALL);
	}

	public static Vector<Chunk> toChunksWithMode(String text, FontSet font, ParseMode mode) {
		Vector<Chunk> vector = new Vector<>();
		if (Stuff.isEmpty(text, true)) {
			return vector;
		}

		for (Pair<String, Boolean> pair : Stuff.splitMarkup(text)) {
			String segment = pair.getLeft().replace("\r", "");
			if (Stuff.isEmpty(segment, true)) {
				continue;
			}

			if (!pair.getRight()) {
				appendChunks(font, segment.replaceAll(Pattern.quote("\\n"), "\\\\\ufeffn"), vector);
				continue;
			}

			if (mode == ParseMode.NONE) {
				appendChunks(font, segment, vector);
			} else {
				segment = segment.replaceAll(Pattern.quote("[br]"), "\n").replace("[ ]", "\u202F").replace("[-]", "\u00AD")
						.replaceFirst("\u00AD$", "");
				TagMatch match = TagParser.match(segment);
				if (match != null) {
					int i = 0;
					while (i < segment.length() && match != null) {
						if (match.offset > 0) {
							vector.addAll(toChunks(segment.substring(i, i + match.offset), font));
						}

						try {
							vector.add(match.toChunk());
						} catch (IOException e) {
							throw new DocumentException(e);
						}

						i += match.offset + match.length;
						match = TagParser.match(segment.substring(i));
					}

					if (i < segment.length()) {
						vector.addAll(toStyledChunks(segment.substring(i), font));
					}
				} else {
					if (segment.isEmpty()) {
						segment = " ";
					}

					vector.addAll(toStyledChunks(segment, font));
				}

				if (segment.contains("\u00AD")) {
					vector.forEach((chunk) -> {
						chunk.setHyphenation(new HyphenationSoftHyphen());
					});
				}
			}
		}

		return vector;
	}

	public static float[] computeColumnWidths(String[] texts, float totalWidth, String expandText, FontSet font, float border) {
		float remainingWidth = totalWidth;
		float[] columnWidths = new float[texts.length];
		int columnToExpand = -1;

		for (int i = 0; i < texts.length; ++i) {
			if (!texts[i].equals(expandText)) {
				columnWidths[i] = measureTextWidth(texts[i], border, font);
				remainingWidth -= columnWidths[i];
			} else {
				columnToExpand = i;
			}
		}

		if (columnToExpand >= 0) {
			columnWidths[columnToExpand] = remainingWidth;
		}

		return columnWidths;
	}

	public static float measureTextWidth(String s, float border, FontSet font) {
		return (float) StreamEx.of(toStyledChunks(StringEscapeUtils.unescapeHtml4(s + "W"), font))
				.mapToDouble(Chunk::getWidthPoint).sum() + border * 2.0F;
	}

	public static Vector<Chunk> toStyledChunks(String text, FontSet font) {
		return parseStyledChunks(text, font, Font.NORMAL, null, null);
	}

	private static Vector<Chunk> parseStyledChunks(String text, FontSet font, int parentStyle, Color parentFg,
			Color parentBg) {
		Vector<Chunk> chunks = new Vector<>();
		if (text == null || text.isEmpty()) {
			return chunks;
		}

		String s = text.replaceAll(Pattern.quote("[br]"), "\n").replace("[-]", "\u00AD").replaceFirst("\u00AD$", "");
		int end = 0;

		while (end < s.length()) {
			// true while opening tags are searched, false when only closing tags are left
			boolean opening = true;
			String substring = s.substring(end);
			int[] styleTag = StyleTags.find(substring, true);
			Matcher colorMatcher = StyleTags.COLOR_OPEN.matcher(substring);
			int colorOpenIndex = -1;
			int colorCloseIndex = -1;
			if (colorMatcher.find()) {
				colorOpenIndex = colorMatcher.start();
			}

			if (styleTag[0] == -1 && colorOpenIndex == -1) {
				styleTag = StyleTags.find(substring, false);
				colorCloseIndex = substring.indexOf("[/c]");
				if (styleTag[0] == -1 && colorCloseIndex == -1) {
					appendColoredChunks(FontSet.withStyleAndColor(font, parentStyle | font.getStyle(), parentFg),
							substring, chunks, parentBg);
					end = s.length();
					continue;
				}

				opening = false;
			}

			int tagIndex = styleTag[0];
			boolean colorTagFirst = !(tagIndex != -1 && (!opening || colorOpenIndex == -1 || colorOpenIndex >= tagIndex)
					&& (opening || colorCloseIndex == -1 || colorCloseIndex >= tagIndex));
			if (colorTagFirst) {
				tagIndex = opening ? colorOpenIndex : colorCloseIndex;
			}

			int tagStart = end;
			int toSkip = 0;
			int contentEnd;
			String endTag;
			String tag;
			if (colorTagFirst) {
				if (opening) {
					tag = colorMatcher.group(1);
					tagStart = end + tagIndex;
					toSkip = tag.length();
					endTag = "[/c]";
					contentEnd = tagStart + s.substring(tagStart).indexOf(endTag);
				} else {
					tag = "ignored";
					endTag = "[/c]";
					contentEnd = end + tagIndex;
				}
			} else {
				int i = styleTag[1];
				if (opening) {
					tag = StyleTags.TAGS[i];
					tagStart = end + tagIndex;
					toSkip = tag.length();
					endTag = StyleTags.TAGS[i + 1];
					contentEnd = tagStart + s.substring(tagStart).indexOf(endTag);
				} else {
					tag = StyleTags.TAGS[i - 1];
					endTag = StyleTags.TAGS[i];
					contentEnd = end + tagIndex;
				}
			}

			Color fg = parentFg;
			Color bg = parentBg;
			if (opening) {
				String before = s.substring(end, tagStart);
				if (!before.isEmpty()) {
					appendColoredChunks(font, before, chunks, parentBg);
				}

				if (colorTagFirst) {
					Matcher fgMatcher = StyleTags.FOREGROUND.matcher(tag);
					Matcher bgMatcher = StyleTags.BACKGROUND.matcher(tag);
					if (fgMatcher.find()) {
						fg = GuiUtils.parseColor(fgMatcher.group(1), null);
						if (fg == null) {
							fg = parentFg;
						}
					}

					if (bgMatcher.find()) {
						bg = GuiUtils.parseColor(bgMatcher.group(1), null);
						if (bg == null) {
							bg = parentBg;
						}
					}
				}
			}

			int contentStart = tagStart + toSkip;
			if (contentEnd < tagStart) {
				contentEnd = s.length();
			}

			FontSet styledFont;
			if (colorTagFirst) {
				styledFont = FontSet.withStyleAndColor(font, parentStyle, fg);
			} else if (tag.equals("[b]")) {
				styledFont = FontSet.withStyleAndColor(font, Font.BOLD | parentStyle, parentFg);
			} else if (tag.equals("[i]")) {
				styledFont = FontSet.withStyleAndColor(font, Font.ITALIC | parentStyle, parentFg);
			} else {
				if (!tag.equals("[u]")) {
					throw new IllegalArgumentException("Unknown style tag");
				}

				styledFont = FontSet.withStyleAndColor(font, Font.UNDERLINE | parentStyle, parentFg);
			}

			boolean styleEnded = contentEnd + endTag.length() == s.length();
			chunks.addAll(parseStyledChunks(s.substring(contentStart, contentEnd), styledFont, font.getStyle(), fg, bg));
			if (styleEnded) {
				chunks.add(new Chunk());
			}

			end = contentEnd + endTag.length();
		}

		return chunks;
	}

	public static void appendChunks(FontSet font, String s, List<? super Chunk> list) {
		appendColoredChunks(font, s, list, null);
	}

	private static void appendColoredChunks(FontSet font, String text, List<? super Chunk> list, Color color) {
		if (BLANK_LINE_PATTERN.matcher(text).matches()) {
			text = " " + text;
		}

		String leading = "";
		Matcher leadingMatcher = LEADING_SPACE_PATTERN.matcher(text);
		if (leadingMatcher.find()) {
			leading = leadingMatcher.group(1);
			text = text.substring(leading.length());
		}

		String trailing = "";
		Matcher trailingMatcher = TRAILING_SPACE_PATTERN.matcher(text);
		if (trailingMatcher.find()) {
			trailing = trailingMatcher.group(1);
			text = text.substring(0, text.length() - trailing.length());
		}

		LinkedList<String> parts = new LinkedList<>();
		if (!text.isEmpty()) {
			parts.add(text);
		}

		if (!leading.isEmpty()) {
			parts.addFirst(leading);
		}

		if (!trailing.isEmpty()) {
			parts.addLast(trailing);
		}

		float backgroundExtra = font.getSize() / 9.0F;
		Phrase result;
		for (String part : parts) {
			try {
				result = font.getFontCollection().process(part);
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE, "Invalid character in " + part, e);
				String cleaned = SUPPLEMENTARY_CHAR_PATTERN.matcher(part).replaceAll("");
				result = font.getFontCollection().process(cleaned);
			}

			for (Object o : result) {
				Chunk chunk = (Chunk) o;
				if (color != null) {
					chunk.setBackground(color, backgroundExtra, backgroundExtra, backgroundExtra, backgroundExtra);
				}

				list.add(chunk);
			}
		}

	}

	public static Chunk createImageChunk(String path, float width, float height, boolean smaller) throws IOException {
		Image image = Image.getInstance(IconLoader.load(path).getImage(), null, false);
		image.scaleToFit(width, height);
		return smaller ? new Chunk(image, 0.0F, -height / 3.0F) : new Chunk(image, 0.0F, 0.0F);
	}

	public static Chunk createScaledImageChunk(Image image, float width, float height, float baseline) {
		image.scaleAbsolute(width, height);
		return new Chunk(image, 0.0F, baseline);
	}

	public static String getBulletText() {
		return "•";
	}

	public static Chunk createBulletChunk(FontSet font) {
		return new Chunk(getBulletText(), FontFactory.getFont("Helvetica", (int) (font.getSize() * 1.5)));
	}

	public static float cmToPoints(float cm) {
		return cm / 2.54F * 72.0F;
	}

	public static Vector<Element> parseElements(String s, FontSet font, FontSet headingFont, float indent, float margin,
			int align, boolean alignImageTop, LeadingProvider leading, ParseMode mode) {
		if (Stuff.isEmpty(s, true)) {
			return new Vector<>();
		}

		if (s.contains("\ufb16\ufef5\uA77D")) {
			s = Stuff.replaceMarkers(s);
		}

		StringTokenizer st = new StringTokenizer(s, "\n", true);
		boolean lastWasLb = false;
		List<ParagraphBlock> blocks = new ArrayList<>();

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("\n")) {
				// a single line break only ends the line; further ones produce empty paragraphs
				if (!lastWasLb) {
					lastWasLb = true;
					continue;
				}
			} else {
				lastWasLb = false;
				token = token.replaceAll(Pattern.quote("\\n"), "\\\\\ufeffn");
			}

			List<TextRun> runs = new ArrayList<>();
			if (mode == ParseMode.ALL) {
				TextProcessor preprocessor = getTextPreprocessor();
				String preprocessed = preprocessor.preprocess(token);
				token = preprocessor.process(font, st, preprocessed, runs);
			}

			if (!token.isEmpty()) {
				runs.add(new TextRun(token));
			}

			blocks.add(buildParagraph(runs, font, headingFont, indent, margin, align, alignImageTop, leading, null, null));
		}

		Vector<Element> vector = new Vector<>();

		for (ParagraphBlock block : blocks) {
			block.computeLineHeight();
			vector.add(block.getElement());
		}

		return vector;
	}

	public static ParagraphBlock buildParagraph(List<TextRun> parts, FontSet font, FontSet headingFont, float indent,
			float margin, int align, boolean alignImageTop, LeadingProvider leading, Paragraph paragraph, Float lineSpacing) {
		if (paragraph == null) {
			paragraph = new Paragraph();
		}

		if (lineSpacing == null) {
			lineSpacing = 1.1F;
		}

		float lineLeading = leading.getLeading(font);
		com.lowagie.text.List bulletList = null;

		for (int i = 0; i < parts.size(); ++i) {
			String runText = parts.get(i).text;
			Chunk runChunk = parts.get(i).chunk;
			if (i == 0) {
				paragraph.setIndentationLeft(indent);
				paragraph.setAlignment(align);
				paragraph.setIndentationRight(margin);
			}

			if (i == 0 && runText != null) {
				if (runText.matches("^----\\d*$")) {
					float lineWidth = 1.0F;
					String lineWidthStr = runText.replaceFirst("^----(\\d*)$", "$1");
					if (!Stuff.isEmpty(lineWidthStr, true)) {
						try {
							lineWidth = Integer.parseInt(lineWidthStr);
						} catch (NumberFormatException e) {
						}
					}

					lineWidth *= font.getSize() / 12.0F;
					paragraph.setSpacingBefore(lineWidth * 0.5F);
					paragraph.setSpacingAfter(font.getSize() / 3.0F + lineWidth * 0.5F);
					paragraph.add(new LineSeparator(lineWidth, 100.0F, Color.BLACK, Element.ALIGN_CENTER, -font.getSize() * 0.5f));
					paragraph.setLeading(0.0F);
					return new ParagraphBlock(paragraph, null, 0.0F);
				}

				if (runText.startsWith("::")) {
					runText = runText.substring("::".length());
					paragraph.setAlignment(Element.ALIGN_CENTER);
				} else if (runText.startsWith(">>")) {
					runText = runText.substring(">>".length());
					addText("                  ", font, paragraph);
				} else if (runText.startsWith("!!")) {
					runText = runText.substring("!!".length());
					if (headingFont == null) {
						font = font.asBoldHeading();
					} else {
						font = FontSet.withStyle(headingFont, Font.BOLD);
					}

					paragraph.setSpacingBefore(10.0F);
					paragraph.setSpacingAfter(5.0F);
				} else if (runText.startsWith("##")) {
					String itemText = runText.substring("##".length());
					if (itemText.matches("^\\[b\\]\\d*\\. \\[/b\\] .*")) {
						String[] splitParts = itemText.split("\\[b\\]\\d*\\. \\[/b\\] ", 2);
						paragraph.addAll(toChunks(itemText.substring(0, itemText.indexOf(splitParts[1])), font));
						itemText = splitParts[1];
					}

					int spcIdx = itemText.indexOf(" ");
					String wordFirst = spcIdx == -1 ? itemText : itemText.substring(0, spcIdx);
					wordFirst = wordFirst + "  ";
					itemText = spcIdx == -1 ? "" : itemText.substring(spcIdx + 1);
					float widthFirst = 0.0F;
					Vector<Chunk> firstWordChunks = toChunks(wordFirst, FontSet.withStyle(font, Font.BOLD));

					for (Chunk chunk : firstWordChunks) {
						widthFirst += measureElementWidth(chunk);
					}

					widthFirst = Math.min(widthFirst, 20.0F);
					paragraph.addAll(firstWordChunks);
					paragraph.addAll(toChunks(itemText, font));
					paragraph.setIndentationLeft(widthFirst + indent);
					paragraph.setFirstLineIndent(-widthFirst);
					runText = null;
				} else if (runText.startsWith("**")) {
					runText = runText.substring("**".length());
					if (!runText.isEmpty() && Character.isWhitespace(runText.charAt(0))) {
						runText = runText.substring(1);
					}

					bulletList = new com.lowagie.text.List(false, 10.0F);
					bulletList.setListSymbol(createBulletChunk(font));
					bulletList.setIndentationRight(margin);
					bulletList.setIndentationLeft(indent);
				}
			}

			if (runText != null) {
				String processed = runText.replaceAll("--", "–");
				processed = stripImageTag(processed, paragraph, font, alignImageTop);
				Vector<Chunk> chunks = toChunks(processed, font);

				for (Chunk chunk : chunks) {
					Image img = chunk.getImage();
					if (img != null) {
						lineLeading = Math.max(lineLeading, img.getScaledHeight() + 1.0F);
					}
				}

				paragraph.addAll(chunks);
			} else if (runChunk != null) {
				paragraph.add(runChunk);
				lineLeading = Math.max(lineLeading, runChunk.getImage().getHeight() / 4.0F * lineSpacing);
			}
		}

		if (bulletList != null) {
			ListItem listItem = new ListItem();
			listItem.addAll(paragraph.getChunks());
			listItem.setLeading(lineLeading);
			bulletList.add(listItem);
		} else {
			paragraph.setLeading(lineLeading);
		}

		return new ParagraphBlock(paragraph, bulletList, lineLeading);
	}

	private static String stripImageTag(String text, Paragraph paragraph, FontSet font, boolean smaller) {
		String resolved = Messages.resolve(text);

		for (int i = 0; i < 3; ++i) {
			TagParser parser = TagParser.get(i);

			for (String prefix : parser.getPrefixes()) {
				if (resolved.startsWith(prefix)) {
					try {
						paragraph.add(createImageChunk(parser.getIconPath(), parser.getWidth(), parser.getHeight(), smaller));
						addText(" ", font, paragraph);
					} catch (IOException e) {
						throw new DocumentException(e);
					}

					return text.substring(prefix.length());
				}
			}
		}

		return text;
	}

	public static void addText(String s, FontSet font, Paragraph paragraph) {
		addTextWithLeading(s, font, paragraph, DEFAULT_LEADING);
	}

	public static void addTextWithLeading(String s, FontSet font, Paragraph paragraph, LeadingProvider leadingProvider) {
		if (s == null) {
			return;
		}

		String withBreaks = s.replaceAll(Pattern.quote("[br]"), "\n");
		paragraph.setLeading(leadingProvider.getLeading(font));
		appendChunks(font, withBreaks, paragraph);
	}

	public static void addCellText(PdfPCell pdfPCell, String s, FontSet font) {
		Vector<Element> els = parseElements(s, font, font, 0.0F, 0.0F, Element.ALIGN_LEFT, false, DEFAULT_LEADING, ParseMode.ALL);

		for (Element el : els) {
			pdfPCell.addElement(el);
		}
	}

	public static void addCellTextFull(PdfPCell pdfPCell, String s, FontSet font, FontSet headingFont, int align,
			LeadingProvider leadingProvider, float indent, ParseMode mode) {
		Vector<Element> els = parseElements(s, font, headingFont, indent, 0.0F, align, false, leadingProvider, mode);

		for (Element el : els) {
			pdfPCell.addElement(el);
		}

		pdfPCell.setPaddingBottom(pdfPCell.getPaddingTop() + 4.0F);
	}

	public static void addCellTextDefault(PdfPCell pdfPCell, String s, FontSet font, FontSet headingFont, LeadingProvider leadingProvider) {
		addCellTextFull(pdfPCell, s, font, headingFont, Element.ALIGN_LEFT, leadingProvider, 0.0F, ParseMode.ALL);
	}

	public static void setTextPreprocessor(TextProcessor preprocessor) {
		textPreprocessor = preprocessor;
	}

	public static TextProcessor getTextPreprocessor() {
		return textPreprocessor == null ? PlainTextProcessor.getInstance() : textPreprocessor;
	}

	public static void setLayoutSettings(FontResolver settings) {
		layoutSettings = settings;
	}

	public static FontResolver getLayoutSettings() {
		return layoutSettings == null ? DefaultLayoutSettings.getInstance() : layoutSettings;
	}
}
