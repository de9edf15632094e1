/*
 * Builds the start page shown after loading: a two-column list of buttons that open the other
 * pages through the window, each beside its description, and a findings area rebuilt from the
 * navigation's finding collector. The constructor lays out the fixed parts. applyState fills the
 * title and description from the catalog, then the findings. addNotify rebuilds the findings
 * whenever the panel is added to a component hierarchy, so findings finished in the background
 * since the last display appear.
 */
package SourceFile;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Startseite nach dem Laden: die Einstiege in alle Seiten und die ersten Auffälligkeiten.
 */
public class StartPanel extends FormPanel {

	/** Anzahl der Auffälligkeiten, die die Startseite zeigt. */
	private static final int SHOWN_FINDINGS = 3;

	/** Bereich der Auffälligkeiten. */
	private final JPanel findingsPanel;

	private final JLabel titleLabel;

	private final JLabel descriptionLabel;

	public StartPanel(ReportWindow window) {
		// One component per row; hideMode 3 lets an invisible component take no space, so the
		// description label that applyState hides leaves no gap.
		super(window, new MigLayout(new LC().wrapAfter(1).fillX().insetsAll("11").hideMode(3)));
		titleLabel = UiFactory.getInstance().createWrappedLabel("", 700);
		add(titleLabel, new CC().growX());
		descriptionLabel = UiFactory.getInstance().createPlainLabel();
		add(descriptionLabel, new CC().growX());

		add(UiFactory.getInstance().createHeadingPanel("Auswertung"), new CC().growX().gapTop("unrel"));
		// Two cells per row, a button and its description, so each addEntry call fills exactly one
		// row.
		JPanel entries = new JPanel(new MigLayout(new LC().insetsAll("0").wrapAfter(2)));
		entries.setOpaque(false);
		addEntry(entries, "Im Vergleich", IconLoader.load("dd_histogramm"),
				"Auswertung im Detail: die Antworten auf jede Frage", e -> window.showDetails(null));
		addEntry(entries, "Filtern", IconLoader.load("dd_stapelhistogramm"),
				"Eine Gruppe von Fragebögen betrachten", e -> window.chooseFilterQuestion(ColumnSpec.ONE_GROUP, 2));
		addEntry(entries, "2 Gruppen im Vergleich", IconLoader.load("dd_nebeneinanderhistogramm"),
				"Zwei Gruppen von Fragebögen vergleichen", e -> window.chooseFilterQuestion(ColumnSpec.TWO_GROUPS, 1));
		addEntry(entries, "Korrelationen", IconLoader.load("dd_streudiagramm"),
				"Eine Frage mit jeder anderen Frage in Beziehung setzen (je mehr, desto mehr/weniger)",
				e -> window.chooseCorrelationQuestion());
		addEntry(entries, "Kreuztabellen", null,
				"Die Antworten zweier Fragen in einer Kreuztabelle gegenüberstellen", e -> window.chooseCrosstabQuestion());
		addEntry(entries, "Übersicht", null,
				"Titel, Beschreibung und alle Fragen mit der Anzahl ihrer Antworten", e -> window.showOverview());
		add(entries, new CC().growX());

		add(UiFactory.getInstance().createHeadingPanel("Wussten Sie schon?"), new CC().growX().gapTop("unrel"));
		findingsPanel = new JPanel(new MigLayout(new LC().insetsAll("0").wrapAfter(1).fillX()));
		findingsPanel.setOpaque(false);
		add(findingsPanel, new CC().growX());
	}

	private static void addEntry(JPanel panel, String label, Icon icon, String description,
			ActionListener action) {
		JButton button = UiFactory.getInstance().createButton(label, icon);
		button.setHorizontalAlignment(SwingConstants.LEADING);
		button.addActionListener(action);
		// The size group gives every entry button the width of the widest one, so all descriptions
		// start at the same column.
		panel.add(button, new CC().growX().sizeGroupX("entry"));
		JLabel text = UiFactory.getInstance().createPlainLabel();
		// The div width makes the HTML label wrap its description at 500 pixels instead of growing
		// as one long line.
		text.setText("<html><div width='500'>" + description + "</div></html>");
		panel.add(text, new CC().gapLeft("unrel"));
	}

	@Override
	public void applyState(NavigationController navigation) {
		super.applyState(navigation);
		ItemCatalog model = navigation.getModel();
		titleLabel.setText("<html><div width='700'>" + model.getTitle() + "</div></html>");
		String description = model.getDescription();
		// A null description becomes empty text, and the label is hidden for null or empty, so no
		// blank row remains.
		descriptionLabel.setText(description == null ? "" : description);
		descriptionLabel.setVisible(description != null && !description.isEmpty());
		setFindings(navigation.getFindings());
	}

	/**
	 * Baut den Bereich der Auffälligkeiten neu auf: die ersten Auffälligkeiten, wenn sie berechnet
	 * sind, sonst das Angebot, sie zu berechnen, wenn dies beim Laden unterblieb.
	 *
	 * @param findings Sammler der Auffälligkeiten
	 */
	public void setFindings(FindingCollector findings) {
		// Clearing first makes repeated calls replace the area instead of appending to it; with
		// null findings the area simply stays empty.
		findingsPanel.removeAll();
		if (findings != null) {
			if (findings.calculated) {
				if (findings.hasAtLeast(1)) {
					// At most SHOWN_FINDINGS panels are added, one per finding, each wired to the
					// window for its action.
					List<Analysis> first = new ArrayList<>(findings.firstFindings(SHOWN_FINDINGS));
					for (Analysis finding : first) {
						QuestionActionPanel panel = new QuestionActionPanel();
						panel.showAnalysis(finding, window);
						findingsPanel.add(panel, new CC().growX());
					}
					// The link to the page of all findings follows the shown ones, aligned right.
					findingsPanel.add(createFindingsButton(), new CC().alignX("right"));
				} else {
					JLabel none = UiFactory.getInstance().createPlainLabel();
					none.setText("Keine Auffälligkeiten gefunden");
					findingsPanel.add(none);
				}
			} else if (!findings.shouldShowAll()) {
				// Calculation was skipped at load time: a panel offers to run it instead of
				// listing findings.
				QuestionActionPanel panel = new QuestionActionPanel();
				panel.showAnalysis(new UncalculatedFinding(), window);
				findingsPanel.add(panel, new CC().growX());
			} else {
				// Die Berechnung läuft noch im Hintergrund; die Seite der Auffälligkeiten wartet
				// auf sie.
				findingsPanel.add(createFindingsButton());
			}
		}
		// Children changed after layout, so revalidate lays them out again and repaint clears what
		// the removed ones drew.
		findingsPanel.revalidate();
		findingsPanel.repaint();
	}

	/**
	 * @return Knopf zur Seite aller Auffälligkeiten
	 */
	private JButton createFindingsButton() {
		JButton all = UiFactory.getInstance().createButton("Wussten Sie schon?",
				IconLoader.load("dd_pfeil_weiter", GuiUtils.TINY_ICON_SIZE));
		all.setHorizontalTextPosition(SwingConstants.LEADING);
		all.addActionListener(e -> window.showTips());
		return all;
	}

	/**
	 * Beim erneuten Anzeigen zeigt die Seite Auffälligkeiten, die inzwischen im Hintergrund
	 * berechnet wurden.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Without a navigation there is no collector to read, so the area keeps its current
		// content.
		if (navigation != null) {
			setFindings(navigation.getFindings());
		}
	}

	@Override
	public String getTitle() {
		// Empty until a navigation is set; afterwards the catalog title.
		return navigation == null ? "" : navigation.getModel().getTitle();
	}
}
