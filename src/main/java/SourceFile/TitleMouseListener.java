package SourceFile;

import de.talvano.datendestille.DestilleMain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the heading of the About box saves a copy of the loaded data file.
 */
public class TitleMouseListener extends MouseAdapter {
	final DestilleMain main;

	public TitleMouseListener(DestilleMain main) {
		this.main = main;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		main.saveCopy();
	}
}
