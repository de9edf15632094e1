/*
 * Drives the dialog for hiding items on a four-item catalog. It shows the dialog on the event
 * thread and finds its controls by type and button text. It then hides the text kind, saves that
 * state under a name and clears it. Applying the saved name restores the hidden state. The name
 * prompt is answered by a polling Swing timer, because saving blocks until the prompt closes.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.github.openjson.JSONObject;

/**
 * The "Angezeigte Fragen auswählen" dialog: hiding a kind of items and named selections.
 */
class QuestionFilterDialogTest {

	/**
	 * Ids 1 to 4 follow catalog order; the heading and the intro are what the
	 * "Texte/Überschriften" kind hides below, and the two free-text questions stay shown.
	 */
	private final Heading heading = new Heading(1, "Allgemeines", HeadingLevel.FIRST_LEVEL_HEADING);
	private final TextItem intro = new TextItem(2, "Bitte beantworten Sie alle Fragen.");
	private final TextQuestion praise = new TextQuestion(3, "Was war gut?", "Freitext");
	private final TextQuestion critique = new TextQuestion(4, "Was war schlecht?", "Freitext");
	private QuestionFilterDialog dialog;

	@BeforeEach
	void setUp() throws Exception {
		// No application path and read-only: nothing reaches the user's preferences.
		AppConfig.init(new Properties(), new HashMap<>(), null, true);
		ItemCatalog catalog = new ItemCatalog();
		catalog.setQuestions(new ArrayList<>(List.of(heading, intro, praise, critique)));
		// The override makes the dialog read this catalog, so each test starts from the four fresh
		// items above.
		dialog = new QuestionFilterDialog() {
			@Override
			protected ItemCatalog getModel() {
				return catalog;
			}
		};
		// setUp continues only once showDialog has returned on the event thread, so the combos and
		// buttons exist before a test looks them up.
		SwingUtilities.invokeAndWait(() -> dialog.showDialog());
	}

	@AfterEach
	void tearDown() throws Exception {
		// Disposing after every test keeps each test's dialog from staying open into the next.
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
	}

	@Test
	void hidesKindSavesAndRestoresNamedSelection() throws Exception {
		@SuppressWarnings("rawtypes")
		List<JComboBox> combos = Sample.find(dialog, JComboBox.class);
		JComboBox<?> kind = combos.get(0);
		JComboBox<?> mode = combos.get(1);
		JComboBox<?> selections = combos.get(2);

		onEdt(() -> {
			kind.setSelectedItem("Texte/Überschriften");
			mode.setSelectedItem("ab");
			// Running inside invokeAndWait means the hiding is finished before the assertions
			// below read isHidden.
			button("wählen").doClick();
		});
		assertTrue(heading.isHidden());
		assertTrue(intro.isHidden());
		assertFalse(praise.isHidden());
		assertFalse(critique.isHidden());

		// "<neue Auswahl>" is selected, so saving asks for a name.
		answerNextInputDialog("Nur Freitexte");
		onEdt(() -> button("speichern").doClick());
		// All named selections sit in one JSON object under this key, keyed by the typed name; for
		// this catalog the new entry's array has two elements.
		JSONObject stored = new JSONObject(AppConfig.getLongValue("destil.item.selections"));
		assertEquals(2, stored.getJSONArray("Nur Freitexte").length());
		// After saving, the combo shows the new name instead of "<neue Auswahl>".
		assertEquals("Nur Freitexte", selections.getSelectedItem());

		onEdt(() -> {
			// "Elemente" with "aus" makes every item visible again, so the apply below has a
			// hidden state to bring back.
			kind.setSelectedItem("Elemente");
			mode.setSelectedItem("aus");
			button("wählen").doClick();
		});
		assertFalse(heading.isHidden());
		assertFalse(intro.isHidden());

		onEdt(() -> {
			selections.setSelectedItem("Nur Freitexte");
			// Applying the name restores the saved state: the same two items hidden and the same
			// two shown.
			button("anwenden").doClick();
		});
		assertTrue(heading.isHidden());
		assertTrue(intro.isHidden());
		assertFalse(praise.isHidden());
		assertFalse(critique.isHidden());
	}

	/**
	 * Matches exact button text and takes the first in tree order; orElseThrow fails the test when
	 * no button has that text.
	 */
	private AbstractButton button(String text) {
		return Sample.find(dialog, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/**
	 * Types the name into the next option pane that asks for input and confirms it.
	 */
	private void answerNextInputDialog(String name) {
		// A Swing timer repeats by default, so every 100 ms it checks the open windows on the
		// event thread. It stops at the first showing JDialog that holds a JOptionPane, so it
		// cannot also answer a later dialog.
		Timer timer = new Timer(100, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !Sample.find(w, JOptionPane.class).isEmpty()) {
					timer.stop();
					// The first text field in the option pane is its input field.
					Sample.find(w, JTextField.class).get(0).setText(name);
					// The OK button is found by the look and feel's own text for it, so the lookup
					// holds whatever locale the pane uses.
					String ok = UIManager.getString("OptionPane.okButtonText");
					Sample.find(w, AbstractButton.class).stream().filter(b -> ok.equals(b.getText())).findFirst().orElseThrow().doClick();
					return;
				}
			}
		});
		timer.start();
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

}
