package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.Tc;

/**
 * Writes the page on screen as a Word file built from the shipped template, with the same content
 * as the PDF export; the charts are images.
 */
public class DocxExporter {
	private static final Logger LOGGER = Logger.getLogger(DocxExporter.class.getName());

	/** The template with the styles WordStyles requires. */
	static final String TEMPLATE = "/SourceFile/Auswertungsvorlage.docx";

	/** Twips of the cell margins of a table column (left and right). */
	private static final int CELL_MARGINS = 216;

	/** Approximate width of one character of the table text in twips. */
	private static final int CHAR_WIDTH = 110;

	private final File target;
	private final NavigationController navigation;

	private WordprocessingMLPackage wmlp;
	private WordStyles styles;

	public DocxExporter(File target, NavigationController navigation) {
		this.target = target;
		this.navigation = navigation;
	}

	/**
	 * @return true when the file was written; otherwise an error dialog has been shown
	 */
	public boolean export() {
		try {
			FormPanel page = navigation.getTop();
			ItemCatalog course = navigation.getModel();
			wmlp = DocxHelper.loadDocument(TEMPLATE);
			styles = WordStyles.forPackage(wmlp);

			ContentAccessor header = DocxHelper.getLastSectionHeader(wmlp);
			if (header != null && !Stuff.isEmpty(course.getTitle(), true)) {
				header.getContent().clear();
				DocxHelper.appendParagraphs(header, course.getTitle(), styles.getStandardStyle(), styles, JcEnumeration.RIGHT);
			}

			writePage(page, course);
			DocxHelper.saveDocument(wmlp, target);
			return true;
		} catch (Docx4JException | RuntimeException e) {
			LOGGER.log(Level.SEVERE, "Word export to " + target + " failed", e);
			GuiUtils.showErrorDialog("Fehler beim Word-Export", "Die Word-Datei konnte nicht geschrieben werden:\n"
					+ target.getAbsolutePath() + "\n\n" + e.getMessage());
			return false;
		}
	}

	private void writePage(FormPanel page, ItemCatalog course) throws Docx4JException {
		ContentAccessor body = wmlp.getMainDocumentPart();
		addText(body, page.getTitle(), styles.getHeadingStyle());
		if (!Stuff.isEmpty(page.getDisplayName(), true) && !page.getDisplayName().equals(page.getTitle())) {
			setBold(addText(body, PdfExporter.toPlainText(page.getDisplayName()), styles.getStandardStyle()));
		}
		setBold(addText(body, course.getTitle(), styles.getStandardStyle()));
		addText(body, course.getDescription(), styles.getStandardStyle());
		addText(body, PdfExporter.toPlainText(page.getText()), styles.getCommentStyle());

		if (page instanceof TipsPanel) {
			writeFindings(body, (TipsPanel) page);
			return;
		}

		List<Heading> lastHeadings = Collections.emptyList();
		for (DetailedQuestionView view : PdfExporter.findShownViews(page)) {
			List<Heading> headings = course.getPrecedingHeadings(view.getQuestion());
			for (Heading heading : PdfExporter.newHeadings(lastHeadings, headings)) {
				addText(body, heading.getText(), heading.getLevel() == HeadingLevel.FIRST_LEVEL_HEADING
						? styles.getHeadingStyle() : styles.getSubheadingStyle());
			}
			lastHeadings = headings;

			for (P p : setBold(addText(body, view.getQuestion().getText(), styles.getStandardStyle()))) {
				DocxHelper.keepTogether(p);
			}
			body.getContent().add(createChart(view));

			String[][] table = view.getTableData();
			if (table != null && table.length > 0 && table[0].length > 0) {
				addTable(table);
			}
		}
	}

	/**
	 * The chart, with its significance marker on the right, as an image painted at the view's zoom
	 * factor.
	 */
	private P createChart(DetailedQuestionView view) throws Docx4JException {
		Dimension size = view.getChartSize();
		Dimension marker = view.getSize(DivergenceData.HIGH);
		boolean hasMarker = marker.width > 0 && marker.height > 0;
		int width = size.width + (hasMarker ? PdfExporter.MARKER_GAP + marker.width : 0);
		int height = Math.max(size.height, hasMarker ? marker.height : 0);
		float zoom = Math.max(1.0F, view.getZoomFactor());

		BufferedImage image = new BufferedImage(Math.round(width * zoom), Math.round(height * zoom), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.scale(zoom, zoom);
			view.paintChart(g, size);
			if (hasMarker) {
				Graphics2D g2 = (Graphics2D) g.create();
				g2.translate(size.width + PdfExporter.MARKER_GAP, 0);
				view.paintDivergence(g2, DivergenceData.HIGH);
				g2.dispose();
			}
		} finally {
			g.dispose();
		}

		// createImageParagraph takes the width through DocxHelper.toTwips (56.69 twips a unit), that
		// is in millimetres; one pixel of the chart is one point, as in the PDF.
		float pageWidthMm = DocxHelper.getPageWidthTwips(wmlp) / 56.6928F;
		int widthMm = Math.round(Math.min(width * 25.4F / 72.0F, pageWidthMm));
		return DocxHelper.createImageParagraph(image, widthMm, wmlp, JcEnumeration.LEFT);
	}

	/**
	 * The answer table: the head row bold over a line, the counts right-aligned; the first column
	 * takes the width the others leave.
	 */
	private void addTable(String[][] rows) {
		int columns = rows[0].length;
		Tbl table = DocxHelper.createTable(wmlp, rows.length, columns);
		if (table.getTblPr() != null) {
			table.getTblPr().setTblStyle(null);
			table.getTblPr().setTblBorders(null);
		}

		int pageWidth = DocxHelper.getPageWidthTwips(wmlp);
		List<Integer> widths = new ArrayList<>();
		int others = 0;
		for (int c = 0; c < columns; c++) {
			int longest = 0;
			for (String[] row : rows) {
				longest = Math.max(longest, c < row.length && row[c] != null ? row[c].length() : 0);
			}
			int w = longest * CHAR_WIDTH + CELL_MARGINS;
			widths.add(w);
			if (c > 0) {
				others += w;
			}
		}
		widths.set(0, pageWidth - others);
		if (widths.get(0) < pageWidth / 4) {
			for (int c = 0; c < columns; c++) {
				widths.set(c, pageWidth / columns);
			}
		}
		DocxHelper.setColumnWidths(table, widths);

		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < columns; c++) {
				String text = c < rows[r].length && rows[r][c] != null ? rows[r][c] : "";
				Tc cell = DocxHelper.getCell(table, r, c);
				List<P> paragraphs = new ArrayList<>(DocxHelper.parseParagraphs(text, styles.getStandardStyle(), styles,
						c == 0 ? JcEnumeration.LEFT : JcEnumeration.RIGHT));
				if (paragraphs.isEmpty()) {
					paragraphs.add(DocxHelper.createParagraph("", styles));
				}
				if (r == 0) {
					setBold(paragraphs);
					DocxHelper.addBottomLine(cell);
				}
				DocxHelper.setCellParagraphs(cell, paragraphs);
			}
		}
		// an empty paragraph keeps the next table or chart apart from this one
		wmlp.getMainDocumentPart().getContent().add(DocxHelper.createParagraph("", styles));
	}

	/**
	 * The findings as the findings page shows them: sorted by title, one heading per title, then
	 * each finding's statement and the action that found it.
	 */
	private void writeFindings(ContentAccessor body, TipsPanel page) {
		FindingCollector collector = navigation.getFindings();
		if (collector == null) {
			return;
		}
		List<Analysis> findings = new ArrayList<>(collector.firstFindings(PdfExporter.FINDINGS_LIMIT));
		Collections.sort(findings, new TipTitleComparator(page));

		String lastTitle = null;
		for (Analysis finding : findings) {
			if (!finding.getTitle().equals(lastTitle)) {
				addText(body, finding.getTitle(), styles.getSubheadingStyle());
				lastTitle = finding.getTitle();
			}
			addText(body, PdfExporter.toPlainText(finding.getName()), styles.getStandardStyle());
			addText(body, "Aktion: " + finding.getHeading(), styles.getCommentStyle());
		}
	}

	private List<P> addText(ContentAccessor dest, String text, StyleReference style) {
		if (Stuff.isEmpty(text, true)) {
			return Collections.emptyList();
		}
		return DocxHelper.appendParagraphs(dest, text, style, styles);
	}

	/**
	 * Makes every run of the paragraphs bold.
	 */
	private static List<P> setBold(List<P> paragraphs) {
		for (P p : paragraphs) {
			for (Object o : p.getContent()) {
				if (o instanceof R) {
					R run = (R) o;
					if (run.getRPr() == null) {
						run.setRPr(new RPr());
					}
					run.getRPr().setB(DocxHelper.getFactory().createBooleanDefaultTrue());
				}
			}
		}
		return paragraphs;
	}
}
