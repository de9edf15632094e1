/*
 * Transparent panel that centers a single white message label over whatever lies beneath it. paint
 * first renders the panel's normal content into an offscreen ARGB image the size of the panel. It
 * then fills the whole area in the graphics' current color at 30% opacity and draws that image on
 * top, so only the backdrop is dimmed.
 */
package SourceFile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class OverlayMessagePanel extends ScrollablePanel {
	private final JLabel messageLabel = new JLabel();

	public OverlayMessagePanel(Font titleFont) {
		super(new LC().fill());
		messageLabel.setFont(titleFont);
		messageLabel.setForeground(new Color(255, 255, 255));
		add(messageLabel, new CC().alignX("center").alignY("center"));
		setOpaque(false);

		addMouseListener(new OverlayMouseListener(this));

		addKeyListener(new OverlayKeyListener(this));
		
	}

	public void setMessage(String text) {
		messageLabel.setText(text);
	}
	
	public void paint(Graphics g) {
		final BufferedImage sourceImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D sourceGraphics = (Graphics2D) sourceImage.getGraphics();
		super.paint(sourceGraphics);
		sourceGraphics.dispose();

		final Graphics2D g2D = (Graphics2D) g.create();

		g2D.setComposite(AlphaComposite.SrcOver.derive(0.3f));
		g2D.fillRect(0, 0, getWidth(), getHeight());
		// Opacity goes back to full, so the rendered content image is not faded along with the
		// wash.
		g2D.setComposite(AlphaComposite.SrcOver.derive(1f));
		g2D.drawImage(sourceImage, 0, 0, this);
		g2D.dispose();
	}

}
