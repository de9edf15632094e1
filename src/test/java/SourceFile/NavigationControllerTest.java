package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Moving between pages, and the filter a finding brings along.
 */
class NavigationControllerTest {

	private ItemCatalog catalog;
	private NavigationController navigation;
	private StartPanel start;
	/** Pages reported by onPageChanged, in order. */
	private final List<FormPanel> reached = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		// No application path and read-only: nothing reaches the user's preferences.
		AppConfig.init(new Properties(), new HashMap<>(), null, true);
		catalog = Sample.load();
		navigation = new NavigationController();
		navigation.setModel(catalog);
		navigation.setFindings(new FindingCollector(catalog));
		navigation.addListener(new PageChangeListener() {
			@Override
			public void onPageChanged(FormPanel page, FormPanel oldPage, boolean pop) {
				reached.add(page);
			}

			@Override
			public void onCurrentSet(SubsetFilter current) {
			}

			@Override
			public void onCurrentCleared(SubsetFilter oldCurrent) {
			}
		});
		start = new StartPanel(null);
		start.applyState(navigation);
		navigation.push(start);
	}

	@Test
	void popsOneStepAndBackToTheStartPage() {
		OverviewPanel overview = new OverviewPanel(null);
		overview.applyState(navigation);
		navigation.push(overview);
		QuestionListPanel picker = new QuestionListPanel(null);
		picker.applyState(navigation);
		navigation.push(picker);
		assertSame(picker, navigation.getTop());

		assertSame(overview, navigation.pop(false));
		assertSame(overview, navigation.getTop());

		navigation.push(picker);
		TipDetailPanel detail = new TipDetailPanel(null);
		navigation.push(detail);
		reached.clear();
		assertSame(start, navigation.pop(true));
		assertSame(start, navigation.getTop());
		// Every page left on the way reported the page below it.
		assertEquals(List.of(picker, overview, start), reached);
		assertNull(navigation.pop(false));
	}

	@Test
	void aFindingsOverlaySetsItsGroupAndLeavingItDropsTheTemporaryFilter() throws Exception {
		FindingCollector collector = navigation.getFindings();
		collector.createTask().execute();
		OneGroupFinding finding = (OneGroupFinding) collector.findings.stream()
				.filter(f -> f instanceof OneGroupFinding).findFirst().get();

		// A filter chosen on a page survives going back while no finding is shown.
		SubsetFilter chosen = new SubsetFilter(ColumnSpec.ONE_GROUP, 1, catalog);
		navigation.setCurrent(chosen);
		QuestionListPanel picker = new QuestionListPanel(null);
		picker.applyState(navigation);
		navigation.push(picker);
		assertSame(start, navigation.pop(false));
		assertSame(chosen, navigation.getCurrent());

		// The start page offers the finding; its detail page makes the finding's group current.
		navigation.setOverlay(finding);
		assertSame(finding.getGroup(), navigation.getCurrent());
		TipDetailPanel detail = new TipDetailPanel(null);
		detail.applyState(navigation);
		navigation.push(detail);
		// The detail page shows the group read-only, which makes it temporary.
		assertTrue(finding.getGroup().isTemporary());

		assertSame(start, navigation.pop(false));
		assertNull(navigation.getOverlay());
		assertNull(navigation.getCurrent());
	}
}
