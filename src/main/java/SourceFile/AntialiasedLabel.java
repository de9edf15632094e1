/*
 * A label that asks UiFactory to enable antialiasing on each paint before the normal label
 * painting runs.
 */
package SourceFile;

import java.awt.Graphics;

import javax.swing.JLabel;

class AntialiasedLabel extends JLabel {

	final UiFactory factory;

	AntialiasedLabel(UiFactory factory) {
		this.factory = factory;
	}

	@Override
	protected void paintComponent(Graphics g) {
		factory.enableAntialiasing(g);
		super.paintComponent(g);
	}
}
