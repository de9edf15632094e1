package SourceFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Ansicht einer Frage auf einer Seite: links Fragetext und Antworttabelle, in der Mitte die
 * Anzeige (Signifikanz, Divergenz), rechts das Diagramm. Die Teile liefern die Unterklassen über
 * die create-Methoden; sie werden erst beim ersten {@link #getComponent()} (oder addNotify) gebaut,
 * weil die Unterklassen ihre Felder erst nach diesem Konstruktor setzen.
 */
public abstract class DetailedQuestionView extends JPanel implements QuestionView {

	/** Breite des Fragetextes in Pixeln. */
	private static final int TEXT_WIDTH = 280;

	private static FontSet chartFonts;

	protected Question question;

	protected AnswerFilter dataSource;

	protected StatsRenderData stats;

	/** Zähler des Werte-Balkens der Seite, oder <code>null</code>. */
	protected ValueCounter valueCollector;

	private final int chartHeight;

	private final int minWidth;

	private boolean built;

	private JComponent mainPanel;

	private JTable answerTable;

	private String[][] tableData;

	private boolean insertNullAnswers = true;

	/**
	 * @param question die Frage
	 * @param filter die Antworten
	 * @param chartHeight bevorzugte Höhe des Diagramms
	 * @param minWidth Mindestbreite (und bevorzugte Breite) des Diagramms
	 */
	protected DetailedQuestionView(Question question, AnswerFilter filter, int chartHeight, int minWidth) {
		this.question = question;
		this.dataSource = filter;
		this.chartHeight = chartHeight;
		this.minWidth = minWidth;
		setOpaque(false);
	}

	/**
	 * @return die Schriften der Diagramme, für alle Ansichten dieselben
	 */
	public static FontSet getChartFonts() {
		if (chartFonts == null) {
			chartFonts = FontSet.of(11f, Font.PLAIN);
		}
		return chartFonts;
	}

	// ---------------------------------------------------------------- building

	@Override
	public JComponent getComponent() {
		build();
		return this;
	}

	@Override
	public void addNotify() {
		build();
		super.addNotify();
	}

	private void build() {
		if (built) {
			return;
		}
		built = true;
		setName(getTitleKey());
		setLayout(new MigLayout(new LC().insets("5").gridGapX("10").fillX()));

		add(createItemPanel(TEXT_WIDTH, getColumnLayout(), true),
				new CC().alignY("top").width(String.valueOf(TEXT_WIDTH + 20)).growY());

		JPanel indicator = new JPanel(new MigLayout(new LC().insetsAll("0").flowY().gridGapY("4")));
		indicator.setOpaque(false);
		JComponent heading = createHeadingComponent();
		if (heading != null) {
			indicator.add(heading, new CC().alignX("center"));
		}
		JComponent divergence = createDivergenceComponent();
		if (divergence != null) {
			indicator.add(divergence, new CC().alignX("center"));
		}
		add(indicator, new CC().alignY("top"));

		mainPanel = createMainPanel();
		Dimension chart = getChartSize();
		mainPanel.setPreferredSize(chart);
		mainPanel.setMinimumSize(new Dimension(Math.min(minWidth, chart.width), chart.height));
		add(mainPanel, new CC().alignY("top").grow().pushX());
	}

	/**
	 * @return die Hauptfläche (Diagramm), von {@link #paintContent} bemalt
	 */
	protected abstract JComponent createMainPanel();

	/**
	 * @return die Anzeige über der Divergenz, z.B. das Signifikanz-Symbol; <code>null</code>: keine
	 */
	protected JComponent createHeadingComponent() {
		return null;
	}

	/**
	 * @return die Divergenz-Anzeige unter der Überschrift-Anzeige; <code>null</code>: keine
	 */
	protected JComponent createDivergenceComponent() {
		return null;
	}

	/**
	 * Fragetext und Antworttabelle.
	 *
	 * @param textWidth Breite des Fragetextes in Pixeln
	 * @param mode Spalten der Antworttabelle (Teilmengen-Spalten)
	 * @param showNullAnswers ob die Zeile "keine Antwort" mit angezeigt wird
	 */
	protected JComponent createItemPanel(int textWidth, SubsetMode mode, boolean showNullAnswers) {
		JPanel panel = new JPanel(new MigLayout(new LC().insetsAll("0").fillX().wrapAfter(1)));
		panel.setOpaque(false);
		JLabel text = UiFactory.getInstance().createPlainLabel();
		// the div breaks the lines (by the real font); the text itself stays in one line
		text.setText(HtmlText.wrapHtml(HtmlText.wrapDivWithWidth(String.valueOf(textWidth),
				HtmlText.wrapStrong(question.getTitleForWidth(Integer.MAX_VALUE)))));
		panel.add(text, new CC().growX());

		insertNullAnswers = showNullAnswers;
		tableData = getStats().buildTable(mode, ResetMode.RESET, showNullAnswers, 1);
		answerTable = new JTable();
		answerTable.setFillsViewportHeight(false);
		answerTable.setRowSelectionAllowed(false);
		answerTable.setFocusable(false);
		showTable(tableData);
		JScrollPane pane = new JScrollPane(answerTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pane.setOpaque(false);
		pane.getViewport().setOpaque(false);
		pane.addMouseWheelListener(new ScrollWheelForwarder(this, pane));
		Dimension size = answerTable.getPreferredSize();
		int height = size.height + answerTable.getTableHeader().getPreferredSize().height + 4;
		if (isCompact()) {
			// kompakte Ansichten sind höchstens so hoch wie das Diagramm
			height = Math.min(height, getChartSize().height);
		}
		pane.setPreferredSize(new Dimension(textWidth, height));
		panel.add(pane, new CC().growX());
		return panel;
	}

	private void showTable(String[][] data) {
		if (data == null || data.length == 0) {
			answerTable.setModel(new DefaultTableModel());
			return;
		}
		Object[][] rows = new Object[data.length - 1][];
		System.arraycopy(data, 1, rows, 0, rows.length);
		answerTable.setModel(new DefaultTableModel(rows, data[0]) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
	}

	/**
	 * Baut die Antworttabelle mit den Zahlen der zuletzt angewandten Teilmenge neu
	 * (StatsRenderData.applySubset muss davor aufgerufen sein).
	 */
	public void updateTableComponent() {
		String[][] data = getStats().buildTable(getColumnLayout(), ResetMode.RESET_WITH_FILTER, insertNullAnswers, 1);
		build();
		tableData = data;
		showTable(data);
		answerTable.revalidate();
		answerTable.repaint();
	}

	/**
	 * @return die angezeigte Antworttabelle (Zeile 0: Kopfzeile), oder <code>null</code>, wenn die
	 * Ansicht noch keine hat
	 */
	public String[][] getTableData() {
		return tableData;
	}

	// ---------------------------------------------------------------- painting

	/**
	 * Zeichnet das Diagramm in der gegebenen Größe (Bildschirm und Export).
	 */
	public abstract void paintChart(Graphics2D g, Dimension size);

	/**
	 * Zeichnet das Diagramm in der Größe der Hauptfläche.
	 */
	public void paintContent(Graphics2D g) {
		paintChart(g, getContentSize());
	}

	/**
	 * @return die bevorzugte Größe des Diagramms
	 */
	public Dimension getChartSize() {
		return new Dimension(minWidth, chartHeight);
	}

	/**
	 * @return die tatsächliche Größe der Hauptfläche, vor dem Layout die bevorzugte
	 */
	public Dimension getContentSize() {
		if (mainPanel != null && mainPanel.getWidth() > 0 && mainPanel.getHeight() > 0) {
			return mainPanel.getSize();
		}
		return getChartSize();
	}

	/**
	 * Zeichnet die Anzeige (Signifikanz, Divergenz) in der gegebenen Detailstufe.
	 */
	public abstract void paintDivergence(Graphics2D g, DivergenceData level);

	/**
	 * @return die Größe der Anzeige in dieser Detailstufe; 0×0: die Ansicht hat keine
	 */
	public Dimension getSize(DivergenceData level) {
		return new Dimension(0, 0);
	}

	protected Rectangle getLevelBounds(DivergenceData level) {
		return new Rectangle(getSize(level));
	}

	/**
	 * Zeichnet ein Label in g, auf die Größe von bounds skaliert; ohne bounds in seiner bevorzugten
	 * Größe bei 0,0.
	 */
	protected void paintAt(Graphics2D g, Rectangle bounds, JLabel label) {
		if (label == null) {
			return;
		}
		Dimension pref = label.getPreferredSize();
		if (pref.width <= 0 || pref.height <= 0) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			label.setSize(pref);
			if (bounds != null) {
				g2.translate(bounds.x, bounds.y);
				g2.scale(bounds.width / (double) pref.width, bounds.height / (double) pref.height);
			}
			label.paint(g2);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * @return der Vergrößerungsfaktor, mit dem das Diagramm als Rasterbild exportiert wird
	 */
	public float getZoomFactor() {
		return 4;
	}

	// ---------------------------------------------------------------- value bar

	/**
	 * Zeigt die Ansicht nur, wenn ihre Frage nicht ausgeblendet ist. Unterklassen werten die
	 * Häkchen des Werte-Balkens aus (Index = Index des Wertes im Zähler).
	 */
	public void updateVisibility(boolean[] flags) {
		setVisible(!question.isHidden());
	}

	/**
	 * Übernimmt den Zähler des Werte-Balkens; die Ansicht trägt ihren Wert darin ein. Mit
	 * <code>null</code> (Frage ausgeblendet) nimmt sie ihn aus dem bisherigen Zähler heraus.
	 */
	public void setValueCounter(ValueCounter counter) {
		double value = getCountedValue();
		if (counter != valueCollector && value != -1) {
			if (valueCollector != null) valueCollector.decrement(value);
			if (counter != null) counter.increment(value);
		}
		valueCollector = counter;
	}

	/**
	 * @return der Wert, den die Ansicht im Zähler trägt; -1: keiner
	 */
	protected double getCountedValue() {
		return -1;
	}

	// ---------------------------------------------------------------- accessors

	public Question getQuestion() {
		return question;
	}

	public AnswerFilter getAnswerFilter() {
		return dataSource;
	}

	public StatsRenderData getStats() {
		if (stats == null) {
			stats = StatsRenderData.create(dataSource, question, question.getAnswers());
		}
		return stats;
	}

	/**
	 * @return die Teilmengen-Spalten der Antworttabelle
	 */
	public SubsetMode getColumnLayout() {
		return SubsetMode.NONE;
	}

	@Override
	public QuestionItem getItem() {
		return question;
	}

	/**
	 * @return <code>true</code>, wenn die Antworttabelle nicht höher als das Diagramm wird
	 */
	protected boolean isCompact() {
		return true;
	}

	/**
	 * @return Name der Ansicht (Komponentenname)
	 */
	@NotNull
	protected String getTitleKey() {
		return "frage" + question.getId();
	}

	/**
	 * @return <code>true</code>, solange die Ansicht noch nicht gebaut ist
	 */
	public boolean isDirty() {
		return !built;
	}

	/**
	 * @return <code>true</code>, wenn das Diagramm die vollen Antworttexte statt der Kurzbezeichnungen
	 * zeigen soll
	 */
	protected boolean showAllAnswers() {
		return true;
	}
}
