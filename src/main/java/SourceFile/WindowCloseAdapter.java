/*
 * Ends the application through the main object with status 0 when the user closes the window.
 */
package SourceFile;

import de.talvano.datendestille.DestilleMain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Listener, um den Mainframe zu schließen
 */
public class WindowCloseAdapter extends WindowAdapter {

    final DestilleMain  main;

    public WindowCloseAdapter(DestilleMain main) {
        super();
        this.main = main;
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        main.exit(0);
    }
}
