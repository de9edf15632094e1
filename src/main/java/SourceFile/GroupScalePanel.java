/*
 * Lets the user form groups of a scale question's answers by typing values and ranges, with one
 * text field per group. Fields are prefilled from the given groups through AnswerParser.format,
 * using the question's included answers. Every focus loss, and the end of the constructor, runs
 * checkFields. That validates each field's text, then the base-class rules, and shows the first
 * error or clears it. getSelections and onRendererChange both re-parse the field texts, so the
 * typed text is the only stored state of the groups.
 */
package SourceFile;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

/**
 * Gruppen einer Skalenfrage mit vielen Antworten: ein Textfeld je Gruppe mit Werten und Bereichen
 * der Skala ("1-5, 9"). Die Felder werden geprüft, sobald eines den Fokus verliert.
 */
class GroupScalePanel extends QuestionDialogBase {

	private final List<JTextField> fields;

	private final List<String> labels;

	private final Question question;

	/**
	 * Fields past the end of groups start empty; groups past spec.getCount() get no field.
	 */
	protected GroupScalePanel(Question question, List<boolean[]> groups, ColumnSpec spec, AnswerFilter model) {
		super(question, model, "Bitte geben Sie f\u00fcr jede Gruppe die Werte der zugeh\u00f6rigen Antworten an.<ul>"
				+ "<li>Einen einzelnen Wert k\u00f6nnen Sie direkt eingeben: <em>5</em></li>"
				+ "<li>Bei Bereichen geben Sie bitte den ersten und den letzten Wert des Bereichs an, getrennt durch "
				+ "einen Bindestrich: <em>1-5</em></li>"
				+ "<li>Mehrere Einzelwerte oder Bereiche bitte durch Komma trennen: <em>1-3, 8-10</em></li></ul>"
				+ "Jeder Wert darf in h\u00f6chstens einer Gruppe sein. Jede Gruppe muss mindestens einen Wert enthalten.");
		this.question = question;
		this.labels = question.getAnswerLabels();
		this.fields = new ArrayList<>(spec.getCount());
		boolean[] included = question.getIncludedAnswers(model);
		// One shared listener serves every field, so leaving any field rechecks all of them.
		FocusAdapter check = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkFields();
			}
		};
		for (int i = 0; i < spec.getCount(); i++) {
			JTextField field = new JTextField(i < groups.size()
					? AnswerParser.format(groups.get(i), labels, included) : "");
			field.addFocusListener(check);
			fields.add(field);
			JLabel label = UiFactory.getInstance().createPlainLabel();
			label.setText("Gruppe " + (i + 1) + ": ");
			label.setLabelFor(field);
			add(label, new CC().split(2));
			add(field, new CC().growX().wrap());
		}
		// Runs once after all fields exist, so a prefilled text that breaks the rules is flagged
		// before the user types.
		checkFields();
	}

	/**
	 * Prüft alle Felder und zeigt den ersten Fehler an, oder löscht die Fehlerzeile.
	 */
	private void checkFields() {
		try {
			validateSelections(getSelections(), question.getAnswers(), true);
			clearError();
		} catch (SelectionException e) {
			setError(e.getLocalizedMessage());
		}
		repaint();
	}

	@Override
	protected void validateSelections(List<boolean[]> selections, List<String> answers, boolean checkAll)
			throws SelectionException {
		// Each field's syntax is checked before the base rules, so a malformed field is reported
		// ahead of any group-level error.
		for (JTextField field : fields) {
			validateText(field.getText(), labels);
		}
		super.validateSelections(selections, answers, checkAll);
	}

	/**
	 * @return eine Auswahl je Feld (leeres Feld: leeres Feld von Werten), oder <code>null</code>, wenn
	 * alle Felder leer sind
	 */
	@Override
	protected List<boolean[]> getSelections() {
		List<boolean[]> selections = new ArrayList<>();
		boolean configured = false;
		for (JTextField field : fields) {
			boolean[] group = AnswerParser.parse(field.getText(), labels, this);
			configured |= group.length > 0;
			selections.add(group);
		}
		// Returns null only when every field parses to an empty array; a mix of filled and empty
		// fields still returns a list.
		return configured ? selections : null;
	}

	@Override
	protected BaseTableRenderer createRenderer() {
		HighlightedBarRenderer renderer = new HighlightedBarRenderer(Theme.getDefaultScheme(),
				DetailedQuestionView.getChartFonts());
		List<Color> colors = new ArrayList<>();
		colors.add(Theme.getColor("histogram.first.subset"));
		colors.add(Theme.getColor("histogram.second.subset"));
		renderer.setHighlightColors(colors);
		return renderer;
	}

	@Override
	protected void onRendererChange(BaseTableRenderer renderer) {
		// leere Gruppen behalten ihren Platz (und damit die Farbe der folgenden Gruppen)
		List<boolean[]> highlights = new ArrayList<>();
		// While fields is unset, an empty highlight list is passed.
		if (fields != null) {
			for (JTextField field : fields) {
				boolean[] group = AnswerParser.parse(field.getText(), labels, this);
				// For example, with "1-3", "" and "5", the second entry is an all-false array of
				// labels.size() entries.
				highlights.add(group.length > 0 ? group : new boolean[labels.size()]);
			}
		}
		((HighlightedBarRenderer) renderer).setHighlights(highlights);
	}
}
