/*
 * An editor pane, built from a content type and text, that turns on antialiasing directly on its
 * Graphics2D before Swing paints it.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JEditorPane;

class AntialiasedEditorPane extends JEditorPane {

	final HelpPopup popup;

	AntialiasedEditorPane(HelpPopup popup, String type, String text) {
		super(type, text);
		this.popup = popup;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The cast expects the Graphics2D that Swing passes when painting.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintComponent(g2d);
	}

}
