/*
 * Fills the panel, on its first applyState, with the questionnaire's title and optional
 * description, then walks the model's questions in order: first-level headings become heading
 * panels, lower headings bold labels, each question a line with its count of answered
 * questionnaires, and any other item an indented italic line. All texts are HTML labels wrapped at
 * a fixed width, so they break instead of widening the layout.
 */
package SourceFile;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Übersicht über den Fragebogen: Titel, Beschreibung und alle Elemente unter ihren
 * Überschriften, jede Frage mit der Anzahl ihrer Antworten.
 */
public class OverviewPanel extends FormPanel {

	/** Breite, bei der die Texte umbrechen. */
	private static final int TEXT_WIDTH = 700;

	/**
	 * Set once the content is added, so a later applyState call does not add it a second time.
	 */
	private boolean built;

	public OverviewPanel(ReportWindow window) {
		super(window, new MigLayout(new LC().wrapAfter(1).fillX().insetsAll("11")));
	}

	@Override
	public void applyState(NavigationController navigation) {
		super.applyState(navigation);
		if (!built) {
			built = true;
			build(navigation.getModel());
		}
	}

	private void build(ItemCatalog model) {
		UiFactory ui = UiFactory.getInstance();
		add(ui.createWrappedLabel(model.getTitle(), TEXT_WIDTH), new CC().growX());
		String description = model.getDescription();
		if (description != null && !description.isEmpty()) {
			add(createText(description), new CC().growX());
		}

		AnswerFilter answers = model.getAnswerFilter();
		Iterator<QuestionItem> items = model.iterateQuestions();
		while (items.hasNext()) {
			QuestionItem item = items.next();
			if (item instanceof Heading) {
				if (((Heading) item).getLevel() == HeadingLevel.FIRST_LEVEL_HEADING) {
					add(ui.createHeadingPanel(item.getText()), new CC().growX().gapTop("unrel"));
				} else {
					JLabel heading = ui.createBoldLabel();
					heading.setText(HtmlText.wrapHtml(HtmlText.wrapDivWithWidth(TEXT_WIDTH + "px", item.getText())));
					add(heading, new CC().growX().gapTop("rel"));
				}
			} else if (item instanceof Question) {
				Question question = (Question) item;
				// Fragebögen mit Antwort (bei Mehrfachauswahl nicht die Summe der Kreuze).
				List<Integer> counts = answers.loadCounts(question, true);
				// The last entry of the counts list is used as the number of answers, so the list
				// must hold at least one entry.
				int count = counts.get(counts.size() - 1);
				add(createText(question.getText() + " <em>(" + count + " Bewertungen)</em>"),
						new CC().growX().gapLeft("unrel"));
			} else {
				add(createText(HtmlText.wrapItalic(item.getText())), new CC().growX().gapLeft("unrel"));
			}
		}
	}

	/**
	 * A div of fixed width makes the HTML label wrap its text at that width.
	 */
	private static JLabel createText(String html) {
		JLabel label = UiFactory.getInstance().createPlainLabel();
		label.setText(HtmlText.wrapHtml(HtmlText.wrapDivWithWidth(TEXT_WIDTH + "px", html)));
		return label;
	}

	@Override
	public String getTitle() {
		return "Übersicht";
	}
}
