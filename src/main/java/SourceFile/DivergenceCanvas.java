/*
 * Swing panel that lets the superclass paint first, then hands the rest of its painting to
 * DivergencePanel.paintContent with a Graphics2D.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class DivergenceCanvas extends JPanel {

	private final DivergencePanel divergencePanel;

	DivergenceCanvas(DivergencePanel divergencePanel) {
		this.divergencePanel = divergencePanel;
	}

	@Override
	protected void paintComponent(Graphics g) {

		super.paintComponent(g);
		this.divergencePanel.paintContent((Graphics2D) g);

	}

}
