package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Knopf "Frage hinzufügen" der Seitenleiste: öffnet die Fragenauswahl mit den Fragetypen, die
 * der Filter zulässt.
 */
class AddQuestionAction extends AbstractAction {

	final QuestionSidebarPanel owner;

	final SubsetFilter filter;

	final QuestionListener listener;

	AddQuestionAction(QuestionSidebarPanel owner, String name, SubsetFilter filter, QuestionListener listener) {
		super(name);
		this.owner = owner;
		this.filter = filter;
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.navigator.showQuestions(filter.getAllowedTypes(), filter.getAllowedTypesExplanation(), listener);
	}
}
