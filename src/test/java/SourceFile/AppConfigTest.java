package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Values and long values survive a reload; bundled values come from application.properties. The
 * test uses a Preferences node of its own and removes it afterwards.
 */
class AppConfigTest {
	private final String app = "destille-test-" + System.nanoTime();

	@AfterEach
	void removeNode() throws Exception {
		Preferences.userRoot().node("de/talvano/" + app).removeNode();
		Preferences.userRoot().flush();
	}

	@Test
	void storesValuesAndReadsThemAfterReload() {
		AppConfig.loadProperties(app);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; sb.length() <= 20000; i++) {
			sb.append("Auswahl ").append(i).append("; ");
		}
		String longValue = sb.toString();
		AppConfig.setValue("ddSaveDir", "/tmp/berichte");
		AppConfig.setLongValue("destil.item.selections", longValue);

		AppConfig.loadProperties(app);

		assertEquals("/tmp/berichte", AppConfig.getValue("ddSaveDir"));
		assertEquals(longValue, AppConfig.getLongValue("destil.item.selections"));
		assertEquals("Daten-Destille", BuildInfo.getProductName());
	}
}
