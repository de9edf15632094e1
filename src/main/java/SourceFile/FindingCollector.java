package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.datendestille.DestilleMain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sammelt von einem Fragenkatalog ausgehend von diesem und seinen Antworten
 * typische Auffälligkeiten.
 * 
 */
public class FindingCollector {

	/** Logger. */
	private static final Logger LOGGER = Logger
			.getLogger(FindingCollector.class.getName());

	/**
	 * Fragenkatalog, der nach Auffälligkeiten durchsucht wird.
	 */
	ItemCatalog questionnaire;

	/**
	 * Gefundene Auffälligkeiten.
	 */
	List<Analysis> findings;

	/**
	 * Gibt an, ob in den Beschreibungen auch die Kapitelüberschriften der
	 * Fragen genannt werden. Dies ist der Fall, wenn mehr als ein Kapitel der
	 * ersten Ebene existiert.
	 */
	boolean showQuestionNames = false;

	/**
	 * Wird gesetzt, sobald die Auffälligkeiten berechnet und sortiert sind.
	 */
	boolean calculated = false;

	/**
	 * Erzeugt einen Auffälligkeitensucher, wobei lediglich festgelegt wird,
	 * welcher Datensatz durchsucht werden soll.
	 * 
	 * @param data
	 *           Umfragedaten.
	 */
	public FindingCollector(final ItemCatalog data) {
		this.questionnaire = data;
		// findings starts empty; FindingCalculationTask fills and sorts it.
		findings = new ArrayList<>();
	}

	/**
	 * Erzeugt eine Aufgabe passend zu diesem Objekt.
	 * 
	 * @return Eine Aufgabe, ohne dass der Prozess bisher begonnen wurde.
	 */
	public BackgroundAction createTask() {
		return new FindingCalculationTask(this);
	}

	/**
	 * Greift auf eine oder auch mehrere Auffälligkeiten zu.
	 * 
	 * @param pageLimit
	 *           Höchstzahl
	 * @return Liste der ersten Auffälligkeiten; kürzer als die Höchstzahl, wenn
	 *         weniger Auffälligkeiten vorliegen
	 */
	public List<Analysis> firstFindings(final int pageLimit) {
		// Returns a view backed by findings, not a copy; a structural change to findings
		// invalidates it. A negative limit makes subList throw.
		int maxPosition = Math.min(pageLimit, findings.size());
		return findings.subList(0, maxPosition);
	}

	/**
	 * Sammelt Berichte über Fragen, deren Antworten sich zwischen zwei Gruppen
	 * einer bewertenden Frage deutlich unterscheiden.
	 * 
	 * @return Liste an gefundenen Auffälligkeiten, die nicht notwendigerweise
	 *         sortiert ist.
	 */
	Collection<Analysis> collectRatingPairs() {
		// Every question with a defined optimum forms two groups, and every other question is
		// tested against them, so the work grows with the square of the question count. Questions
		// without optimum can still be the compared question.
		List<Analysis> pairFindings = new ArrayList<>();

		/* Den Fragebogen durchsuchen. */
		Iterator<QuestionItem> items = questionnaire.iterateQuestions();

		/* Überschrift des Kapitels, in dem die aktuelle Frage liegt. */
		String chapterTitle = "";

		while (items.hasNext()) {
			QuestionItem item = items.next();

			/* Überschriften abtrennen. */
			if (item.isHeading()) {
				chapterTitle = ((Heading) item).getText();
				continue;
			}
			if (!(item instanceof Question)) {
				continue;
			}

			Question question = (Question) item;

			/* Alle Fragen verwerfen, bei denen ein besserer Wert nicht auszumachen ist */
			if (question.getOptimumType() == OptimumType.OPTIMUM_UNDEFINED) {
				continue;
			}

			/* Zwei Gruppen anhand dieser Frage bilden. */
			SubsetFilter groups = new SubsetFilter(ColumnSpec.TWO_GROUPS, 1,
					questionnaire);
			// All findings from this outer question share this one groups object; it is not
			// modified afterwards in this loop.
			groups.setQuestion(question);

			/* Alle anderen Fragen mit diesen Gruppen vergleichen. */
			Iterator<QuestionItem> innerItems = questionnaire.iterateQuestions();

			String groupChapterTitle = "";

			while (innerItems.hasNext()) {
				QuestionItem innerItem = innerItems.next();

				/* Überschriften abtrennen. */

				if (innerItem.isHeading()) {
					groupChapterTitle = ((Heading) innerItem).getText();
					continue;
				}

				if (!(innerItem instanceof Question)) {
					continue;
				}

				Question ratingQuestion = (Question) innerItem;
				// Skips the group-forming question itself; the check is by reference.
				if (question == ratingQuestion) {
					continue;
				}

				AnswerFilter filter = questionnaire.getAnswerFilter();

				CellSignificance significance;
				// Either exception means the pair is unsuitable by type or by amount of data and
				// is skipped without a finding.
				try {
					significance = filter.calculateSignificance(ratingQuestion,
							groups);
				} catch (CalculationException e) {
					// Sie ist vom Typ her für eine Untersuchung nicht geeignet.
					continue;
				} catch (InsufficientDataException e) {
					// zahlenmäßig ungeeignet für eine Untersuchung
					continue;
				}

				if (significance.isSignificant()) {
					if (showQuestionNames) {
						pairFindings
								.add(new TwoGroupComparisonFinding(ratingQuestion, groups,
										significance, groupChapterTitle, chapterTitle));
					} else {
						pairFindings.add(
								new TwoGroupComparisonFinding(ratingQuestion, groups, significance));
					}
				}
			}
		}
		return pairFindings;
	}

	/**
	 * Sammelt Berichte über Fragen, die deutlich anders als in der
	 * Vergleichsgruppe beantwortet wurden.
	 * 
	 * @return Liste an gefundenen Auffälligkeiten, die nicht notwendigerweise
	 *         sortiert ist.
	 */
	Collection<Analysis> collectBestRatedFindings() {
		/* Das Ergebnis vorbereiten. */
		List<Analysis> ratedFindings = new ArrayList<>();

		/* Den Fragenkatalog durchsuchen */
		Iterator<QuestionItem> items = questionnaire.iterateQuestions();
		AnswerFilter ratings = questionnaire.getAnswerFilter();
		String chapterTitle = "";

		while (items.hasNext()) {
			QuestionItem questionItem = items.next();
			if (questionItem.isHeading()) {
				chapterTitle = ((Heading) questionItem).getText();
				continue;
			}
			if (!(questionItem instanceof Question)) {
				continue;
			}

			Question question = (Question) questionItem;
			CellSignificance significance = question.getSignificance();

			if (significance == null || !significance.isStrong()) {
				/*
				 * Es wurde kein Auffälligkeitswert gefunden. Wir fahren mit der
				 * nächsten Frage fort.
				 */
				continue;
			}

			StringBuilder builder = new StringBuilder("<em>\"");
			builder.append(Stuff.abbreviate(question.getText(), 200));
			if (showQuestionNames) {
				builder.append("\"</em> aus \"<em>");
				builder.append(chapterTitle);
			}
			builder.append("\"</em> wurde deutlich ");
			List<Integer> counts = ratings.getDistribution(question, false);
			double average = Statistics.mean(question.getValues(), counts);

			/* Ob die Frage schlechter beantwortet wurde. */
			boolean worse = false;

			/* Die Gewichtigkeit der Frage */
			double weight;

			String positionDescription;
			// The branches are tried in this order, so a question matching several of them is
			// handled by the first one, and only the ordinal branch can double the weight.
			if (question.isNumeric()) {
				double difference = question.getMean() - average;
				if (difference > 0) {
					positionDescription = "niedriger"; //$NON-NLS-1$
				} else {
					positionDescription = "höher";
				}
				weight = significance.getWeight();

			} else if (question.isDate()) {
				double difference = question.getMean() - average;
				if (difference > 0) {
					positionDescription = "früher";
				} else {
					positionDescription = "später";
				}
				weight = significance.getWeight();

			} else if (question.isOrdinal() || question
					.getType() == QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {

				// A left optimum means lower values are better. Example: expected mean 2.0 and
				// average 2.4 give "schlechter", and a weight of 0.8 becomes 1.6. Middle or
				// undefined optima give no finding.
				if (question.getOptimumType() == OptimumType.OPTIMUM_LEFT) {
					worse = average > question.getMean();
				} else if (question.getOptimumType() == OptimumType.OPTIMUM_RIGHT) {
					worse = average < question.getMean();
				} else {
					/* Ohne Optimum entfällt die Interpretation. */
					continue;
				}

				if (worse) {
					positionDescription = "schlechter";
				} else {
					positionDescription = "besser";
				}

				/* Schlechtere Ergebnisse wichten wir doppelt so hoch. */
				weight = significance.getWeight();
				if (worse) {
					weight *= 2.0;
				}
			} else {

				/* Diese Fragetypen lassen sich nicht interpretieren. */
				continue;

			}
			builder.append(positionDescription);
			builder.append(" beantwortet als in der Vergleichsgruppe");

			/* Eine ergänzende Beschreibung, wenn vorhanden. */
			String subject = questionnaire.getSubject();
			// The subject is appended in parentheses only when it is non-null and non-empty.
			if ((subject != null) && (subject.length() > 0)) {
				builder.append(" (");
				builder.append(subject);
				builder.append(")");
			}

			builder.append(".");

			/* Die Auffälligkeit zusammensetzen */
			Analysis finding = new SingleQuestionFinding(builder.toString(),
					question, weight, DefaultViewFactory.getInstance());
			finding.setTitle("Deutlich " + positionDescription); //$NON-NLS-1$
			// true adds the comparison group to the hint, which then appears only if the
			// questionnaire is active.
			finding.setDescription(buildHistogramHint(true));
			ratedFindings.add(finding);
		}

		return ratedFindings;
	}

	/**
	 * Ermittelt, welche Fragen miteinander korreliert sind.
	 * 
	 * @return Liste von Korrelationsauffälligkeiten.
	 */

	List<Analysis> collectCorrelations() {

		List<Analysis> correlations = new ArrayList<>();
		Iterator<QuestionItem> items = questionnaire.iterateQuestions();
		String chapterTitle = "";

		/* Die äußere Frage ist die Ausgangsfrage. */
		while (items.hasNext()) {
			QuestionItem item = items.next();

			/* Überschriften abtrennen. */
			if (item.isHeading()) {
				chapterTitle = ((Heading) item).getText();
				continue;
			}
			if (!(item instanceof Question)) {
				continue;
			}

			Question question = (Question) item;

			// Only correlatable, ordinal or linearly weighted single choice questions can be the
			// outer question; the inner question is not filtered by type here.
			if (!question.isCorrelatable() && !question.isOrdinal()
					&& question
							.getType() != QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {
				/* Für diesen Fragetyp lässt sich keine Korrelation berechnen. */
				continue;
			}

			SubsetFilter groups = new SubsetFilter(ColumnSpec.CORRELATION, 1,
					questionnaire);
			groups.setQuestion(question);

			Iterator<QuestionItem> innerItems = questionnaire.iterateQuestions();
			String groupChapterTitle = "";

			/* Mit jeder anderen Frage vergleichen. */
			while (innerItems.hasNext()) {
				QuestionItem innerItem = innerItems.next();
				if (innerItem.isHeading()) {
					groupChapterTitle = ((Heading) innerItem).getText();
					continue;
				}
				if (!(innerItem instanceof Question)) {
					continue;
				}

				/* Die abgeglichene Frage */
				Question ratingQuestion = (Question) innerItem;
				// Both orders of a pair are tested, once with each question as outer question.
				if (item == ratingQuestion) {
					continue;
				}

				AnswerFilter filter = questionnaire.getAnswerFilter();
				try {
					CorrelationValue correlation = filter
							.calculateCorrelation(question, ratingQuestion);

					if (correlation != null
							&& correlation.isValid()
							&& (correlation.isPositive()
									|| correlation.isNegative())) {
						// Each finding gets groups.clone() instead of the loop's shared groups
						// object.
						SubsetFilter newGroup = groups.clone();
						if (showQuestionNames) {
							correlations.add(new CorrelationAnalysis(newGroup, ratingQuestion,
									correlation, chapterTitle, groupChapterTitle));
						} else {
							correlations.add(
									new CorrelationAnalysis(newGroup, ratingQuestion,
											correlation));
						}
					}
				} catch (InsufficientDataException e) {
					// zahlenmäßig ungeeignet für eine Untersuchung
				} catch (CloneNotSupportedException e) {
					// A failed clone is logged and only this pair is skipped.
					LOGGER.log(Level.SEVERE, "Must not happen!", e);
				}
			}

		}
		return correlations;
	}

	/**
	 * Sammelt die Auffälligkeiten basierend auf Einfachauswahlen als Daten.
	 * 
	 * @return Generierte Auffälligkeiten-Darstellungen in nicht definierter
	 *         Reihenfolge
	 */
	List<Analysis> collectSingleChoiceFindings() {

		List<Analysis> singleChoiceQuestionFindings = new ArrayList<>();
		Iterator<QuestionItem> items = questionnaire.iterateQuestions();
		AnswerFilter ratingFilter = questionnaire.getAnswerFilter();
		String chapterTitle = "";

		/* Die äußere Frage ist die Ausgangsfrage. */
		while (items.hasNext()) {
			QuestionItem item = items.next();

			/* Überschriften abtrennen. */
			if (item.isHeading()) {
				chapterTitle = ((Heading) item).getText();
				continue;
			}
			if (!(item instanceof Question)) {
				continue;
			}
			Question question = (Question) item;
			if (question.getType() != QuestionType.SINGLE_CHOICE_QUESTION
					&& question
							.getType() != QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {
				/* Nur Einfachauswahlen bilden hier eine Gruppe. */
				continue;
			}

			// One group definition is reused for all answers of this question; setSelection
			// overwrites it per answer, so findings must store a clone taken while the current
			// answer is selected.
			SubsetFilter grouping = new SubsetFilter(ColumnSpec.ONE_GROUP, 1,
					questionnaire);
			grouping.setQuestion(question);

			/*
			 * Jede Antwort, die mehr als sechsmal gewählt wurde, bildet eine
			 * Gruppe.
			 */
			for (int selectedAnswer = 0; selectedAnswer < question
					.getAnswerCount(); ++selectedAnswer) {

				/* Wie häufig wurde die Wahl getroffen? */
				List<Integer> counts = ratingFilter.getDistribution(question, false);
				// At least 7 selections are needed; the distribution must hold an entry for every
				// option index.
				if (counts.get(selectedAnswer) > 6) {
					boolean[] selection = new boolean[question.getAnswerCount()];
					// Exactly one option is selected, in column 0, which is where
					// OneGroupFinding.buildDescription looks for the answer label.
					selection[selectedAnswer] = true;
					grouping.setSelection(question, selection, 0);

					/* Nun den Fragebogen erneut laufen. */
					Iterator<QuestionItem> innerItems = questionnaire.iterateQuestions();
					String groupChapterTitle = "";

					while (innerItems.hasNext()) {
						QuestionItem innerItem = innerItems.next();

						/* Überschriften abtrennen. */
						if (innerItem.isHeading()) {
							groupChapterTitle = ((Heading) innerItem).getText();
							continue;
						}

						if (!(innerItem instanceof Question)) {
							continue;
						}

						Question ratingQuestion = (Question) innerItem;
						if (item == ratingQuestion) {
							continue;
						}

						// Any of the three exceptions skips only the current pair.
						try {

							CellSignificance significance = ratingFilter
									.calculateSignificance(ratingQuestion, grouping);
							boolean higher = true;

							// Only strong significance counts here, whereas collectRatingPairs
							// accepts any significant result.
							if (significance.isStrong()) {
								SubsetFilter newGroup = grouping.clone();

								/*
								 * Liegt der Mittelwert der Gruppe über dem der übrigen
								 * Fragebögen?
								 */
								List<List<Integer>> subsets = ratingFilter
										.computeSubsets(ratingQuestion, grouping, false);
								// Index 0 holds the group and index 1 the remaining
								// questionnaires; e.g. means 3.2 and 2.7 give 0.5, so higher is
								// true. A tie counts as not higher.
								double positiveBalance = Statistics.mean(ratingQuestion.getValues(),
										subsets.get(0)) - Statistics.mean(ratingQuestion.getValues(),
												subsets.get(1));
								higher = positiveBalance > 0;

								if (showQuestionNames) {
									singleChoiceQuestionFindings.add(
											new OneGroupFinding(newGroup, ratingQuestion,
													significance, higher, chapterTitle, groupChapterTitle));
								} else {
									singleChoiceQuestionFindings.add(new OneGroupFinding(newGroup,
											ratingQuestion, significance, higher));
								}
							}

						} catch (CalculationException e) {
						} catch (InsufficientDataException e) {
						} catch (CloneNotSupportedException e) {
							LOGGER.log(Level.SEVERE, "Must not happen!", e);
						}
					}
				}
			}
		}
		return singleChoiceQuestionFindings;
	}

	/**
	 * Ruft aus dem Fragebogen die überzeugendsten Fragen ab.
	 * 
	 * @return Liste an Auffälligkeiten in diesem Zusammenhang.
	 */
	List<Analysis> collectBestQuestions() {

		/* Das Ergebnis einer solchen Analyse */
		List<Analysis> positiveQuestions = new ArrayList<>();

		/* Wir vergleichen die Antworten mit dem, was wir ideal finden. */
		AnswerFilter ratingFilter = questionnaire.getAnswerFilter();

		/* Zuerst einmal suchen wir die Fragen. */
		Iterator<QuestionItem> items = questionnaire.iterateQuestions();
		String chapterTitle = "";

		while (items.hasNext()) {
			QuestionItem item = items.next();

			/*
			 * Nur Fragen, deren ausgewählte Antwort höchstens einen Punkt vom
			 * Optimum abweicht.
			 */
			double maxDifference = 1.0;

			/* Überschriften abtrennen. */
			if (item.isHeading()) {
				chapterTitle = ((Heading) item).getText();
				continue;
			}
			if (!(item instanceof Question)) {
				continue;
			}

			Question question = (Question) item;

			/* Optimumtest */
			OptimumType optimumAnswer = question.getOptimumType();
			if (optimumAnswer == OptimumType.OPTIMUM_UNDEFINED) {
				continue;
			}

			/* Das Optimum bestimmen */
			Integer topCategoryScore;
			// answerValues is indexed like the answer labels: position i holds the score of label
			// i.
			List<Integer> answerValues = question.getValues();
			if (optimumAnswer == OptimumType.OPTIMUM_LEFT) {
				topCategoryScore = answerValues.get(0);
			} else if (optimumAnswer == OptimumType.OPTIMUM_RIGHT) {
				topCategoryScore = answerValues.get(answerValues.size() - 1);
			} else {
				// Der mittlere Wert
				int index = (int) Math.floor((question.getAnswerCount() - 1) / 2.);
				topCategoryScore = answerValues.get(index);
			}

			/* Nun die ausgewählte Antwort bestimmen */
			String selection = (String) ratingFilter.getSelectedAnswer(question);
			if (selection == null) {
				/* Ohne ausgewählte Antwort lässt sich die Frage nicht beurteilen. */
				continue;
			}

			// selection must be one of getAnswerLabels(), otherwise indexOf yields -1 and get
			// throws.
			Integer answerScore = answerValues
					.get(question.getAnswerLabels().indexOf(selection));
			// Scores are compared as whole numbers, so with maxDifference 1.0 only differences 0
			// and 1 pass, giving weights 0.1 and 1.1.
			int difference = Math.abs(topCategoryScore - answerScore);
			if (difference <= maxDifference) {
				StringBuilder builder = new StringBuilder("<em>\"");
				builder.append(Stuff.abbreviate(question.getText(), 200));
				if (showQuestionNames) {
					builder.append("\"</em> aus \"<em>");
					builder.append(chapterTitle);
				}

				builder.append(
						"\"</em> ist eine der Fragen mit den besten Beurteilungen.");
				Analysis finding = new SingleQuestionFinding(builder.toString(),
						question, difference + 0.1, TableViewFactory.getInstance());
				finding.setTitle("Besonders gut");
				finding.setDescription(buildHistogramHint(false));
				positiveQuestions.add(finding);

			}
		}

		/*
		 * Die Bestenliste umfasst höchstens ein Fünftel der Fragebogengröße.
		 */
		positiveQuestions = positiveQuestions
				.subList(0,
						(int) Math.min(positiveQuestions.size(),
								Math.floor(questionnaire.getQuestionCount() / 5.)));
		return positiveQuestions;
	}

	/**
	 * Erzeugt den Hinweistext zum Histogramm.
	 * 
	 * @param showComparison
	 *           Anzeige einer zur Untersuchung angestellten Vergleichsgruppe.
	 * @return zum verwendeten Histogrammtyp passender Text
	 */
	private String buildHistogramHint(final boolean showComparison) {
		StringBuilder builder = new StringBuilder(
				"Zusätzlich zu den Antworthäufigkeiten sehen Sie unten");
		/* Eine neue Liste aufmachen */
		builder.append("<ul>");

		/* Zuerst einmal die Gruppe beschreiben um die es geht. */
		builder.append("<li>in <span style='color:");
		builder.append(Stuff.toHtmlColor(Theme.getColor("histogram.first.fork")));
		String targetDescription = "diese " + DestilleMain
				.getTitle(DestilleMain.hasMultipleRecords());
		builder.append("'>blau</span> für <em>");
		builder.append(targetDescription);
		builder.append("</em>: die <a href='");
		builder.append("median");
		builder.append("'>mittlere Antworttendenz</a> und die <a href='");
		builder.append("quartilsabstand");
		builder.append("'>Streuung</a> der Antworten</li>");

		/* Jetzt auch noch ggf. die Vergleichsgruppe beschreiben */
		if (showComparison && questionnaire.isActive()) {
			String barColorGroups = Stuff.toHtmlColor(Theme.getColor("histogram.second.fork"));

			builder.append("<li>in <span style='color:");
			builder.append(barColorGroups);
			builder.append("'>orange</span> für die <em>Vergleichsgruppe</em>");
			String subject = questionnaire.getSubject();
			if (!Stuff.isEmpty(subject)) {
				builder.append(" (");
				builder.append(subject);
				builder.append(")");
			}
			builder.append(": die mittlere Antworttendenz und die Streuung</li>");

			builder.append("<li>ob die <a href='" + Comparability.getLink()
					+ "'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='"
					+ "signifikanzniveau" + "'>statistisch auffällig</a> ist</li>");
		}

		/* Ungeordnete Liste abschließen. */
		builder.append("</ul>");

		return builder.toString();
	}

	/**
	 * Prüft, ob mindestens so viele Auffälligkeiten vorliegen.
	 * 
	 * @param size
	 *           Mindestanzahl.
	 * @return <code>true</code>, wenn es mindestens so viele Auffälligkeiten
	 *         gibt.
	 */
	public boolean hasAtLeast(final int size) {
		return findings.size() >= size;
	}

	/**
	 * Ergibt, ob alle Auffälligkeiten gleichzeitig angezeigt werden sollen.
	 * 
	 * @return <code>true</code>, wenn alle Auffälligkeiten gleichzeitig anzuzeigen
	 *         sind; <code>false</code>, wenn nach Möglichkeit Lade-Knöpfe zum
	 *         Anfordern grafischer Auffälligkeitsdarstellungen anzugeben sind.
	 */
	public boolean shouldShowAll() {
		// Boolean.valueOf is true only for "true" in any letter case; then the question count is
		// ignored and everything is shown only after calculation.
		if (Boolean.valueOf(System.getProperty("noschlauberger"))) {
			return calculated;
		} else {
			/* Fragebögen mit 100 oder weniger Fragen sollen alle zeigen. */
			return calculated || questionnaire.getQuestionCount() <= 100;
		}
	}
}
