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

/**
 * One text field per group, each prefilled with that group's current dates. Fields are validated
 * again each time they lose focus.
 */
class GroupDatesPanel extends QuestionDialogBase {

	private List<JTextField> grid;

	Question question;

	protected GroupDatesPanel(Question question,
			List<boolean[]> rsp, ColumnSpec grps, AnswerFilter model) {
		super(question, model, "Bitte geben Sie f\u00fcr jede Gruppe die Daten der zugeh\u00f6rigen Antworten an.<ul><li>Die Notation des Datums muss dem f\u00fcr diese Frage festgelegten Format entsprechen.</li><li>Ein einzelnes Datum k\u00f6nnen Sie direkt eingeben: <em>25.10.2016</em></li><li>Bei Bereichen geben Sie bitte das erste und das letzte Datum des Bereichs an, getrennt durch einen Bindestrich: <em>01/01/2015 - 31/12/2015</em></li>"
				+ "<li>Mehrere Einzelantworten oder Bereiche bitte durch Komma trennen: <em>01/2015-06/2015, "
				+ "01/2016-06/2016</em></li></ul>Jedes Datum darf in h\u00f6chstens einer Gruppe sein. Jede Gruppe muss mindestens ein Datum enthalten.");
		this.grid = new ArrayList<>(grps.getCount());
		this.question = question;

		for (int i = 0; i < grps.getCount(); i++) {
			JTextField field = new JTextField(
					AnswerParser.format(
							rsp.get(i), question.getAnswers(),
							question.getIncludedAnswers(model)));
			field.addFocusListener(new DateFieldFocusListener(this));
			grid.add(field);
			JLabel lbl = UiFactory.getInstance()
					.createPlainLabel();
			lbl.setText("Gruppe " + (i + 1) + ": ");
			lbl.setLabelFor(field);
			add(lbl, new CC().split(2));
			add(field, new CC().growX().wrap());
		}
		// Validated at once, so an invalid starting state shows its error when the dialog opens.
		try {
			validateSelections(getSelections(),
					this.question.getAnswers(), true);
		} catch (SelectionException e) {
			setError(e.getLocalizedMessage());
		}
	}

	@Override
	protected void validateSelections(List<boolean[]> rsp,
			List<String> opts, boolean use)
			throws SelectionException {
		super.validateSelections(rsp, opts, use);
		validateFields();
	}

	@Override
	public String[] splitByDash(String val) {
		// Runs of T, M or J collapse to a single \d+, and all other characters are matched
		// literally. "TT.MM.JJJJ" splits "01.01.2015 - 31.12.2015" into two dates.
		String regex = question.getDateFormat();
		regex = regex.replaceAll("T+", "T");
		regex = regex.replaceAll("M+", "M");
		regex = regex.replaceAll("J+", "J");
		char[] c = regex.toCharArray();
		regex = "";
		for (char s : c) {
			if (s == 'T' || s == 'M' || s == 'J') {
				regex += "\\d+";
			} else {
				regex += Pattern.quote("" + s);
			}
		}
		Pattern ptn = Pattern.compile("^(" + regex + ")\\s*-\\s*("
				+ regex + ")$");
		Matcher m = ptn.matcher(val);
		if (m.matches()) {
			return new String[] { m.group(1), m.group(2) };
		} else {
			// No range match: the whole text is returned as a single date.
			return new String[] { val };
		}

	}

	private void validateFields() throws SelectionException {
		for (JTextField f : grid) {
			String v = f.getText();
			// A blank field ends the check here, so later fields are not examined.
			if (Stuff.isEmpty(v, true)) {
				return;
			}
			String[] values = v.split(",");
			for (String val : values) {
				val = val.trim();
				String[] vv = splitByDash(val);
				if (vv.length > 1) {
					// The start date is checked on its own first, so it is known to parse by the
					// time it serves as the lower bound.
					validateDate(vv[0], null);
					validateDate(vv[1], vv[0]);
				} else {
					validateDate(val, null);
				}

			}

		}

	}

	private void validateDate(String date, String against)
			throws SelectionException {
		String q = question.getDateFormat();
		// Length must equal the format's length, so "1.1.2015" fails against "TT.MM.JJJJ".
		if (date.length() != q.length()) {
			throw new SelectionException("Die Angabe \"" + date
					+ "\" ist " + "kein Datum im Datumsformat " + q);
		}
		Date d = Stuff.parseDate(DateUtil
				.normalize(date,
						q,
						Stuff.formatDate(question.getMinDate())));
		if (d == null) {
			throw new SelectionException("Die Angabe \"" + date
					+ "\" ist " + "kein Datum im Datumsformat " + q);
		}
		// The parsed date must format back to exactly the input text.
		if (!date.equals(DateUtil.format(q, d))) {
			throw new SelectionException("Die Angabe \"" + date
					+ "\" ist kein g\u00fcltiges Datum im Datumsformat " + q);
		}
		// The minimum and maximum dates themselves are allowed.
		if (d.compareTo(question.getMinDate()) < 0) {
			throw new SelectionException("Das Datum " + date
					+ " liegt vor dem Mindestdatum der Frage: "
					+ DateUtil.format(q, question.getMinDate()));
		}
		if (d.compareTo(question.getMaxDate()) > 0) {
			throw new SelectionException("Das Datum " + date
					+ " liegt nach dem H\u00f6chstdatum der Frage: "
					+ DateUtil.format(q,
							question.getMaxDate()));
		}
		if (against != null) {
			Date d_against = Stuff.parseDate(DateUtil
					.normalize(against,
							q, Stuff
									.formatDate(question.getMinDate())));
			assert (d_against != null);
			// A range's end must be strictly after its start, so a range with equal start and end
			// is rejected.
			if (d_against.compareTo(d) >= 0) {
				throw new SelectionException(
						"Das zweite Datum " + date + " muss nach dem ersten Datum " + against
								+ " liegen.");
			}

		}

	}

	@Override
	protected List<boolean[]> getSelections() {
		List<boolean[]> ans = new ArrayList<>();
		boolean configured = false;
		for (JTextField t : grid) {
			boolean[] g = AnswerParser
					.parse(t.getText(),
							question.getAnswers(),
							this);
			// Returns null when every field parses to an empty array, meaning no group is
			// configured.
			if (g.length > 0) {
				configured = true;
			}
			ans.add(g);
		}
		return configured ? ans : null;
	}

	@Override
	protected BaseTableRenderer createRenderer() {
		BaseTableRenderer rndr = new HighlightedBarRenderer(
				Theme.getDefaultScheme(),
				DetailedQuestionView.getChartOptions());
		List<Color> colors = new ArrayList<Color>();
		// One highlight colour per subset, in this order.
		colors.add(Theme.getColor(
				"histogram.first.subset"));
		colors.add(Theme.getColor(
				"histogram.second.subset"));
		((HighlightedBarRenderer) rndr).setHighlightColors(colors);
		return rndr;
	}

	@Override
	protected void onRendererChange(BaseTableRenderer rndr) {
		((HighlightedBarRenderer) rndr)
				.setHighlights(withEmptyGroups(getSelections()));
	}

	/**
	 * An empty field parses to an empty array; the renderer needs one flag per answer, so such a
	 * group is drawn as a group without answers.
	 */
	private List<boolean[]> withEmptyGroups(List<boolean[]> groups) {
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
