/*
 * Drives the real application window end to end. A single static setup starts the program once on
 * the sample file, and each test then moves through it by finding buttons, menu items, file
 * choosers and dialogs by their text or title. All reads and clicks go through onEdt, so they run
 * on the Swing event thread. waitFor polls a condition on that thread until it returns a non-null
 * value or thirty seconds pass. The frame is shared by all tests, so tests go back to the start
 * page through home() or a "zum Anfang" click, and tests that load other data reopen the sample
 * before they end.
 */
package SourceFile;

import de.talvano.datendestille.DestilleMain;
import com.github.openjson.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.MenuElement;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs of the main window, started as the program starts (DestilleMain.main on the sample) and
 * driven through the buttons and menus a user clicks.
 */
class DestilleMainTest {
	/**
	 * Resolved against the working directory; tests compare the window title, a saved copy's
	 * length and a loaded file's content with it.
	 */
	static final File SAMPLE = new File("sample/beispiel.destil");
	/**
	 * Set once in start and shared by every test, so each test must leave the window where the
	 * next one can navigate from.
	 */
	static MainFrame frame;

	/**
	 * A fresh folder per test for exported, copied and generated files.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() {
		// Settings are loaded and the startup update check is switched off before the program
		// starts, so no update prompt comes up over the window the tests drive.
		AppConfig.loadProperties("destille");
		AppConfig.setBoolean("user.no_auto_update_on_startup", true);
		// The absolute path lets the program open the sample directly. The frame is then polled
		// for, because tests may only go on once it is non-null and showing.
		DestilleMain.main(new String[]{SAMPLE.getAbsolutePath()});
		frame = (MainFrame) waitFor(() -> MainFrames.getMainFrame() != null && MainFrames.getMainFrame().isShowing()
				? MainFrames.getMainFrame() : null);
	}

	@Test
	void startShowsTheCourseOnTheStartPage() {
		home();
		assertTrue(frame.getTitle().startsWith(
				"Grundlagen der Statistik (Vorlesung mit Übung, Sommersemester 2015) - Daten-Destille"), frame.getTitle());
	}

	@Test
	void chartsPageShowsOneChartPerQuestion() {
		home();
		click("Im Vergleich");
		// One ChartQuestionView is expected for each catalog item that is a question, as
		// questionCount counts them.
		List<ChartQuestionView> views = Sample.find(page(), ChartQuestionView.class);
		assertEquals(questionCount(), views.size());
		click("zurück");
		assertInstanceOf(StartPanel.class, page());
	}

	@Test
	void oneGroupPageComparesTheTickedGroupWithTheRest() {
		// pick opens the "Filtern" picker and takes its first question; the page it lands on must
		// compare one group with the rest.
		GroupSelectionPanel filterPage = pick("Filtern");
		assertEquals(ColumnSpec.ONE_GROUP, filterPage.getCurrent().getColumnSpec());
		// The sidebar has one check box per answer; the first answer is "Informatik".
		JCheckBox informatik = Sample.find(Sample.find(frame.getContentPane(), AnswerSelectionPanel.class).get(0), JCheckBox.class).get(0);
		// Ticking the first answer makes the first question's group select only that answer, so
		// with three answers it reads true, false, false.
		onEdt(informatik::doClick);
		Question q = filterPage.getCurrent().questionIterator().next();
		assertArrayEquals(new boolean[]{true, false, false}, filterPage.getCurrent().getGroups(q).get(0));
		assertEquals(questionCount() - 1, Sample.find(filterPage, SignificanceTableView.class).stream().filter(v -> v.isVisible()).count());
		// "Frage hinzufügen" shows whole under the help text and opens the question picker.
		AbstractButton add = Sample.find(frame.getContentPane(), AbstractButton.class).stream()
				.filter(b -> "Frage hinzufügen".equals(b.getText())).findFirst().get();
		// The one-element array lets the lambda run on the event thread hand the visible rectangle
		// back to the test thread.
		java.awt.Rectangle[] visible = new java.awt.Rectangle[1];
		onEdt(() -> visible[0] = add.getVisibleRect());
		assertEquals(add.getSize(), visible[0].getSize());
		click("Frage hinzufügen");
		assertInstanceOf(QuestionListPanel.class, page());
	}

	@Test
	void twoGroupCorrelationAndCrossTablePagesShowTheirViews() {
		assertEquals(ColumnSpec.TWO_GROUPS, pick("2 Gruppen im Vergleich").getCurrent().getColumnSpec());
		assertFalse(Sample.find(page(), SignificanceTableView.class).isEmpty());
		pick("Korrelationen");
		assertFalse(Sample.find(page(), DivergencePanel.class).isEmpty());
		assertFalse(Sample.find(page(), GaugePanel.class).isEmpty());
		pick("Kreuztabellen");
		int tables = Sample.find(page(), GroupAssignmentPanel.class).size();
		assertTrue(tables > 0);
		// Each cross table counts its contingency level in the page's legend.
		assertEquals(tables - 1, java.util.Arrays.stream(((ContentPage) page()).getContent().getCounts()).sum());
		home();
		click("Übersicht");
		assertInstanceOf(OverviewPanel.class, page());
	}

	@Test
	void correlationLegendAppliesToTheRowsOfAnotherQuestion() {
		pick("Korrelationen");
		// The legend boxes are kept so they can all be ticked again at the end, because later
		// tests share this frame.
		List<JCheckBox> legend = ((GroupPanel) page()).checkBoxes;
		// With every legend level unticked, no correlation view may show on the page reached next.
		legend.forEach(box -> onEdt(() -> box.setSelected(false)));
		home();
		click("Korrelationen");
		// skip(1) takes the second enabled "auswählen" button, so the legend state is checked
		// against a question other than the one pick chose.
		onEdt(Sample.find(page(), AbstractButton.class).stream()
				.filter(b -> "auswählen".equals(b.getText()) && b.isEnabled()).skip(1).findFirst().get()::doClick);
		assertTrue(Sample.find(page(), DivergencePanel.class).stream().noneMatch(DivergencePanel::isVisible));
		legend.forEach(box -> onEdt(() -> box.setSelected(true)));
	}

	@Test
	void findingLeadsToItsDetailAndContext() {
		home();
		click("Wussten Sie schon?");
		// Polled for up to thirty seconds instead of checked at once.
		waitFor(() -> page() instanceof TipsPanel ? page() : null);
		click("anzeigen");
		assertInstanceOf(TipDetailPanel.class, page());
		click("im Zusammenhang");
		assertInstanceOf(GroupPanel.class, page());
		// "zurück" goes back one step to the detail page, not to the start page.
		click("zurück");
		assertInstanceOf(TipDetailPanel.class, page());
		click("zum Anfang");
		assertInstanceOf(StartPanel.class, page());
	}

	@Test
	void chartsPageIsSavedAsPdfAndWord() {
		home();
		click("Im Vergleich");
		File pdf = dir.resolve("seite.pdf").toFile();
		File docx = dir.resolve("seite.docx").toFile();
		// Each menu item opens a file chooser, and chooseIn approves the given file in it.
		chooseIn("Als PDF speichern", pdf);
		chooseIn("Als Word-Datei speichern", docx);
		// Both files are polled until they have content, since nothing else waits for the writing
		// to finish.
		waitFor(() -> pdf.length() > 0 && docx.length() > 0 ? pdf : null);
	}

	@Test
	void savingOverAFileWithAnUpperCaseExtensionAsksFirst() throws Exception {
		home();
		click("Im Vergleich");
		// The existing file ends in upper-case "PDF", so the overwrite question must come up even
		// though the extension's case differs.
		File existing = dir.resolve("bericht.PDF").toFile();
		Files.writeString(existing.toPath(), "alt");
		chooseIn("Als PDF speichern", existing);
		// Closing the question leaves the chooser open; cancelling it must then leave the old
		// content "alt" untouched.
		onEdt(((JDialog) waitFor(() -> dialog("Datei existiert bereits")))::dispose);
		onEdt(chooser()::cancelSelection);
		assertEquals("alt", Files.readString(existing.toPath()));
	}

	@Test
	void folderChooserReturnsTheChosenFolder() {
		FileSelector picker = new PersistentFileChooser(ChooserMode.OPEN_DIR, null, "", null, dir.toString());
		// Queued without waiting, so the test thread stays free to find and approve the chooser
		// that choose shows.
		EventQueue.invokeLater(picker::choose);
		JFileChooser chooser = chooser();
		onEdt(() -> {
			chooser.setSelectedFile(dir.toFile());
			chooser.approveSelection();
		});
		// getFile is polled until the picker reports the approved folder.
		assertEquals(dir.toFile(), waitFor(picker::getFile));
	}

	@Test
	void openReplacesTheDataAndRefusesANewerVersion() throws Exception {
		home();
		String json = Files.readString(SAMPLE.toPath(), StandardCharsets.UTF_8);
		File other = dir.resolve("andere.destil").toFile();
		// Over 100 questions: the findings are computed on demand only.
		JSONObject data = new JSONObject(json.replace("Grundlagen der Statistik", "Andere Umfrage"));
		// A hundred copies of the item at index 3 are appended, with ids 100 to 199.
		for (int id = 100; id < 200; id++) {
			data.getJSONArray("items").put(new JSONObject(data.getJSONArray("items").getJSONObject(3).toString()).put("id", id));
		}
		Files.writeString(other.toPath(), data.toString());
		// The overview is visited first, so the later visit must show the newly loaded data and
		// not the page seen before.
		click("Übersicht");
		home();
		chooseIn("Öffnen", other);
		waitFor(() -> frame.getTitle().startsWith("Andere Umfrage") ? frame : null);
		// The overview shows the new data, not the one seen before.
		click("Übersicht");
		assertTrue(Sample.find(page(), JLabel.class).stream()
				.anyMatch(l -> String.valueOf(l.getText()).contains("Andere Umfrage")));
		home();
		// The findings are computed on demand here, so the start page offers this button, and it
		// leads to the tips page.
		click("Auffälligkeiten berechnen");
		waitFor(() -> page() instanceof TipsPanel ? page() : null);
		click("zum Anfang");

		File newer = dir.resolve("neuer.destil").toFile();
		// Only the first "version" field is raised from 1 to 2. Loading must then fail with an
		// error dialog and keep the previous data and the start page.
		Files.writeString(newer.toPath(), json.replaceFirst("\"version\"\\s*:\\s*1", "\"version\": 2"));
		chooseIn("Öffnen", newer);
		JDialog error = (JDialog) waitFor(() -> dialog("Fehler beim Laden der Rohdaten"));
		onEdt(error::dispose);
		assertTrue(frame.getTitle().startsWith("Andere Umfrage"));
		assertInstanceOf(StartPanel.class, page());

		// Reopening the sample restores the state that later tests expect.
		chooseIn("Öffnen", SAMPLE.getAbsoluteFile());
		waitFor(() -> frame.getTitle().startsWith("Grundlagen") ? frame : null);
	}

	@Test
	void startWithoutAFileOpensTheChooserAndCancelEnds() throws Exception {
		// Written by the callback passed to the constructor; -1 means no status has arrived yet.
		int[] state = {-1};
		// The constructor runs on its own thread, so the test thread can find and cancel the
		// chooser before the constructor returns.
		Thread start = new Thread(() -> new DestilleMain(dir.toString(), true, true, s -> state[0] = s, null, null));
		start.start();
		JFileChooser chooser = chooser();
		onEdt(chooser::cancelSelection);
		JDialog message = (JDialog) waitFor(() -> dialog("Keine Destille-Datei ausgewählt"));
		onEdt(message::dispose);
		// Waits at most ten seconds for the constructor to end; the callback must then have
		// reported 0.
		start.join(10000);
		assertEquals(0, state[0]);
	}

	@Test
	void aboutShowsTheComponentsAndTheLogFolder() {
		// Found by text prefix anywhere in the menu tree.
		JMenuItem about = menuItem(frame.getJMenuBar().getSubElements(), "Über Daten-Destille");
		EventQueue.invokeLater(about::doClick);
		JDialog dialog = (JDialog) waitFor(() -> dialog("Über die Daten-Destille"));
		// The dialog's table has one row for each entry of ComponentsInfo.getComponents().
		assertEquals(ComponentsInfo.getComponents().size(), Sample.find(dialog, JTable.class).get(0).getRowCount());
		assertTrue(Sample.find(dialog, AbstractButton.class).stream().anyMatch(b -> "Protokollordner öffnen".equals(b.getText())));
		onEdt(dialog::dispose);
	}

	@Test
	void copyFromAnotherProgramIsSavedAndClosingTellsTheCaller() {
		int[] state = {-1};
		// The fifth argument names the calling program. The window title must end with it in
		// brackets, and the menu must have no update item.
		DestilleMain copy = new DestilleMain(SAMPLE.getAbsolutePath(), false, true, s -> state[0] = s, "Kursverwaltung", null);
		onEdt(copy::show);
		assertTrue(copy.mainWindow.getTitle().endsWith("(Kursverwaltung)"), copy.mainWindow.getTitle());
		assertNull(menuItem(copy.mainWindow.getJMenuBar().getSubElements(), "Auf Updates prüfen"));
		File target = dir.resolve("kopie.destil").toFile();
		chooseIn(copy.mainWindow, "Kopie speichern", target);
		// Polled until the copy's length equals the sample's.
		waitFor(() -> target.length() == SAMPLE.length() ? target : null);
		// A window-closing event is sent as the window system would send it; the callback must
		// then get 0 and the window must be hidden.
		onEdt(() -> copy.mainWindow.dispatchEvent(new WindowEvent(copy.mainWindow, WindowEvent.WINDOW_CLOSING)));
		assertEquals(0, state[0]);
		assertFalse(copy.mainWindow.isVisible());
	}

	/** Picks the first question of the picker that the start page's button opens. */
	private static GroupSelectionPanel pick(String startButton) {
		// Goes to the start page first, so its button can be found.
		home();
		click(startButton);
		assertInstanceOf(QuestionListPanel.class, page());
		click("auswählen");
		return (GroupSelectionPanel) page();
	}

	private static int questionCount() {
		int n = 0;
		for (java.util.Iterator<QuestionItem> it = frame.getAnalysisConfig().iterateQuestions(); it.hasNext(); ) {
			// Items that are not questions are left out of the count.
			if (it.next().isQuestion()) n++;
		}
		return n;
	}

	private static void home() {
		// click fails with an AssertionError when no such button is showing, so it is only used
		// away from the start page.
		if (!(page() instanceof StartPanel)) click("zum Anfang");
		assertInstanceOf(StartPanel.class, page());
	}

	private static FormPanel page() {
		// The current page is the FormPanel placed directly in a scroll pane's viewport, or null
		// if there is none.
		return Sample.find(frame.getContentPane(), FormPanel.class).stream()
				.filter(p -> p.getParent() instanceof JViewport).findFirst().orElse(null);
	}

	private static void click(String text) {
		AbstractButton button = Sample.find(frame.getContentPane(), AbstractButton.class).stream()
				.filter(b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()).findFirst().orElseThrow(() -> new AssertionError(text));
		onEdt(button::doClick);
	}

	private static void chooseIn(String menuItem, File file) {
		chooseIn(frame, menuItem, file);
	}

	/** Runs a menu item that opens a file chooser, and chooses the file in it. */
	private static void chooseIn(MainFrame window, String menuItem, File file) {
		JMenuItem item = menuItem(window.getJMenuBar().getSubElements(), menuItem);
		// Queued without waiting, so the test thread is free to find the chooser the item opens
		// and approve it.
		EventQueue.invokeLater(item::doClick);
		JFileChooser chooser = chooser();
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private static JFileChooser chooser() {
		return (JFileChooser) waitFor(() -> {
			// Searches the content pane of each showing dialog for a JFileChooser, polling until
			// one appears.
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog) {
					List<JFileChooser> c = Sample.find(((JDialog) w).getContentPane(), JFileChooser.class);
					if (!c.isEmpty()) return c.get(0);
				}
			}
			return null;
		});
	}

	private static JMenuItem menuItem(MenuElement[] elements, String text) {
		for (MenuElement e : elements) {
			// Matches by prefix and searches depth first; the first match wins, and null comes
			// back if nothing matches.
			if (e instanceof JMenuItem && ((JMenuItem) e).getText().startsWith(text)) return (JMenuItem) e;
			JMenuItem inner = menuItem(e.getSubElements(), text);
			if (inner != null) return inner;
		}
		return null;
	}

	/**
	 * Returns the first showing dialog with exactly this title, or null, so it can serve as a
	 * waitFor condition.
	 */
	private static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
		}
		return null;
	}

	static void onEdt(Runnable r) {
		try {
			EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			// A failure inside the task or an interruption becomes an AssertionError that carries
			// the cause, so the test fails with it.
			throw new AssertionError(e);
		}
	}

	static Object waitFor(Supplier<Object> condition) {
		// The deadline is thirty seconds from the first try.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Object[] result = new Object[1];
			// The condition is evaluated on the event thread, so it may read Swing state; its
			// result comes out through the array.
			onEdt(() -> result[0] = condition.get());
			if (result[0] != null) return result[0];
			try {
				// Waits 100 ms between tries.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}
}
