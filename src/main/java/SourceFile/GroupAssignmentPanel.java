/*
 * Cross-table view that compares answer groups of its own question with the groups the subset
 * filter defines for another question. The constructor starts with one group per answered option,
 * and the groups button replaces them through GroupEditorPanel. The subset callbacks select the
 * first subset question. Every change goes through refreshSeries to rebuild both series, repaints
 * ChartPanel and lets updateLegend compute the CrossTab summary and comparability level, kept in
 * valueCollector by countLevel. Handlers use chartPanel and legendPanel, which exist only after
 * createMainPanel, so onDataChanged calls getComponent first.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class GroupAssignmentPanel extends DetailedQuestionView implements
		GroupListener {

	private BaseTableRenderer renderer = new CrossTabRenderer(
			Theme.getCrossTabScheme(), getChartFonts());
	private MessagePanel legendPanel;

	private ResponseRenderData groupSeries;

	private ResponseRenderData subsetSeries;

	/**
	 * Groups of this question, each holding one flag per answer option. subsetGroups holds the
	 * subset filter's groups for selectedItem.
	 */
	private List<boolean[]> selectedGroups;
	private List<boolean[]> subsetGroups;

	private JPanel chartPanel;

	private AnswerFilter context;

	/**
	 * The subset question currently compared. It is null when there is none or when the subset
	 * includes this question itself.
	 */
	private Question selectedItem;

	/**
	 * Level of the cross table's contingency, as counted in the page's value bar; null while
	 * nothing is counted.
	 */
	private Comparability level;

	public GroupAssignmentPanel(Question q, AnswerFilter ctx) {
		super(q, ctx, 200, 300);
		context = ctx;

		groupSeries = new ResponseRenderData(context, q);
		selectedGroups = new ArrayList<>();
		// One starting group per answered option. Frequencies [3,0,5] give {true,false,false} and
		// {false,false,true}. frequencies needs at least answerCount entries.
		List<Integer> frequencies = ctx.getDistribution(getQuestion(), false);
		final int answerCount = getQuestion().getAnswerCount();
		for (int i = 0; i < answerCount; i++) {
			boolean[] group = new boolean[answerCount];
			boolean answered = frequencies.get(i) > 0;
			group[i] = answered;
			if (answered) {
				selectedGroups.add(group);
			}
		}
		groupSeries.setFilters(selectedGroups);
	}

	/**
	 * Rebuilds both series from scratch. With no selected item the subset series is null, and
	 * paintChart then draws nothing.
	 */
	private void refreshSeries() {
		groupSeries = new ResponseRenderData(context, question);
		groupSeries.setFilters(selectedGroups);
		if (selectedItem == null) {
			subsetSeries = null;

		} else {
			subsetSeries = new ResponseRenderData(context,
					selectedItem);
			subsetSeries.setFilters(subsetGroups);
		}
		groupSeries.consolidate(subsetSeries);

	}

	@Override
	public void paintDivergence(Graphics2D g, DivergenceData data) {
		// Keine Overlays

	}

	@Override
	public void paintChart(Graphics2D g2, Dimension d) {
		if (subsetSeries == null) {
			return;
		}
		renderer.render(g2, d, groupSeries, subsetSeries, null,
				null, null, null);

	}

	@Override
	public Dimension getChartSize() {
		return new Dimension(300, 200);
	}

	public boolean hasLargeGroups() {
		return groupSeries.getLabels().size() > 7
				|| subsetSeries.getLabels().size() > 7;
	}

	/**
	 * Allows at most 7 labels per side, the same number passed to the group editor. Larger or
	 * multiple-choice tables get no cross table.
	 */
	private boolean canCompare() {
		return subsetSeries != null
				&& groupSeries != null
				&& groupSeries.getQuestion().getType() != QuestionType.MULTIPLE_CHOICE_QUESTION
				&& subsetSeries.getLabels().size() <= 7
				&& groupSeries.getLabels().size() <= 7;
	}

	@Override
	protected JComponent createItemPanel(int textWidth,
			SubsetMode mode, boolean showNullAnswers) {
		JPanel panel = new ScrollablePanel(new LC());
		panel.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(0, 0, 11, 0);
		panel.add(super.createItemPanel(textWidth, mode, showNullAnswers),
				new CC().growX().wrap());

		c.anchor = GridBagConstraints.PAGE_START;
		c.weighty = 1;
		c.insets = new Insets(0, 0, 0, 0);
		JButton groupsButton = new JButton("Gruppen festlegen");

		groupsButton.addActionListener((e) -> {
			// Opens the group editor on the current groups with the limit 7 and applies whatever
			// it returns.
			List<boolean[]> groups = GroupEditorPanel.editGroups(
					getQuestion(), context, selectedGroups,
					7, this);
			setGroups(groups);
		});
		panel.add(groupsButton, new CC());
		return panel;
	}

	/**
	 * chartPanel and legendPanel are used directly, so the main panel must already be built.
	 */
	protected void setGroups(List<boolean[]> groups) {
		selectedGroups = groups;
		refreshSeries();
		chartPanel.repaint();
		updateLegend(selectedItem, subsetGroups);
		validate();
	}

	@Override
	protected JComponent createMainPanel() {
		JPanel panel = new ScrollablePanel(new LC().fill());
		panel.setOpaque(false);
		chartPanel = new ChartPanel(this);
		chartPanel.setOpaque(false);
		panel.add(chartPanel, new CC().grow().push().wrap());
		legendPanel = new MessagePanel();
		panel.add(legendPanel, new CC());

		return panel;
	}

	@Override
	public void onDataChanged(SubsetFilter subsets) {
		getComponent(); // builds chart and legend, if not yet done
		// A subset containing this question itself gets no cross table, and the counted level is
		// cleared.
		if (subsets.containsQuestion(getQuestion())) {
			countLevel(null);
		} else {
			Iterator<Question> iterator = subsets.questionIterator();
			if (iterator.hasNext()) {
				onQuestionAdded(subsets, iterator.next());
			} else {
				legendPanel.setMessage(null);
			}
		}
		// Registers the view so later add, update and remove events reach it.
		subsets.addListener(this);
		validate();

	}

	@Override
	public void onQuestionUpdated(SubsetFilter subsets, Question item) {
		if (subsets.containsQuestion(getQuestion())) {
			// Es wird nur das Diagramm gezeichnet, wenn eine Kreuztabelle denn
			// möglich ist.
			return;
		}
		// Only the subset groups of the current selection are refreshed; the selected item itself
		// is kept.
		if (selectedItem != null) {
			subsetGroups = subsets.getGroups(selectedItem);
			refreshSeries();
		}
		chartPanel.repaint();
		updateLegend(selectedItem, subsetGroups);
		validate();

	}

	@Override
	public void onQuestionAdded(SubsetFilter subsets, Question item) {
		// The newly added question becomes the compared one, replacing any earlier selection.
		if (subsets.containsQuestion(getQuestion())) {
			this.selectedItem = null;
		} else {
			this.selectedItem = item;
			subsetGroups = subsets.getGroups(item);
		}
		refreshSeries();
		chartPanel.repaint();

		updateLegend(this.selectedItem, subsetGroups);
		validate();
	}

	protected void updateLegend(Question item, List<boolean[]> groups) {
		StatusMessage legend = null;
		// Stays NOT_COMPARABLE, with an empty legend, when the table cannot be compared or
		// createCrossTab throws DataException.
		Comparability newLevel = Comparability.NOT_COMPARABLE;
		if (canCompare()) {

			CrossTab crossTab;
			try {
				crossTab = context.createCrossTab(question, selectedGroups, item, groups);

				legend = crossTab.getSummary();
				// The level is derived from the cross table's p value.
				newLevel = Comparability.of(crossTab.getP());
			} catch (DataException e) {
			}
		}

		legendPanel.setMessage(legend);
		// A level is counted only while a subset question is selected; otherwise the previous
		// count is just removed.
		countLevel(selectedItem == null ? null : newLevel);
	}

	/** Keeps one entry per view with a cross table in the page's value bar; null counts none. */
	private void countLevel(Comparability newLevel) {
		// The old level is removed before the new one is added, so the collector holds at most one
		// entry for this view.
		if (valueCollector != null) {
			if (level != null) {
				valueCollector.decrement(level.getValue());
			}
			if (newLevel != null) {
				valueCollector.increment(newLevel.getValue());
			}
		}
		level = newLevel;
	}

	@Override
	public void updateVisibility(boolean[] flags) {
		// With no level counted, the view shows regardless of flags. Otherwise flags is indexed by
		// Comparability.indexOf.
		setVisible(!question.isHidden() && (level == null || flags[Comparability.indexOf(level)]));
	}

	@Override
	protected double getCountedValue() {
		return level == null ? -1 : level.getValue();
	}

	@Override
	public void onQuestionRemoved(SubsetFilter subsets, Question item) {
		// As in onDataChanged: the first remaining subset question is selected, unless this
		// question is part of the subset.
		if (subsets.size() < 1 || subsets.containsQuestion(getQuestion())) {
			this.selectedItem = null;
		} else {
			this.selectedItem = subsets.questionIterator().next();
			subsetGroups = subsets.getGroups(selectedItem);
		}
		refreshSeries();
		chartPanel.repaint();
		// The legend uses the first remaining question. When the subset contains this question,
		// the subset series is null, so canCompare fails and the level is cleared.
		if (subsets.size() < 1) {
			legendPanel.setMessage(null);
		} else {
			Question first = subsets.questionIterator().next();
			updateLegend(first, subsets.getGroups(first));
		}

		validate();
	}

	@Override
	public void onValidChanged(SubsetFilter subsets, boolean b) {

	}

	@Override
	public float getZoomFactor() {

		return 4.5F;
	}

	@Override
	public SubsetMode getColumnLayout() {
		return SubsetMode.NONE;
	}

}
