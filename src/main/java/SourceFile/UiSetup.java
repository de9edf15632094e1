package SourceFile;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Sets up Swing before the first window.
 */
public final class UiSetup {
	private static final Logger LOG = Logger.getLogger(UiSetup.class.getName());

	private UiSetup() {
	}

	/**
	 * Uses the system look and feel, or the cross-platform one when crossPlatform is set; Swing's
	 * own labels (e.g. "Ja"/"Nein") follow the language of the texts.
	 */
	public static void configure(boolean crossPlatform) {
		JComponent.setDefaultLocale(Localization.getLocale());
		try {
			UIManager.setLookAndFeel(crossPlatform ? UIManager.getCrossPlatformLookAndFeelClassName()
					: UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			LOG.log(Level.WARNING, "look and feel not set", e);
		}
	}
}
