/*
 * Swing panel that hands all of its painting to the owning GroupAssignmentPanel's paintContent,
 * casting the Graphics to Graphics2D.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class ChartPanel extends JPanel {

	private final GroupAssignmentPanel groupAssignmentPanel;

	ChartPanel(GroupAssignmentPanel groupAssignmentPanel) {
		this.groupAssignmentPanel = groupAssignmentPanel;
	}

	@Override
	protected void paintComponent(Graphics g) {
		this.groupAssignmentPanel.paintContent((Graphics2D) g);

	}

}
