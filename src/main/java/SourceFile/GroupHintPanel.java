/*
 * Answer-selection panel for groups that shows, instead of the options, a link label hinting that
 * at least one of the group answer options was ticked. In the group variant the hint sits between
 * two empty labels, and the button is labelled for setting groups.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class GroupHintPanel extends AnswerSelectionPanel {

	public GroupHintPanel(SubsetFilter subsets, Question item, AnswerFilter filter) {
		super(subsets, item, filter);
	}

	@Override
	protected void addOptionsToGroup(SubsetFilter subsets, Question item,
			ScrollablePanel group) {
		group.add(new JLabel(), new CC());
		group.add(UiFactory.getInstance()
				.createLinkLabel("Hinweis zu Mehrfachauswahl",
						"Mindestens eine der Gruppen-Antwortoptionen wurde angekreuzt."));
		group.add(new JLabel(), new CC());
	}

	@Override
	protected String getButtonText() {
		return "Gruppen festlegen";
	}

	@Override
	protected void addOptionsToPanel(SubsetFilter subsets, Question item,
			JPanel pnl) {
		pnl.add(UiFactory.getInstance()
				.createLinkLabel("Hinweis zu Mehrfachauswahl",
						"Mindestens eine der Gruppen-Antwortoptionen wurde angekreuzt."));
		
	}

}
