/*
 * Tests that a view menu over a filter dialog applies style settings to the page it is given,
 * disables options that page refuses while keeping their stored state, saves toggled options to
 * AppConfig, and passes the dialog's OK on to a selection listener. setUp gives each test a fresh
 * in-memory configuration with percentages on and a dialog over an empty catalog. The test then
 * swaps pages into the menu and checks the settings each page received last.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The display options of the "Ansicht" menu and the pages they reach.
 */
class ViewMenuTest {

	/** A page like the filter pages: it shows no percentages. */
	static class Page implements StyleAware, SelectionListener {
		/**
		 * Holds every settings object applied, in order; last() reads the newest one and throws if
		 * none has arrived yet.
		 */
		final List<StyleSettings> received = new ArrayList<>();
		final String refused;
		int confirmed;

		Page(String refused) {
			this.refused = refused;
		}

		@Override
		public void applyStyle(StyleSettings settings) {
			received.add(settings);
		}

		@Override
		public boolean accepts(String optionId) {
			// The page accepts every option id except the one passed to the constructor.
			return !optionId.equals(refused);
		}

		@Override
		public void selectionConfirmed() {
			confirmed++;
		}

		StyleSettings last() {
			return received.get(received.size() - 1);
		}
	}

	private ViewMenu menu;
	private QuestionFilterDialog dialog;

	@BeforeEach
	void setUp() {
		// No application path and read-only: nothing reaches the user's preferences.
		AppConfig.init(new Properties(), new HashMap<>(), null, true);
		AppConfig.setBoolean("ddShowPercent", true);
		ItemCatalog catalog = new ItemCatalog();
		catalog.setQuestions(new ArrayList<>());
		// The anonymous subclass supplies the catalog as the dialog's model, so no real data is
		// needed.
		dialog = new QuestionFilterDialog() {
			@Override
			protected ItemCatalog getModel() {
				return catalog;
			}
		};
		menu = new ViewMenu(dialog);
	}

	@Test
	void optionChangesSettingsAndRefusedOptionIsDisabled() {
		JMenuItem percent = item("Prozentwerte anzeigen");
		JMenuItem ref = item("Vergleichsgruppe anzeigen");
		JMenuItem divergence = item("Abweichungspfeile anzeigen");
		assertFalse(ref.isEnabled(), "no page yet");

		Page page = new Page("ddShowPercent");
		menu.setStyleAware(page);
		assertTrue(page.last().isDrawSecondaryFork());
		// Stored as on, but this page does not accept it: disabled and without effect.
		assertTrue(percent.isSelected());
		assertFalse(percent.isEnabled());
		assertFalse(page.last().isPrintPercentPerAnswer());
		assertTrue(ref.isEnabled());
		assertTrue(divergence.isEnabled());

		ref.doClick();
		assertFalse(page.last().isDrawSecondaryFork());
		assertFalse(AppConfig.getBoolean("ddShowRef"));

		divergence.doClick();
		assertTrue(AppConfig.getBoolean("ddShowDivergence"));
		// Three settings are expected: one from setStyleAware and one from each of the two clicks.
		assertEquals(3, page.received.size());

		Page chartPage = new Page("none");
		menu.setStyleAware(chartPage);
		assertTrue(percent.isEnabled());
		assertTrue(chartPage.last().isPrintPercentPerAnswer());
		// The reference option was switched off and stored while the first page was shown, so the
		// next page also gets it off.
		assertFalse(chartPage.last().isDrawSecondaryFork());

		// The dialog's OK reaches the page the menu was given.
		menu.setSelectionListener(chartPage);
		dialog.applyChanges();
		assertEquals(1, chartPage.confirmed);

		// With no page set, the options that depend on a page are disabled again.
		menu.setStyleAware(null);
		assertFalse(percent.isEnabled());
		assertFalse(ref.isEnabled());
	}

	/**
	 * JMenu.getItem returns null for entries that are not menu items, such as separators, so the
	 * loop skips them; a missing label fails the test.
	 */
	private JMenuItem item(String text) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item != null && text.equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError("kein Menüeintrag " + text);
	}
}
