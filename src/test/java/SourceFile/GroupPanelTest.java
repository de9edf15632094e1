package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/**
 * The charts page: one view per shown question, filtered by the legend of its counter, which
 * counts the shown questions.
 */
class GroupPanelTest {

	@Test
	void showsOneViewPerShownQuestionAndTheLegendHidesALevel() throws Exception {
		ItemCatalog catalog = Sample.load();
		List<Question> questions = new ArrayList<>();
		for (Iterator<QuestionItem> it = catalog.iterateQuestions(); it.hasNext();) {
			QuestionItem item = it.next();
			if (item instanceof Question) {
				questions.add((Question) item);
			}
		}
		Question hidden = questions.remove(questions.size() - 1);
		hidden.setHidden(true);

		NavigationController navigation = new NavigationController();
		navigation.setModel(catalog);
		DeviationSignificance counter = new DeviationSignificance();
		GroupPanel page = new GroupPanel(null, "Auswertung im Detail", DefaultViewFactory.getInstance(), counter);
		page.applyState(navigation);

		int shown = 0;
		for (Component c : page.getComponents()) {
			if (c instanceof DetailedQuestionView && c.isVisible()) {
				shown++;
			}
		}
		assertEquals(questions.size(), shown);
		assertTrue(!page.findView(hidden).getComponent().isVisible());
		for (Question q : questions) {
			assertNotNull(page.findView(q));
		}

		// The sample's comparison values give some questions a significance; the others are not
		// comparable. Unticking that level in the legend hides exactly their views.
		int level = Comparability.indexOf(Comparability.NOT_COMPARABLE);
		ContentView legend = ContentView.create(counter);
		legend.bindGroup(page);
		page.checkBoxes.get(level).setSelected(false);
		int hiddenByLegend = 0;
		for (Question q : questions) {
			boolean ofLevel = Comparability.indexOf(q.getSignificance().getComparability()) == level;
			assertEquals(!ofLevel, page.findView(q).getComponent().isVisible(), q.getLabel());
			if (ofLevel) {
				hiddenByLegend++;
			}
		}
		assertTrue(hiddenByLegend > 0 && hiddenByLegend < questions.size());
		// Every shown view counted its level once; the hidden one counts again once it is shown.
		assertEquals(questions.size(), IntStream.of(counter.getCounts()).sum());
		hidden.setHidden(false);
		page.selectionConfirmed();
		assertEquals(questions.size() + 1, IntStream.of(counter.getCounts()).sum());
	}
}
