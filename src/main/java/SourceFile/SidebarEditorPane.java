/*
 * Sidebar HTML editor pane that switches on antialiasing before its normal painting.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;

/*package*/ class SidebarEditorPane extends JEditorPane {

    final QuestionSidebarPanel sidebar;

    /*package*/ SidebarEditorPane(QuestionSidebarPanel questionSidebarPanel, String contentType, String initialText) {
        super(contentType, initialText);
        sidebar = questionSidebarPanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // The hint is set on the passed Graphics before super paints, so the HTML text is drawn
        // smoothed.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintComponent(g2d);
    }
}
