/*
 * Dialog panel for defining answer groups of a date question as text. Each text field shows one
 * group in AnswerParser format, and getSelections parses every field back into one flag array per
 * answer. Validation runs at construction and whenever a field loses focus. The inherited group
 * checks come first, then validateFields checks each comma-separated entry, a single date or a
 * dash-separated range, against the question's date format and its minimum and maximum dates. The
 * preview renderer highlights the parsed groups in two subset colours.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

class GroupDatesPanel extends QuestionDialogBase {

	private List<JTextField> fields;

	Question question;

	protected GroupDatesPanel(Question question,
			List<boolean[]> selections, ColumnSpec columnSpec, AnswerFilter answerFilter) {
		super(question, answerFilter, "Bitte geben Sie f\u00fcr jede Gruppe die Daten der zugeh\u00f6rigen Antworten an.<ul><li>Die Notation des Datums muss dem f\u00fcr diese Frage festgelegten Format entsprechen.</li><li>Ein einzelnes Datum k\u00f6nnen Sie direkt eingeben: <em>25.10.2016</em></li><li>Bei Bereichen geben Sie bitte das erste und das letzte Datum des Bereichs an, getrennt durch einen Bindestrich: <em>01/01/2015 - 31/12/2015</em></li>"
				+ "<li>Mehrere Einzelantworten oder Bereiche bitte durch Komma trennen: <em>01/2015-06/2015, "
				+ "01/2016-06/2016</em></li></ul>Jedes Datum darf in h\u00f6chstens einer Gruppe sein. Jede Gruppe muss mindestens ein Datum enthalten.");
		this.fields = new ArrayList<>(columnSpec.getCount());
		this.question = question;

		// selections must hold at least columnSpec.getCount() entries, one per field.
		for (int i = 0; i < columnSpec.getCount(); i++) {
			JTextField field = new JTextField(
					AnswerParser.format(
							selections.get(i), question.getAnswers(),
							question.getIncludedAnswers(answerFilter)));
			field.addFocusListener(new DateFieldFocusListener(this));
			fields.add(field);
			JLabel label = UiFactory.getInstance()
					.createPlainLabel();
			label.setText("Gruppe " + (i + 1) + ": ");
			label.setLabelFor(field);
			add(label, new CC().split(2));
			add(field, new CC().growX().wrap());
		}
		// Validating at once shows an error for the preset groups before anything is edited.
		try {
			validateSelections(getSelections(),
					this.question.getAnswers(), true);
		} catch (SelectionException e) {
			setError(e.getLocalizedMessage());
		}
	}

	@Override
	protected void validateSelections(List<boolean[]> selections,
			List<String> answers, boolean checkAll)
			throws SelectionException {
		super.validateSelections(selections, answers, checkAll);
		validateFields();
	}

	@Override
	public String[] splitByDash(String text) {
		// Turns the date format into a regex. Each run of T, M or J becomes one \d+ and every
		// other character is quoted, so TT.MM.JJJJ gives three \d+ joined by literal dots, and
		// "01.01.2015 - 31.12.2015" splits into two dates.
		String regex = question.getDateFormat();
		regex = regex.replaceAll("T+", "T");
		regex = regex.replaceAll("M+", "M");
		regex = regex.replaceAll("J+", "J");
		char[] chars = regex.toCharArray();
		regex = "";
		for (char ch : chars) {
			if (ch == 'T' || ch == 'M' || ch == 'J') {
				regex += "\\d+";
			} else {
				regex += Pattern.quote("" + ch);
			}
		}
		// Anchored at both ends, so text that is not exactly two dates around one dash comes back
		// whole as a single element.
		Pattern pattern = Pattern.compile("^(" + regex + ")\\s*-\\s*("
				+ regex + ")$");
		Matcher m = pattern.matcher(text);
		if (m.matches()) {
			return new String[] { m.group(1), m.group(2) };
		} else {
			return new String[] { text };
		}

	}

	private void validateFields() throws SelectionException {
		for (JTextField field : fields) {
			String text = field.getText();
			if (Stuff.isEmpty(text, true)) {
				return;
			}
			// Each comma-separated part is checked on its own, and a range also checks its end
			// against its start.
			String[] values = text.split(",");
			for (String val : values) {
				val = val.trim();
				String[] range = splitByDash(val);
				if (range.length > 1) {
					validateDate(range[0], null);
					validateDate(range[1], range[0]);
				} else {
					validateDate(val, null);
				}

			}

		}

	}

	private void validateDate(String date, String against)
			throws SelectionException {
		String format = question.getDateFormat();
		// The length test rejects input such as 1.1.2015 for the format TT.MM.JJJJ before any
		// parsing.
		if (date.length() != format.length()) {
			throw new SelectionException("Die Angabe \"" + date
					+ "\" ist " + "kein Datum im Datumsformat " + format);
		}
		Date d = Stuff.parseDate(DateUtil
				.normalize(date,
						format,
						Stuff.formatDate(question.getMinDate())));
		if (d == null) {
			throw new SelectionException("Die Angabe \"" + date
					+ "\" ist " + "kein Datum im Datumsformat " + format);
		}
		// Formatting the parsed date must give back the exact input, so text that parses but would
		// print differently is rejected.
		if (!date.equals(DateUtil.format(format, d))) {
			throw new SelectionException("Die Angabe \"" + date
					+ "\" ist kein g\u00fcltiges Datum im Datumsformat " + format);
		}
		// Both bounds are inclusive: a date equal to the minimum or maximum passes.
		if (d.compareTo(question.getMinDate()) < 0) {
			throw new SelectionException("Das Datum " + date
					+ " liegt vor dem Mindestdatum der Frage: "
					+ DateUtil.format(format, question.getMinDate()));
		}
		if (d.compareTo(question.getMaxDate()) > 0) {
			throw new SelectionException("Das Datum " + date
					+ " liegt nach dem H\u00f6chstdatum der Frage: "
					+ DateUtil.format(format,
							question.getMaxDate()));
		}
		if (against != null) {
			Date start = Stuff.parseDate(DateUtil
					.normalize(against,
							format, Stuff
									.formatDate(question.getMinDate())));
			// The start was validated just before by validateFields, so it parses here.
			assert (start != null);
			// The end of a range must be strictly later; equal start and end dates are rejected.
			if (start.compareTo(d) >= 0) {
				throw new SelectionException(
						"Das zweite Datum " + date + " muss nach dem ersten Datum " + against
								+ " liegen.");
			}

		}

	}

	@Override
	protected List<boolean[]> getSelections() {
		List<boolean[]> selections = new ArrayList<>();
		boolean configured = false;
		for (JTextField field : fields) {
			boolean[] group = AnswerParser
					.parse(field.getText(),
							question.getAnswers(),
							this);
			if (group.length > 0) {
				configured = true;
			}
			selections.add(group);
		}
		// Returns null rather than a list when every field parsed to an empty array, that is when
		// no group is configured.
		return configured ? selections : null;
	}

	@Override
	protected BaseTableRenderer createRenderer() {
		HighlightedBarRenderer highlightRenderer = new HighlightedBarRenderer(
				Theme.getDefaultScheme(),
				DetailedQuestionView.getChartFonts());
		List<Color> colors = new ArrayList<Color>();
		colors.add(Theme.getColor(
				"histogram.first.subset"));
		colors.add(Theme.getColor(
				"histogram.second.subset"));
		highlightRenderer.setHighlightColors(colors);
		return highlightRenderer;
	}

	@Override
	protected void onRendererChange(BaseTableRenderer renderer) {
		((HighlightedBarRenderer) renderer)
				.setHighlights(withEmptyGroups(getSelections()));
	}

	/**
	 * An empty field parses to an empty array; the renderer needs one flag per answer, so such a
	 * group is drawn as a group without answers.
	 */
	private List<boolean[]> withEmptyGroups(List<boolean[]> groups) {
		// Changes the given list in place; null passes through unchanged.
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).length == 0) {
					groups.set(i, new boolean[question.getAnswers().size()]);
				}
			}
		}
		return groups;
	}

}
