/*
 * Shows how strongly this view's question correlates with the first question of the current subset
 * filter. A GaugePanel in the heading shows the CorrelationValue, and DivergenceCanvas draws both
 * answer series through a DefaultTableRenderer. onDataChanged rebuilds both series, sets the gauge
 * and keeps currentValue registered in the shared valueCollector, always removing the old count
 * before adding a new one. updateVisibility reads the gauge, so the heading component must exist
 * first; onDataChanged ensures this through getComponent.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Panel, dass das Maß für die Diskrepanz über viele Unterfragen hinweg
 * darstellt.
 */
public class DivergencePanel extends DetailedQuestionView implements
		GroupListener {

	private GaugePanel gauge;

	private ResponseRenderData refSeries;

	private ResponseRenderData selectedSeries;

	private BaseTableRenderer chartRenderer = new DefaultTableRenderer(
			Theme.getCorrelationScheme(), getChartFonts());
	/**
	 * -1 means nothing is counted in valueCollector. Every other value onDataChanged stores here
	 * has been added to the collector and is removed on the next call.
	 */
	private double currentValue = -1;

	public DivergencePanel(Question q, AnswerFilter filter) {
		super(q, filter, 300, 200);
		refSeries = new ResponseRenderData(filter, q);
		refSeries.consolidate(null);
	}

	@Override
	protected JComponent createHeadingComponent() {

		gauge = new GaugePanel();
		gauge.setOpaque(false);
		return gauge;
	}

	@Override
	protected JComponent createMainPanel() {
		JPanel canvas = new DivergenceCanvas(this);
		canvas.setOpaque(false);
		return canvas;

	}

	@Override
	public Dimension getChartSize() {
		return new Dimension(200, 200);
	}

	@Override
	public void paintChart(Graphics2D g2, Dimension d) {
		// Nothing is drawn until onDataChanged has picked a subset question.
		if (selectedSeries == null) {
			return;
		}
		chartRenderer.render(g2, d, refSeries, selectedSeries, null,
				null, null, null);

	}

	@Override
	public void updateVisibility(boolean[] flags) {
		// flags is indexed by CorrelationType.indexOf, so it must hold one entry per correlation
		// type.
		CorrelationValue value = gauge.getValue();
		setVisible(!question.isHidden() && flags[CorrelationType.indexOf(value
				.getType())]);
	}

	@Override
	protected double getCountedValue() {
		return currentValue;
	}

	@Override
	public float getZoomFactor() {
		return 5;
	}

	@Override
	public void paintDivergence(Graphics2D g, DivergenceData data) {

		gauge.paintComponent(g);

	}
	
	@Override
	public void onDataChanged(SubsetFilter subsets) {
		getComponent(); // builds the gauge, if not yet done
		
		// Removing the previous count first keeps the collector at no more than one entry for this
		// view.
		if (this.currentValue != -1 && valueCollector != null) {
			valueCollector.decrement(currentValue);
		}
		// A subset that includes this question itself is not compared, and the view then counts
		// nothing.
		if (subsets.containsQuestion(getQuestion())) {
			currentValue = -1;
			return;
		}
		
		try {
			AnswerFilter filter = getAnswerFilter();
			Iterator<Question> it = subsets.questionIterator();

			// Only the first subset question is compared; any further ones are ignored.
			if (it.hasNext()) {
				Question selected = it.next();
				refSeries = new ResponseRenderData(filter, this.question);
				selectedSeries = new ResponseRenderData(filter, selected);

				refSeries.consolidate(selectedSeries);
				CorrelationValue value = filter.calculateCorrelation(getQuestion(),
						selected);
				gauge.setValue(value);

				// A null correlation still counts, as -42, so the next call removes it again.
				if (value == null) {
					currentValue = -42;

					if (valueCollector != null) {
						valueCollector.increment(currentValue);
					}
				} else if (value.isSignificant()) {
					currentValue = value.getAbsoluteValue();
					if (valueCollector != null) {
						valueCollector.increment(currentValue);
					}
				} else {
					currentValue = CorrelationType.NO_CORRELATION
							.getValue();
					if (valueCollector != null) {
						valueCollector.increment(currentValue);
					}
				}
			} else {
				gauge.setValue(CorrelationValue.of(CorrelationType.NOT_AVAILABLE));
				currentValue = -1;
			}
		} catch (DataException e) {
			// A data failure shows NOT_AVAILABLE on the gauge but is still counted, with the same
			// -42 as a null correlation.
			gauge.setValue(CorrelationValue.of(CorrelationType.NOT_AVAILABLE));
			currentValue = -42;
			if (valueCollector != null) {
				valueCollector.increment(currentValue);
			}
			
		}
		validate();
	}

	@Override
	public void onQuestionAdded(SubsetFilter subsets, Question item) {

	}

	@Override
	public void onQuestionRemoved(SubsetFilter subsets, Question item) {

	}

	@Override
	public void onQuestionUpdated(SubsetFilter subsets, Question item) {

	}

	@Override
	public Dimension getSize(DivergenceData level) {
		return CorrelationValue.getGaugeSize();
	}

	@Override
	protected boolean isCompact() {
		return false;
	}

	@Override
	public void onValidChanged(SubsetFilter subsets, boolean select) {

	}

	@Override
	public StatsRenderData getStats() {
		// Built on first use and then reused from the inherited stats field.
		if (stats == null) {
			stats = new ReversedTableData(dataSource, question, question.getAnswers());
		}
		return stats;
	}

	@Override
	@NotNull
	protected String getTitleKey() {
		return "104";
	}

	@Override
	public boolean isDirty() {
		return false;
	}

}
