package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class HistogramPanel extends JPanel {
    final ChartData histogramData;
    final AnswerSelectionPanel questionPanel;

    HistogramPanel(AnswerSelectionPanel questionPanel, LayoutManager layout, ChartData histogramData) {
        super(layout);
        this.questionPanel = questionPanel;
        this.histogramData = histogramData;
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // Painting is delegated to the owning panel's histogramRenderer, so highlight changes made
        // there show on the next repaint.
        questionPanel.histogramRenderer.render((Graphics2D) g,
                new Dimension(getWidth(), getHeight()), histogramData,
                null, null, null, null, null);
    }
}
