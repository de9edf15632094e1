/*
 * Runs a FindingCollector's search as a cancellable background action. It first sets
 * showQuestionNames, then appends the results of the collector's five passes to the shared
 * findings list, updating progress and checking for cancellation before each pass. Finally it
 * sorts the list and sets calculated.
 */
package SourceFile;

import java.util.Collections;
import java.util.Iterator;

class FindingCalculationTask extends BackgroundAction {

	final FindingCollector collector;

	FindingCalculationTask(FindingCollector collector) {
		this.collector = collector;
	}

	@Override
	public void execute() throws UserCanceledException {
		// Each pass appends, so the list is emptied first; otherwise a second run would hold every
		// finding twice.
		collector.findings.clear();

		/* Anzahl der Überschriften der ersten Ebene. */
		int chapterCount = 0;

		Iterator<QuestionItem> items = collector.questionnaire.iterateQuestions();

		/* Den Fortschritt anzeigen. */
		setProgressFraction(1.0, 6.0, "Aussagen berechnen", "Beste Bewertung finden");
		checkCancelled();

		/*
		 * Bei mehr als einem Kapitel der ersten Ebene werden in den
		 * Beschreibungen die Kapitel genannt.
		 */
		while (items.hasNext()) {
			QuestionItem item = items.next();
			if (item instanceof Heading
					&& ((Heading) item).getLevel() == HeadingLevel.FIRST_LEVEL_HEADING) {
				++chapterCount;
			}
			// The flag turns on at the second first-level heading, and the scan stops there. It
			// must be set before the passes below, because they read it when they build their
			// texts.
			if (chapterCount > 1) {
				collector.showQuestionNames = true;
				break;
			}
		}

		collector.findings.addAll(collector.collectBestQuestions());

		setProgressFraction(2.0, 6.0, "Aussagen berechnen", "Signifikanzen bestimmen");
		checkCancelled();
		// Only passes with a comparison group run this one.
		if (collector.questionnaire.isActive()) {

			/* Nur mit einer Vergleichsgruppe. */
			collector.findings.addAll(collector.collectBestRatedFindings());
		}

		setProgressFraction(3.0, 6.0, "Aussagen berechnen", "Signifikanzen bestimmen");
		checkCancelled();
		collector.findings.addAll(collector.collectSingleChoiceFindings());

		setProgressFraction(4.0, 6.0, "Aussagen berechnen", "Signifikanzen bestimmen");
		checkCancelled();
		collector.findings.addAll(collector.collectRatingPairs());

		setProgressFraction(5.0, 6.0, "Aussagen berechnen",
				"Signifikanzen mit Korellationen abgleichen");
		checkCancelled();
		collector.findings.addAll(collector.collectCorrelations());

		setProgressFraction(6.0, 6.0, "Aussagen berechnen", "Bewertungen sortieren");
		checkCancelled();

		/* Gleich gewichtete Auffälligkeiten landen in zufälliger Reihenfolge. */
		Collections.shuffle(collector.findings);

		// List.sort is stable, so findings with equal values keep the random order from the
		// shuffle. The result is ascending by getValue.
		collector.findings.sort((a1, a2) -> Double.valueOf(a1.getValue())
				.compareTo(Double.valueOf(a2.getValue())));
		// Set only after sorting, so a run that ends early leaves this flag unchanged.
		collector.calculated = true;
	}

	@Override
	public boolean isCancellable() {
		return true;
	}

	@Override
	public String getDescription() {
		return "Aussagen berechnen";
	}

	@Override
	public int getStepCount() {
		return 1;
	}

}
