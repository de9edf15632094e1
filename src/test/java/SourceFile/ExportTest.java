/*
 * Builds the charts page on the sample data before each test, exports it to PDF or Word in a
 * temporary folder and reads the file back with OpenPDF or docx4j. Both tests compare the file
 * with the questions whose views are visible on the page. Every such question's text must appear,
 * and the number of charts must equal the number of those questions.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBElement;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.P;
import org.docx4j.wml.R;
import org.docx4j.wml.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDF and Word export of the charts page ("Auswertung im Detail") of the sample data.
 */
class ExportTest {

	@TempDir
	Path dir;

	private ItemCatalog catalog;
	private NavigationController navigation;
	private GroupPanel page;

	@BeforeEach
	void showChartsPage() throws Exception {
		// A freshly loaded catalog per test keeps changes from one test out of the next.
		catalog = Sample.load();
		navigation = new NavigationController();
		navigation.setModel(catalog);
		// Settings start from an empty property set and an empty map for each test.
		AppConfig.init(new Properties(), new HashMap<>(), null, true);
		// The page is built, filled from the navigation state and pushed on the event thread, and
		// the exporters are given that navigation.
		SwingUtilities.invokeAndWait(() -> {
			page = new GroupPanel(null, "Auswertung im Detail", DefaultViewFactory.getInstance(), new DeviationSignificance());
			page.applyState(navigation);
			navigation.push(page);
		});
	}

	/**
	 * Runs the export on the event queue; a failure shows a modal dialog there, so the wait is
	 * limited.
	 */
	private static boolean onEventQueue(Callable<Boolean> export) throws Exception {
		// The FutureTask hands the call's result back to the test thread; get waits at most 120
		// seconds and then throws a TimeoutException.
		FutureTask<Boolean> task = new FutureTask<>(export);
		SwingUtilities.invokeLater(task);
		return task.get(120, TimeUnit.SECONDS);
	}

	/** The texts of the questions whose views the page shows. */
	private List<String> shownQuestionTexts() {
		List<String> texts = new ArrayList<>();
		for (Iterator<QuestionItem> it = catalog.iterateQuestions(); it.hasNext();) {
			QuestionItem item = it.next();
			if (item instanceof Question) {
				// Only questions with a view that is visible count, so hidden views are left out,
				// just as in the expected export.
				QuestionView view = page.findView((Question) item);
				if (view != null && view.getComponent().isVisible()) {
					texts.add(item.getText());
				}
			}
		}
		return texts;
	}

	private static String squeeze(String s) {
		// Whitespace is removed from both sides, because text extracted from a PDF may be broken
		// into lines or spaced differently.
		return s.replaceAll("\\s+", "");
	}

	@Test
	void pdfHoldsTitleQuestionsAndOneChartEach() throws Exception {
		File file = dir.resolve("seite.pdf").toFile();
		assertTrue(onEventQueue(() -> new PdfExporter(file, navigation).export()));

		PdfReader reader = new PdfReader(file.getAbsolutePath());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		int forms = 0;
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(extractor.getTextFromPage(i)).append('\n');
			// Each form XObject in a page's resources counts as one chart; XObjects of other
			// subtypes, such as images, are skipped.
			PdfDictionary xobjects = reader.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			if (xobjects != null) {
				for (PdfName name : xobjects.getKeys()) {
					// getPdfObject resolves the indirect reference to the stream itself.
					PdfStream stream = (PdfStream) PdfReader.getPdfObject(xobjects.get(name));
					if (PdfName.FORM.equals(stream.getAsName(PdfName.SUBTYPE))) {
						forms++;
					}
				}
			}
		}
		reader.close();

		String all = squeeze(text.toString());
		assertTrue(all.contains(squeeze(catalog.getTitle())), "course title");
		List<String> questions = shownQuestionTexts();
		assertFalse(questions.isEmpty());
		for (String question : questions) {
			assertTrue(all.contains(squeeze(question)), question);
		}
		assertEquals(questions.size(), forms, "one chart per question");
	}

	@Test
	void wordHoldsQuestionsInTemplateStyles() throws Exception {
		File file = dir.resolve("seite.docx").toFile();
		assertTrue(onEventQueue(() -> new DocxExporter(file, navigation).export()));

		WordprocessingMLPackage wmlp = WordprocessingMLPackage.load(file);
		// The id of the template's standard paragraph style; each question must appear as a
		// paragraph in exactly that style.
		String standard = WordStyles.forPackage(wmlp).getStandardStyle().getStyleId();
		List<String> paragraphs = new ArrayList<>();
		int images = 0;
		for (Object o : wmlp.getMainDocumentPart().getContent()) {
			if (o instanceof P) {
				P p = (P) o;
				// Paragraphs without a style of their own are recorded with an empty style id, as
				// "styleId|text".
				String style = p.getPPr() != null && p.getPPr().getPStyle() != null ? p.getPPr().getPStyle().getVal() : "";
				paragraphs.add(style + "|" + text(p));
				// A paragraph counts as one image if any of its runs holds a Drawing, even when it
				// holds several.
				if (p.getContent().stream().anyMatch(r -> r instanceof R && ((R) r).getContent().stream()
						.anyMatch(c -> unwrap(c) instanceof Drawing))) {
					images++;
				}
			}
		}

		List<String> questions = shownQuestionTexts();
		assertFalse(questions.isEmpty());
		for (String question : questions) {
			assertTrue(paragraphs.contains(standard + "|" + question), question + " in style " + standard);
		}
		assertEquals(questions.size(), images, "one chart image per question");
	}

	private static Object unwrap(Object o) {
		// docx4j wraps some run content in a JAXBElement; unwrapping it lets the instanceof checks
		// see the inner object.
		return o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o;
	}

	private static String text(P p) {
		// Joins the Text of every run and skips all other run content.
		StringBuilder sb = new StringBuilder();
		for (Object o : p.getContent()) {
			if (o instanceof R) {
				for (Object c : ((R) o).getContent()) {
					if (unwrap(c) instanceof Text) {
						sb.append(((Text) unwrap(c)).getValue());
					}
				}
			}
		}
		return sb.toString();
	}
}
