/*
 * One bordered row per item in the filter dialog: a check box spanning the row's height, the item
 * text and a slightly smaller italic description. The check box writes the item's hidden flag on
 * every change, and RowToggleListener flips the box on clicks anywhere in the row.
 */
package SourceFile;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.IntStreamEx;

class QuestionRow extends ScrollablePanel {

	final QuestionFilterDialog dialog;

	public QuestionRow(QuestionFilterDialog dialog, QuestionItem q) {
		super(new LC().alignY("center").wrapAfter(2));
		this.dialog = dialog;

		setBorder(BorderFactory.createRaisedBevelBorder());

		JCheckBox checkBox = new JCheckBox("", null);
		checkBox.addItemListener(e -> {
			q.setHidden(!checkBox.isSelected());
		});
		// The listener is already attached, so this initial selection writes the hidden flag back
		// to the value it already has.
		checkBox.setSelected(!q.isHidden());
		checkBox.setVerticalAlignment(JCheckBox.CENTER);
		checkBox.setBackground(dialog.panel.getBackground());
		add(checkBox, new CC().spanY());

		/* Contents */
		add(new JLabel(HtmlText.wrapHtml(q.getText(600))));

		String additional = q.getDescription();
		if (q.isQuestion()) {
			// For questions, the rating count is the sum of the answer distribution from the
			// model's answer filter; for example a distribution of 3, 5 and 2 gives 10
			// Bewertungen.
			int ratings = IntStreamEx.of(dialog.getModel().getAnswerFilter().getDistribution((Question) q, true)).sum();
			additional += " (" + ratings + " Bewertungen" + ")";
		}
		JLabel descriptor = new JLabel(HtmlText.wrapHtml(HtmlText.wrapItalic(additional)));
		Font font = descriptor.getFont();
		// Plain style one point below the label's default size.
		descriptor.setFont(font.deriveFont(Font.PLAIN, font.getSize() - 1));
		add(descriptor);

		/* Click anywhere toggles the check box */
		addMouseListener(new RowToggleListener(this, dialog, checkBox));
	}

}
