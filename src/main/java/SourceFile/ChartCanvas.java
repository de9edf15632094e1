/*
 * Swing panel that hands all its painting to the owning chart view's paintContent, without the
 * default background painting.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class ChartCanvas extends JPanel {
    final ChartQuestionView view;

    ChartCanvas(ChartQuestionView questionView) {
        super();
        view = questionView;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        view.paintContent((Graphics2D) graphics);
    }
}
