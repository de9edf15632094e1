/*
 * Content panel that paints only by delegating to SignificanceTableView.paintContent, without
 * calling super, so no background is filled.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/*package*/ class TableContentPanel extends JPanel {

    final SignificanceTableView view;

    /*package*/ TableContentPanel(SignificanceTableView view) {
        this.view = view;
    }

    @Override
    protected void paintComponent(Graphics g) {
        view.paintContent((Graphics2D) g);
    }
}
