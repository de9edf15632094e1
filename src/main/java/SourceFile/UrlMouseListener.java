package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.datendestille.DestilleMain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * Makes a label whose text is a web address work as a link: hand cursor over it, a click opens
 * the address in the browser.
 */
public class UrlMouseListener extends MouseAdapter {
	final DestilleMain main;
	final JLabel label;

	public UrlMouseListener(DestilleMain main, JLabel label) {
		this.main = main;
		this.label = label;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		label.setCursor(GuiUtils.HAND_CURSOR);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		label.setCursor(GuiUtils.DEFAULT_CURSOR);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Stuff.openUrl(HtmlText.stripTags(label.getText()));
	}
}
