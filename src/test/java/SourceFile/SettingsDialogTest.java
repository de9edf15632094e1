/*
 * Checks the settings dialog's two check boxes against AppConfig. Each test opens the dialog
 * through ActionRunner and toggles both boxes. It then presses a button and waits until the dialog
 * has closed before reading the stored values. OK must store both changes, and Abbrechen must
 * leave the stored values and the boxes as they were.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;

import java.util.HashMap;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Datei › Einstellungen: OK stores both check boxes, Abbrechen keeps the old values.
 */
class SettingsDialogTest {
	private SettingsDialog dialog;

	@BeforeEach
	void setUp() {
		// No application path and read-only: nothing reaches the user's preferences.
		AppConfig.init(new Properties(), new HashMap<>(), null, true);
		// The update key stores the inverse of its box: false here means "Beim Start nach Update
		// suchen" starts checked, as the last test asserts.
		AppConfig.setBoolean("user.no_auto_update_on_startup", false);
		AppConfig.setBoolean("user.print_header", true);
		dialog = new SettingsDialog(null);
	}

	private void toggleBothAndPress(String button) throws Exception {
		ActionRunner.execute(dialog);
		// The update box is clicked through the helper; the header box and the closing button are
		// clicked together in one event-thread task.
		ActionDialogTest.click(dialog, "Beim Start nach Update suchen");
		SwingUtilities.invokeAndWait(() -> {
			ActionDialogTest.find(dialog, "Kopfzeile im PDF-Export drucken").doClick();
			ActionDialogTest.find(dialog, button).doClick();
		});
		// Polls every 20 ms for at most 5 seconds; the assertion fails if the dialog is still
		// showing by then.
		long end = System.currentTimeMillis() + 5000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(dialog.isShowing());
	}

	@Test
	void okStoresBothCheckBoxes() throws Exception {
		toggleBothAndPress("OK");
		// Unchecking the update box stores true under the inverted key, and unchecking the header
		// box stores false.
		assertTrue(AppConfig.getBoolean("user.no_auto_update_on_startup"));
		assertFalse(AppConfig.getBooleanOrDefault("user.print_header", true));
	}

	@Test
	void cancelKeepsTheOldValues() throws Exception {
		toggleBothAndPress("Abbrechen");
		assertEquals("false", AppConfig.getValue("user.no_auto_update_on_startup"));
		assertEquals("true", AppConfig.getValue("user.print_header"));
		// Shown again, the boxes show the stored values.
		ActionRunner.execute(dialog);
		ActionDialogTest.click(dialog, "Abbrechen");
		assertTrue(ActionDialogTest.find(dialog, "Beim Start nach Update suchen").isSelected());
		assertTrue(ActionDialogTest.find(dialog, "Kopfzeile im PDF-Export drucken").isSelected());
	}
}
