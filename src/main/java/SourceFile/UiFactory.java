/*
 * Lazily created singleton that builds the application's styled headings, labels and buttons. Each
 * label and button it makes holds the factory and calls enableAntialiasing before painting, and
 * colors come from Theme keys. Variants start from createBoldLabel or createStyledButton and then
 * adjust font, text or action.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class UiFactory {

	private static UiFactory instance;

	public static UiFactory getInstance() {
		if (instance == null) {
			instance = new UiFactory();
		}
		return instance;
	}

	private UiFactory() {
	}

	/**
	 * Creator of headings with color from h1.fg/h1.bg
	 * 
	 * @param contents Content
	 * @return Panel
	 */
	public JPanel createHeadingPanel(String contents) {
		// The heading label sits in a GridBagLayout panel that carries the h1 background and
		// border.
		JPanel result = new JPanel(new GridBagLayout());

		JLabel heading = createBoldLabel();
		// The fixed div width makes the HTML label wrap at 850 pixels.
		heading.setText("<html><div width='850'>" + contents + "</div></html>");
		float baseSize = heading.getFont().getSize2D();
		// Scaling by 1.5 turns, for example, a 12 pt base font into 18 pt; the next line keeps it
		// bold.
		heading.setFont(heading.getFont().deriveFont(baseSize * 1.5f));
		heading.setFont(heading.getFont().deriveFont(Font.BOLD));

		Color fg = Theme.getColor("h1.fg");
		Color bg = Theme.getColor("h1.bg");
		heading.setForeground(fg);
		heading.setOpaque(false);
		result.setBackground(bg);
		result.setOpaque(true);
		MatteBorder bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, fg);
		// The outer border is 2 px of background at the bottom and the inner one a 1 px foreground
		// line, so the line sits 2 px above the panel's lower edge.
		result.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, bg), bottomBorder));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		// Horizontal fill with weight 1 lets the label take the panel's full width, inset 11 px
		// left and right and 1 px top and bottom.
		constraints.weightx = 1.0;
		constraints.insets = new Insets(1, 11, 1, 11);
		result.add(heading, constraints);

		return result;
	}

	/**
	 * Creates a bold label which is always rendered "antialiased".
	 * 
	 * @return Label
	 */
	public JLabel createBoldLabel() {
		// Every derived label starts here so that it uses the antialiasing label class.
		AntialiasedLabel result = new AntialiasedLabel(this);
		result.setFont(result.getFont().deriveFont(Font.BOLD));

		return result;
	}

	/**
	 * Creates a label which is drawn with an underline and is always rendered
	 * "antialiased".
	 * 
	 * @param text    Text
	 * @param tooltip Tooltip
	 * @return Label
	 */
	public JLabel createLinkLabel(String text, String tooltip) {
		JLabel result = new UnderlinedLabel(this, text);

		// Underline the font for the link's text
		Font font = result.getFont();
		@SuppressWarnings("unchecked")
		Map<TextAttribute, Object> map = (Map<TextAttribute, Object>) font.getAttributes();
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_DASHED);
		result.setFont(font.deriveFont(map));

		// Add a tooltip
		result.setToolTipText(tooltip);

		return result;
	}

	/**
	 * Builds a bold label wrapped at the given pixel width, 1.5 times the base size, in the h2
	 * foreground color and without a panel.
	 */
	public JLabel createWrappedLabel(String text, int width) {
		JLabel result = createBoldLabel();
		result.setText("<html><div width='" + width + "'>" + text + "</div></html>");

		float baseSize = result.getFont().getSize2D();

		result.setFont(result.getFont().deriveFont(baseSize * 1.5f));
		result.setFont(result.getFont().deriveFont(Font.BOLD));
		result.setForeground(Theme.getColor("h2.fg"));
		result.setOpaque(false);

		return result;
	}

	public JButton createButton(String text, Icon icon) {
		JButton result = createStyledButton();
		result.setText(text);
		result.setIcon(icon);

		return result;
	}

	public JButton createButton(Action action) {
		JButton result = createStyledButton();
		result.setAction(action);

		return result;
	}

	public JButton createStyledButton() {
		JButton result = new AntialiasedButton(this);
		// Each styled button gets a RolloverClickListener, which clears the rollover highlight
		// after a click.
		result.addActionListener(new RolloverClickListener(this, result));
		result.setForeground(Theme.getColor("button.text"));
		result.setBackground(Color.WHITE);

		return result;
	}

	/**
	 * Creates a plain label which is always rendered "antialiased".
	 * 
	 * @return Label
	 */
	public JLabel createPlainLabel() {
		// Built from the bold label for its antialiasing class, then switched back to a plain
		// font.
		JLabel result = createBoldLabel();
		result.setFont(result.getFont().deriveFont(Font.PLAIN));

		return result;
	}

	/**
	 * Casts to Graphics2D and sets only the antialiasing hint, leaving the other rendering hints
	 * unchanged.
	 */
	void enableAntialiasing(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

}
