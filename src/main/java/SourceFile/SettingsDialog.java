/*
 * Dialog for two user settings: checking for updates at startup and printing a header in PDF
 * export. createContent and refreshContent load both flags from AppConfig into fields and check
 * boxes, the boxes' change listeners copy only into the fields, and applyChanges writes the fields
 * back to AppConfig.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;
import de.talvano.datendestille.DestilleMain;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SettingsDialog extends AbstractDialog {

	private boolean autoUpdate = false;
	private boolean printHeader = true;
	private JCheckBox autoUpdateBox;
	private JCheckBox printHeaderBox;
	/**
	 * Set while code fills the boxes, so their change listeners do not copy values back during
	 * loading.
	 */
	private boolean updating = false;

	public SettingsDialog(Frame parent) {
		super("Einstellungen", parent);
	}

	@Override
	public boolean applyChanges() {
		// The config holds the inverse flag, so a checked update box stores false under
		// user.no_auto_update_on_startup.
		AppConfig.setBoolean("user.no_auto_update_on_startup", !autoUpdate);
		AppConfig.setBoolean("user.print_header", printHeader);
		return true;
	}

	@Override
	public JComponent createContent() {
		updating = true;
		ScrollablePanel mainPanel = new ScrollablePanel(new LC().wrapAfter(2));

		autoUpdate = !AppConfig.getBoolean("user.no_auto_update_on_startup");
		// A missing print_header entry counts as true.
		printHeader = AppConfig.getBooleanOrDefault("user.print_header", true);

		autoUpdateBox = new JCheckBox("Beim Start nach Update suchen", autoUpdate);
		// Sets only the local flag; nothing is written until applyChanges.
		autoUpdateBox.addChangeListener(e -> {
			if (!updating) {
				autoUpdate = autoUpdateBox.isSelected();
			}
		});

		printHeaderBox = new JCheckBox("Kopfzeile im PDF-Export drucken", printHeader);
		printHeaderBox.addChangeListener(e -> {
			if (!updating) {
				printHeader = printHeaderBox.isSelected();
			}
		});

		// When the update box is left out, autoUpdate keeps the loaded value, so applyChanges
		// writes that setting back unchanged.
		if (!DestilleMain.isCopy()) {
			mainPanel.add(autoUpdateBox, new CC().wrap());
		}
		mainPanel.add(printHeaderBox, new CC().wrap());

		updating = false;
		return mainPanel;
	}

	@Override
	public void refreshContent() {
		updating = true;
		autoUpdate = !AppConfig.getBoolean("user.no_auto_update_on_startup");
		autoUpdateBox.setSelected(autoUpdate);
		printHeader = AppConfig.getBooleanOrDefault("user.print_header", true);
		printHeaderBox.setSelected(printHeader);
		updating = false;
	}

}
