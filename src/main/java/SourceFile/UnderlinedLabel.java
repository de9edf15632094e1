/*
 * A text label that enables antialiasing through UiFactory before painting; its dashed underline
 * comes from the font that createLinkLabel sets.
 */
package SourceFile;

import java.awt.Graphics;

import javax.swing.JLabel;

class UnderlinedLabel extends JLabel {

	final UiFactory factory;

	UnderlinedLabel(UiFactory factory, String text) {
		super(text);
		this.factory = factory;
	}

	@Override
	protected void paintComponent(Graphics g) {
		factory.enableAntialiasing(g);
		super.paintComponent(g);
	}
}
