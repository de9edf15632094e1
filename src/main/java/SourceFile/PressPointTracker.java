/*
 * Records each mouse press in the sidebar's text pane, so showPopup can place the help popup next
 * to it.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*package*/ class PressPointTracker extends MouseAdapter {

    final QuestionSidebarPanel sidebar;

    /*package*/ PressPointTracker(QuestionSidebarPanel questionSidebarPanel) {
        sidebar = questionSidebarPanel;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        sidebar.pressPoint = e.getPoint();
    }
}
