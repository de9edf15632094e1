/*
 * Basic progress bar look that paints its text black over the unfilled track and white over the
 * filled part.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

class ColoredProgressBarUI extends BasicProgressBarUI {

	@Override
	protected Color getSelectionBackground() {
		return Color.BLACK;
	}

	@Override
	protected Color getSelectionForeground() {
		return Color.WHITE;
	}
}
