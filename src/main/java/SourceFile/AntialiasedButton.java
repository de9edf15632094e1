/*
 * A Swing button that asks the shared UiFactory to switch on antialiasing each time before it
 * paints itself normally.
 */
package SourceFile;

import java.awt.Graphics;

import javax.swing.JButton;

class AntialiasedButton extends JButton {

	final UiFactory factory;

	AntialiasedButton(UiFactory factory) {
		super();
		this.factory = factory;
	}

	@Override
	protected void paintComponent(Graphics g) {
		factory.enableAntialiasing(g);
		super.paintComponent(g);
	}

}
