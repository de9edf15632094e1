package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Writes the page on screen as a PDF: the page title, the course's title and description, the
 * page's help text, then each shown question with its chapter headings, its text, its chart (as
 * vector graphics) and its answer table; the findings page lists its findings.
 */
public class PdfExporter {
	private static final Logger LOGGER = Logger.getLogger(PdfExporter.class.getName());

	/** As many findings as the findings page shows. */
	static final int FINDINGS_LIMIT = 20;

	/** Gap between a chart and its significance marker, in points. */
	static final int MARKER_GAP = 10;

	private static final String BUNDLED_FONT_NAME = "DejaVu Sans";
	private static final String BUNDLED_FONT_FILE = "de/talvano/common/DejaVuSans.ttf";

	private static final float MARGIN = PdfTextUtil.cmToPoints(2.0F);
	private static final float HEADER_SPACE = PdfTextUtil.cmToPoints(0.8F);

	private final File target;
	private final NavigationController navigation;

	private FontSet font;
	private FontSet boldFont;
	private FontSet smallFont;
	private FontSet titleFont;
	private PdfWriter writer;

	public PdfExporter(File target, NavigationController navigation) {
		this.target = target;
		this.navigation = navigation;
	}

	/**
	 * The pages that hold something to print: the pages of question views (charts, filter,
	 * correlation and cross-table pages), the findings page and the page of one finding.
	 */
	public static boolean canExport(FormPanel page) {
		return page instanceof GroupPanel || page instanceof TipsPanel || page instanceof TipDetailPanel;
	}

	/**
	 * @return true when the file was written; otherwise an error dialog has been shown
	 */
	public boolean export() {
		boolean opened = false;
		try {
			FormPanel page = navigation.getTop();
			ItemCatalog course = navigation.getModel();
			font = FontSet.of(10.0F, Font.NORMAL);
			boldFont = FontSet.withStyle(font, Font.BOLD);
			smallFont = FontSet.withStyleAndColor(FontSet.of(9.0F, Font.NORMAL), Font.NORMAL, Color.DARK_GRAY);
			titleFont = font.asBoldHeading();

			boolean printHeader = AppConfig.getBooleanOrDefault("user.print_header", true);
			Document document = new Document(PageSize.A4, MARGIN, MARGIN, MARGIN + (printHeader ? HEADER_SPACE : 0), MARGIN);
			try (OutputStream out = new FileOutputStream(target)) {
				opened = true;
				writer = PdfWriter.getInstance(document, out);
				if (printHeader) {
					writer.setPageEvent(new PageHeader(course.getTitle()));
				}
				if (!Stuff.isEmpty(page.getTitle(), true)) {
					document.addTitle(page.getTitle());
				}
				document.addCreator("Daten-Destille");
				document.open();
				writePage(document, page, course);
				document.close();
			}
			return true;
		} catch (IOException | RuntimeException e) {
			LOGGER.log(Level.SEVERE, "PDF export to " + target + " failed", e);
			if (opened) {
				target.delete();
			}
			GuiUtils.showErrorDialog("Fehler beim PDF-Export", "Die PDF-Datei konnte nicht geschrieben werden:\n"
					+ target.getAbsolutePath() + "\n\n" + e.getMessage());
			return false;
		}
	}

	private void writePage(Document document, FormPanel page, ItemCatalog course) {
		addText(document, page.getTitle(), titleFont, 0.0F);
		if (!Stuff.isEmpty(page.getDisplayName(), true) && !page.getDisplayName().equals(page.getTitle())) {
			addText(document, toPlainText(page.getDisplayName()), boldFont, 0.0F);
		}

		addText(document, course.getTitle(), boldFont, 6.0F);
		addText(document, course.getDescription(), font, 0.0F);
		addText(document, toPlainText(page.getText()), smallFont, 6.0F);

		if (page instanceof TipsPanel) {
			writeFindings(document, (TipsPanel) page);
			return;
		}

		List<Heading> lastHeadings = Collections.emptyList();
		for (DetailedQuestionView view : findShownViews(page)) {
			List<Heading> headings = course.getPrecedingHeadings(view.getQuestion());
			document.add(createQuestionBlock(view, newHeadings(lastHeadings, headings)));
			lastHeadings = headings;
		}
	}

	/**
	 * One question as a table of one column that is kept on one page where it fits: its new chapter
	 * headings, its text, its chart and its answer table.
	 */
	private PdfPTable createQuestionBlock(DetailedQuestionView view, List<Heading> headings) {
		PdfPTable block = new PdfPTable(1);
		block.setWidthPercentage(100.0F);
		block.setKeepTogether(true);
		block.setSpacingBefore(12.0F);
		PdfPCell cell = new PdfPCell();
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPadding(0.0F);

		for (Heading heading : headings) {
			FontSet headingFont = heading.getLevel() == HeadingLevel.FIRST_LEVEL_HEADING ? FontSet.of(13.0F, Font.BOLD)
					: FontSet.of(11.5F, Font.BOLD);
			PdfTextUtil.addCellTextFull(cell, "!!" + heading.getText(), font, headingFont, Element.ALIGN_LEFT,
					PdfTextUtil.DEFAULT_LEADING, 0.0F, ParseMode.ALL);
		}
		PdfTextUtil.addCellTextFull(cell, view.getQuestion().getText(), boldFont, null, Element.ALIGN_LEFT,
				PdfTextUtil.DEFAULT_LEADING, 0.0F, ParseMode.ALL);

		Image chart = createChart(view);
		float width = getWritableWidth();
		if (chart.getWidth() > width) {
			chart.scalePercent(100.0F * width / chart.getWidth());
		}
		chart.setWidthPercentage(0.0F); // in a cell, keep the size set here (100 % would stretch it to the cell width)
		chart.setSpacingBefore(4.0F); // keeps the chart's top clear of the question text's last line
		cell.addElement(chart);

		String[][] table = view.getTableData();
		if (table != null && table.length > 0 && table[0].length > 0) {
			PdfPTable answers = createTable(table);
			answers.setSpacingBefore(6.0F);
			cell.addElement(answers);
		}

		block.addCell(cell);
		return block;
	}

	/**
	 * The chart as vector graphics drawn by the view, with its significance marker on the right.
	 */
	private Image createChart(DetailedQuestionView view) {
		Dimension size = view.getChartSize();
		Dimension marker = view.getSize(DivergenceData.HIGH);
		boolean hasMarker = marker.width > 0 && marker.height > 0;
		float width = size.width + (hasMarker ? MARKER_GAP + marker.width : 0);
		float height = Math.max(size.height, hasMarker ? marker.height : 0);

		PdfTemplate template = writer.getDirectContent().createTemplate(width, height);
		Graphics2D g = template.createGraphics(width, height, createChartFontMapper());
		try {
			view.paintChart(g, size);
			if (hasMarker) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.translate(size.width + MARKER_GAP, 0);
				view.paintDivergence(g2, DivergenceData.HIGH);
				g2.dispose();
			}
		} finally {
			g.dispose();
		}

		return Image.getInstance(template);
	}

	/**
	 * The chart fonts' mapper, which also maps the bundled DejaVu Sans (the chart font where the
	 * system lacks the named one) to the same font file, so text keeps the widths it was laid out with.
	 */
	private static FontMapper createChartFontMapper() {
		DefaultFontMapper mapper = DetailedQuestionView.getChartFonts().createFontMapper();
		DefaultFontMapper.BaseFontParameters bundled = new DefaultFontMapper.BaseFontParameters(BUNDLED_FONT_FILE);
		bundled.encoding = BaseFont.IDENTITY_H;
		bundled.embedded = true;
		mapper.putName(BUNDLED_FONT_NAME, bundled);
		return mapper;
	}

	/**
	 * The answer table: a bold head row over a line, the counts right-aligned; the first column takes
	 * the width the others leave.
	 */
	private PdfPTable createTable(String[][] rows) {
		int columns = rows[0].length;
		String[] widest = new String[columns];
		for (int c = 0; c < columns; c++) {
			widest[c] = "";
			for (String[] row : rows) {
				String text = c < row.length && row[c] != null ? row[c] : "";
				if (PdfTextUtil.measureTextWidth(text, 0.0F, font) > PdfTextUtil.measureTextWidth(widest[c], 0.0F, font)) {
					widest[c] = text;
				}
			}
		}
		float padding = 4.0F;
		float width = getWritableWidth();
		float[] widths = PdfTextUtil.computeColumnWidths(widest, width, null, font, padding);
		float others = 0.0F;
		for (int c = 1; c < columns; c++) {
			others += widths[c];
		}
		widths[0] = width - others;
		if (widths[0] < width / 4.0F) {
			for (int c = 0; c < columns; c++) {
				widths[c] = width / columns;
			}
		}

		PdfPTable table = new PdfPTable(columns);
		table.setTotalWidth(widths);
		table.setLockedWidth(true);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.setHeaderRows(1);
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < columns; c++) {
				String text = c < rows[r].length && rows[r][c] != null ? rows[r][c] : "";
				PdfPCell cell = new PdfPCell();
				cell.setPadding(padding / 2.0F);
				cell.setBorder(r == 0 ? Rectangle.BOTTOM : Rectangle.NO_BORDER);
				PdfTextUtil.addCellTextFull(cell, text, r == 0 ? boldFont : font, boldFont,
						c == 0 ? Element.ALIGN_LEFT : Element.ALIGN_RIGHT, PdfTextUtil.DEFAULT_LEADING, 0.0F, ParseMode.ALL);
				table.addCell(cell);
			}
		}
		return table;
	}

	/**
	 * The findings as the findings page shows them: sorted by title, one heading per title, then
	 * each finding with its icon, its statement and the action that found it (the explanation is
	 * on the page of the finding).
	 */
	private void writeFindings(Document document, TipsPanel page) {
		FindingCollector collector = navigation.getFindings();
		if (collector == null) {
			return;
		}
		List<Analysis> findings = new ArrayList<>(collector.firstFindings(FINDINGS_LIMIT));
		Collections.sort(findings, new TipTitleComparator(page));

		String lastTitle = null;
		for (Analysis finding : findings) {
			if (!finding.getTitle().equals(lastTitle)) {
				addText(document, "!!" + finding.getTitle(), font, 10.0F);
				lastTitle = finding.getTitle();
			}

			PdfPTable row = new PdfPTable(new float[] { 1.0F, 12.0F });
			row.setWidthPercentage(100.0F);
			row.setKeepTogether(true);
			row.setSpacingBefore(4.0F);
			PdfPCell iconCell = new PdfPCell();
			iconCell.setBorder(Rectangle.NO_BORDER);
			Image icon = toImage(finding.getIcon());
			if (icon != null) {
				icon.scaleToFit(20.0F, 20.0F);
				iconCell.addElement(icon);
			}
			row.addCell(iconCell);

			PdfPCell textCell = new PdfPCell();
			textCell.setBorder(Rectangle.NO_BORDER);
			PdfTextUtil.addCellTextDefault(textCell, toPlainText(finding.getName()), font, boldFont, PdfTextUtil.DEFAULT_LEADING);
			PdfTextUtil.addCellTextDefault(textCell, "Aktion: " + finding.getHeading(), smallFont, boldFont,
					PdfTextUtil.DEFAULT_LEADING);
			row.addCell(textCell);
			document.add(row);
		}
	}

	private void addText(Document document, String text, FontSet textFont, float spacingBefore) {
		if (Stuff.isEmpty(text, true)) {
			return;
		}
		boolean first = true;
		for (Element element : PdfTextUtil.parseElements(text, textFont, null, 0.0F, 0.0F, Element.ALIGN_LEFT, false,
				PdfTextUtil.DEFAULT_LEADING, ParseMode.ALL)) {
			if (first && element instanceof com.lowagie.text.Paragraph) {
				((com.lowagie.text.Paragraph) element).setSpacingBefore(spacingBefore);
			}
			first = false;
			document.add(element);
		}
	}

	private float getWritableWidth() {
		return PageSize.A4.getWidth() - 2 * MARGIN;
	}

	private static Image toImage(Icon icon) {
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
			return null;
		}
		java.awt.Image awtImage;
		if (icon instanceof ImageIcon) {
			awtImage = ((ImageIcon) icon).getImage();
		} else {
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			icon.paintIcon(null, g, 0, 0);
			g.dispose();
			awtImage = image;
		}
		try {
			return Image.getInstance(awtImage, null);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Icon not exported", e);
			return null;
		}
	}

	/**
	 * The question views of the page that are shown, in the order of the page (a view hidden by the
	 * legend's check boxes is left out).
	 */
	static List<DetailedQuestionView> findShownViews(Container container) {
		List<DetailedQuestionView> views = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (!component.isVisible()) {
				continue;
			}
			if (component instanceof DetailedQuestionView) {
				views.add((DetailedQuestionView) component);
			} else if (component instanceof Container) {
				views.addAll(findShownViews((Container) component));
			}
		}
		return views;
	}

	/**
	 * The chapter headings of a question that the previous question did not already have.
	 */
	static List<Heading> newHeadings(List<Heading> previous, List<Heading> headings) {
		int same = 0;
		while (same < previous.size() && same < headings.size() && previous.get(same) == headings.get(same)) {
			same++;
		}
		return headings.subList(same, headings.size());
	}

	/**
	 * HTML as plain text: line breaks for breaks, paragraphs and list items (these as "**" bullet
	 * lines of the style tags), no tags, entities resolved.
	 */
	static String toPlainText(String html) {
		if (html == null) {
			return "";
		}
		String text = html.replaceAll("[\r\n]+", " ")
				.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</h\\d>|</ul>|</ol>|</tr>", "\n")
				.replaceAll("(?i)<li[^>]*>", "\n**");
		text = StringEscapeUtils.unescapeHtml4(HtmlText.stripTags(text));
		return text.replaceAll("[ \t]+\n", "\n").replaceAll("\n[ \t]+", "\n").replaceAll("\n{3,}", "\n\n").trim();
	}

	/**
	 * Writes the course title and the page number above each page.
	 */
	private class PageHeader extends PdfPageEventHelper {
		private final String title;

		PageHeader(String title) {
			this.title = title == null ? "" : title;
		}

		@Override
		public void onEndPage(PdfWriter pdfWriter, Document document) {
			PdfContentByte cb = pdfWriter.getDirectContent();
			float y = document.top() + HEADER_SPACE * 0.5F;
			FontCollection fonts = smallFont.getFontCollection();
			ColumnText.showTextAligned(cb, Element.ALIGN_LEFT, fonts.process(title), document.left(), y, 0.0F);
			Phrase number = fonts.process("Seite " + pdfWriter.getPageNumber());
			ColumnText.showTextAligned(cb, Element.ALIGN_RIGHT, number, document.right(), y, 0.0F);
			cb.saveState();
			cb.setLineWidth(0.5F);
			cb.setColorStroke(Color.GRAY);
			cb.moveTo(document.left(), y - 4.0F);
			cb.lineTo(document.right(), y - 4.0F);
			cb.stroke();
			cb.restoreState();
		}
	}
}
