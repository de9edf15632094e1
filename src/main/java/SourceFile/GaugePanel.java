package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Half-circle gauge. The needle sweeps from straight up to the left or right, depending on the
 * sign of the correlation.
 */
public class GaugePanel extends JPanel {

	private CorrelationValue value = CorrelationValue.of(CorrelationType.NOT_AVAILABLE);

	private Dimension size = CorrelationValue.getGaugeSize();

	public GaugePanel() {
		super();
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	/**
	 * Ändert den angezeigten Wert.
	 * 
	 * @param value
	 *            Der Diskrepanzwert für die Frage <code>null</code>, um den
	 *            Default-Wert (keine Daten) anzuzeigen.
	 */
	public void setValue(CorrelationValue value) {
		// null falls back to NOT_AVAILABLE, so value is never null.
		if (value != null) {
			this.value = value;
		} else {
			this.value = CorrelationValue.of(CorrelationType.NOT_AVAILABLE);
		}
		setToolTipText(this.value.toString());
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		super.paintComponent(g2);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// Gleichzeitig der Durchmesser des Oval-Intervalls
		int w = size.width;
		int h = size.height;
		Color oldColor = g2.getColor();
		// Any real value gets the neutral background and a coloured sector. NOT_AVAILABLE fills
		// the whole half circle in its own colour.
		if (this.value.getType() != CorrelationType.NOT_AVAILABLE) {
			g2.setColor(IconLoader.getColor(CorrelationType.NO_CORRELATION));
		} else {
			g2.setColor(currentColor());
		}
		// The ellipse is twice as high as the panel, so only its upper half, w by h, is painted.
		g2.fillArc(0, 0, w - 1, h * 2 - 1, 0, 180);
		g2.setColor(oldColor);
		if (this.value.getType() != CorrelationType.NOT_AVAILABLE) {
			drawFill(g2, w, h);
		}
		g2.setColor(new Color(0x999999));
		g2.drawArc(0, 0, w - 1, h * 2 - 1, 0, 180);

		g2.drawLine(0, h - 1, w, h - 1);
		g2.drawLine(w / 2, 0, w / 2, h);

		g2.setColor(new Color(0x666666));

		// Ticks split each side into five steps of 18 degrees each.
		drawTick(g2, 0.2, w, h);
		drawTick(g2, 0.4, w, h);
		drawTick(g2, 0.6, w, h);
		drawTick(g2, 0.8, w, h);
		drawTick(g2, -0.2, w, h);
		drawTick(g2, -0.4, w, h);
		drawTick(g2, -0.6, w, h);
		drawTick(g2, -0.8, w, h);
	}

	private void drawTick(Graphics2D g, double fraction, int w, int h) {
		// fraction 0.2 gives -18 degrees from vertical. The tick runs from radius w/2-1 inward to 5/6
		// of w/2.
		double angle = Math.toRadians(-90 * fraction);

		double radius = w / 2.0;

		g.drawLine((int) ((radius - 1) * Math.sin(angle) + w / 2.0),
				(int) (h - Math.cos(angle) * (radius - 1)),
				(int) (w / 2.0 + radius * 5.0 / 6.0 * Math.sin(angle)),
				(int) (h - Math.cos(angle) * (radius * 5.0 / 6.0)));
	}

	private void drawFill(Graphics2D g, int w, int h) {
		Color color = currentColor();
		if (color == null)
			return;
		g.setColor(color);

		// The sector radius shows significance: full for highly significant, 3/4 for very
		// significant, 1/2 for significant, near zero otherwise.
		double scale = 0;
		if (this.value.isHighlySignificant()) {
			scale = 1;
		} else if (this.value.isVerySignificant()) {
			scale = 0.75;
		} else if (this.value.isSignificant()) {
			scale = 0.5;
		}

		int angle = needleAngle();
		// Example: w=100, h=50, scale 0.5 gives arcWidth=51 and arcHeight=51, placed at x=24 and
		// y=25 so that it stays centred on the baseline.
		int arcWidth = (int) Math.round(scale * (w - 1)) + 1;
		int arcHeight = (int) Math.round(scale * (h * 2 - 1)) + 1;
		g.fillArc((int) Math.round((w - 1 - arcWidth) / 2.0),
				(int) Math.round(h - arcHeight / 2.0), arcWidth, arcHeight, 90, angle);
	}

	/**
	 * Bestimmt den Winkel gegen die Senkrechte, unter dem der Zeiger
	 * darzustellen ist.
	 * 
	 * @return Der Winkel in Grad
	 */
	private int needleAngle() {
		double alpha = this.value.getAbsoluteValue();

		if (this.value.getValue() < 0) {
			alpha *= -1;
		}

		// Example: -0.5 gives +45 degrees, counterclockwise from 90 degrees and so to the left.
		// +0.5 sweeps 45 degrees to the right.
		return (int) Math.round(-90 * alpha);
	}

	/**
	 * Bestimmt die aktuell anzuzeigende Farbe.
	 * 
	 * @return Der Farbwert als Objekt
	 */
	private Color currentColor() {
		return IconLoader.getColor(this.value.getType());

	}

	public CorrelationValue getValue() {
		return this.value;
	}

}
