/*
 * Main application window: a sidebar docked at the top and a scroll pane whose viewport shows one
 * page at a time. setNavigation binds a loaded analysis, drops the cached panels and shows the
 * start page. Each show and choose method then builds or reuses its panel, fills in its HTML help
 * text and passes the page to showView. showView deactivates the other group panels, pushes the
 * page onto the navigation stack and puts it into the viewport. The choose methods install a
 * SubsetFilter as the current filter and open the question list, whose listener later adds the
 * picked question and opens the matching result view.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.datendestille.DestilleMain;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Mainframe unter Verwendung von Swing.
 *
 */
public class MainFrame extends JFrame implements ProgressListener, ReportWindow {

    /**
     * Navigation stack and model of the loaded analysis. Every view method below dereferences it,
     * so setNavigation must run first.
     */
    private NavigationController navigation;
    /**
     * Panels are built on first use and reused afterwards. setNavigation drops most of them so they
     * are rebuilt for a new analysis.
     */
    private GroupPanel histogramPanel;
    /**
     * Question list shared by all three choose methods. Its listener and allowed types are
     * replaced on each showQuestions call.
     */
    private QuestionListPanel questionPicker;
    /**
     * Filter result panel. It is typed as GroupSelectionPanel and is also listed among the
     * GroupPanels that hideOtherPanels deactivates.
     */
    private GroupSelectionPanel filterPanel;
    private OverviewPanel  overviewPanel;
    /**
     * Top-findings panel. It stays null until the findings task has produced at least one tip, and
     * a cancelled task sets it back to null.
     */
    private TipsPanel outliersPanel;
    private GroupPanel correlationPanel;
    private GroupPanel crosstabPanel;
    /**
     * Detail panel for one finding. setNavigation does not drop it, but showTip reapplies the
     * navigation state on every call.
     */
    private TipDetailPanel tipDetailPanel;


    /**
     * Sidebar above the scroll pane. It is hidden while the start page is shown, and it receives
     * the navigation in setNavigation.
     */
    private QuestionSidebarPanel toolbar;

    /**
     * Holds the single visible page; setCentralView swaps its viewport view.
     */
    private JScrollPane scrollPane;
    /**
     * Both export choosers remember their folder under the same settings key, so a folder picked
     * for PDF is also offered for DOCX, and the reverse.
     */
    private FileSelector pdfSaveChooser = new PersistentFileChooser(ChooserMode.SAVE_FILE, "pdf", "ddSaveDir", "Daten-Destille");
    private FileSelector docxSaveChooser = new PersistentFileChooser(ChooserMode.SAVE_FILE, "docx", "ddSaveDir", "Daten-Destille");
    /**
     * Size limit used as the minimum, initial and preferred size. FrameResizeListener enforces it
     * again after every resize.
     */
    public final Dimension minimumSize;


    /**
     * Glass pane that was installed before the current progress panel; hideGlassPane restores it.
     * It stays null until showGlassPane first runs.
     */
    private Component previousGlassPane;
    /**
     * Start page of the current analysis, rebuilt by each setNavigation call. The findings task
     * hands it the findings when it finishes.
     */
    private StartPanel startPanel;

    public MainFrame() {
        super("Daten-Destille" + DestilleMain.getTitleSuffix());
        // Registers this frame with ActionRunner as its progress listener before any panel exists,
        // so background actions started later, such as the findings task in showTips, report to
        // it.
        ActionRunner.setProgressListener(this);
        // A packed frame that is never shown reports the size of its window decorations as insets.
        // These are added to the base size so the limit covers the border and title bar as well as
        // the content. Example: a base of 960x720 with insets of 31 at the top and 8 on the other
        // sides gives 976x759.
        JFrame temp = new JFrame();
        temp.pack();
        Insets insets = temp.getInsets();
        temp.dispose();
        minimumSize = GuiUtils.getDefaultWindowSize(960, 720);
        minimumSize.width += insets.left + insets.right;
        minimumSize.height += insets.top + insets.bottom;

        // setSize makes the limit the starting size, setMinimumSize hands it to the window, and
        // the resize listener enforces it again whenever a resize leaves the frame smaller.
        setSize(minimumSize);
        setMinimumSize(minimumSize);
        addComponentListener(new FrameResizeListener(this));


        toolbar = new QuestionSidebarPanel(this);
        scrollPane = GuiUtils.createScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // MigLayout with fill and zero insets lets the scroll pane take all the space the toolbar
        // leaves. hideMode 2 gives a hidden toolbar zero size and zero gaps, so on the start page
        // the scroll pane reaches the top edge.
        getContentPane().setLayout(new MigLayout(new LC().fill().insetsAll("0").hideMode(2)));
        getContentPane().add(toolbar, new CC().dockNorth().growX().pushX());

        getContentPane().add(scrollPane, new CC().grow().push());
    }

    /**
     * Returns the limit object itself, so pack and layout managers size the window to the minimum.
     */
    @Override
    public Dimension getPreferredSize() {
        return minimumSize;
    }


    /**
     * Shows the page returned by navigation.pop(toHome). If that is null, the view stays as it is. The
     * cursor is reset in finally even when pop throws.
     */
    @Override
    public void goBack(boolean toHome) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            FormPanel page = navigation.pop(toHome);
            if (page != null) {
                setCentralView(page);
                validate();
            }
        } finally {
            setCursor(null);
        }
    }

    /**
     * Common route for every new page. Group panels first deactivate their siblings, then the page
     * is pushed onto the navigation stack before it enters the viewport, and making the top-left
     * 10x10 area visible resets the scroll position. goBack bypasses this method, so it neither
     * pushes nor activates.
     */
    private void showView(FormPanel page) {
        if (page instanceof GroupPanel) {
            GroupPanel gPage = (GroupPanel) page;
            hideOtherPanels(gPage);
            gPage.activate();
        }
        navigation.push(page);
        setCentralView(page);
        page.scrollRectToVisible(new Rectangle(0, 0, 10, 10));

        validate();
    }

    /**
     * Deaktiviert die anderen Panels
     *
     * @param active Panel, das aktiv bleibt
     */
    private void hideOtherPanels(GroupPanel active) {
        // Entries are null for panels not built since the last setNavigation, and those are skipped.
        GroupPanel[] pages = new GroupPanel[]{histogramPanel, filterPanel, correlationPanel, crosstabPanel};
        // Only the four group panels are listed, so the start, overview, tips, tip detail and
        // question pages are never deactivated here. Passing null, as showDetails does before its
        // panel exists, deactivates every built panel.
        for (GroupPanel otherPage : pages) {
            if (otherPage != null)
                if (otherPage != active) otherPage.deactivate();
        }
    }

    /**
     * Every page change ends here. The toolbar is hidden only for the start page and shown for any
     * other page, and focus moves into the new page.
     */
    private void setCentralView(FormPanel page) {
        scrollPane.setViewportView(page);
        page.requestFocusInWindow();
        if (page instanceof StartPanel) {
            toolbar.setVisible(false);
        } else {
            toolbar.setVisible(true);
        }
        validate();
    }

    @Override
    public void showDetails(QuestionItem item) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            hideOtherPanels(histogramPanel);
            // The current filter is cleared first, so the detail view does not carry over a filter
            // set by one of the choose methods.
            navigation.clearCurrent();
            String title = "Auswertung im Detail";
            Analysis overlay = navigation.getOverlay();
            if (overlay != null) {
                title = overlay.getTitle();
            }
            // applyState runs only when the panel is built. A reused panel keeps the state it got
            // then and receives only a new title and content. setNavigation nulls the field, so a
            // new analysis gets a fresh panel.
            if (histogramPanel == null) {
                histogramPanel = new GroupPanel(this, title, DefaultViewFactory.getInstance(), new DeviationSignificance());
                histogramPanel.applyState(navigation);
            } else {
                histogramPanel.clearContent();
                histogramPanel.setTitle(title);
            }

            // The help text is HTML. The colour spans take their values from the theme so they
            // match the histogram colours, and the href values are plain keywords rather than
            // URLs.
            StringBuilder b = new StringBuilder();
            b.append("Zusätzlich zu den Antworthäufigkeiten sehen Sie unten für jede Frage<ul>");    //HTML
            b.append("<li>" + "in <span style='color:");
            b.append(Stuff.toHtmlColor(Theme.getColor("histogram.first.fork")));
            String thisTerm = "diese " + DestilleMain.getTitle(DestilleMain.hasMultipleRecords());

            b.append("'>" + "blau" + "</span> für <em>").append(thisTerm);
            b.append("</em>: die " + "<a href='").append("median").append("'>mittlere Antworttendenz</a> ");
            b.append("und die <a href='").append("quartilsabstand").append("'>Streuung</a> ");
            b.append("der Antworten (falls der Fragetyp dies zulässt)");
            b.append("</li>");
            // The orange comparison entry and the significance entry are added only when the
            // comparison model is active; otherwise the list has just the blue entry.
            if (navigation.getModel().isActive()) {
                String compareColor = Stuff.toHtmlColor(Theme.getColor("histogram.second.fork"));
                b.append("<li>in <span style='color:");
                b.append(compareColor);
                b.append("'>orange</span> für die <em>Vergleichsgruppe</em>");
                String subject = navigation.getModel().getSubject();
                // The subject is appended in parentheses only when it is non-null and non-empty;
                // for example "Team A" adds " (Team A)".
                if (subject != null && subject.length() > 0) {
                    b.append(" (").append(subject).append(")");
                }
                b.append(": die mittlere Antworttendenz ");
                b.append("und die Streuung");
                b.append("</li>");
                b.append("<li>ob die <a href='").append(Comparability.getLink())
                        .append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='").append("signifikanzniveau")
                        .append("'>statistisch auffällig</a> ");
                b.append("ist</li>");
            }
            b.append("</ul>");
            histogramPanel.setContent(b.toString());
            // selectItem runs after showView, so the item is selected in the panel already in the
            // viewport. A null item skips the selection.
            showView(histogramPanel);

            if (item != null)
                histogramPanel.selectItem(item);

        } finally {
            setCursor(null);
        }
    }

    @Override
    public synchronized void showTips() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            navigation.clearCurrent();
            // Three cases. An already built panel is shown again. Findings not yet calculated
            // start the background task and return. Findings already calculated build the panel
            // right here and show it.
            if (outliersPanel == null) {

                // Inhalt TipsPanel wird ggf. bereits asynchron berechnet,
                // Abbrechen startet immer wieder neu
                if (!navigation.getFindings().calculated) {
                    BackgroundAction action = navigation.getFindings().createTask();
                    // On completion, the top 20 tips build the panel and this method runs again,
                    // now finds the panel and shows it. With no tips, only a dialog appears and
                    // the panel stays null.
                    // The action finishes on its worker thread; the panels are built on the event thread.
                    action.setFinishListener(() -> ActionRunner.invokeOnEventQueue(() -> {
                        List tips = navigation.getFindings().firstFindings(20);
                        if (!tips.isEmpty()) {
                            outliersPanel = new TipsPanel(this, tips);
                            showTips();
                        } else {
                            GuiUtils.showDialog("Keine Auffälligkeiten gefunden",
                                    "Die Berechnung hat ergeben, dass sich in den Daten keine signifikanten Auffälligkeiten befinden.",
                                    true, this);
                        }
                        // The start panel receives the menu in both cases. startPanel is set by
                        // setNavigation.
                        startPanel.setFindings(navigation.getFindings());
                    }));
                    action.setCancelListener(ignored -> outliersPanel = null);
                    ActionRunner.execute(action);
                    // Returns without changing the view. The finally block resets the cursor at
                    // once while the task keeps running in the background.
                    return;
                }
                List tips = navigation.getFindings().firstFindings(20);
                outliersPanel = new TipsPanel(this, tips);
            }
            showView(outliersPanel);
        } finally {
            setCursor(null);
        }
    }

    @Override
    public void showQuestions(QuestionType[] types, String explanation, QuestionListener listener) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            // Unlike most panels, the list panel gets applyState on every call. The listener set
            // here replaces the previous one, so only the choose method that ran last receives the
            // pick.
            if (questionPicker == null) {
                questionPicker = new QuestionListPanel(this);
            }
            questionPicker.setListener(listener);
            questionPicker.applyState(navigation);
            // Only the passed question types can be chosen. The explanation comes with them and is
            // null in the generic filter and crosstab cases.
            questionPicker.updateButtons(types, explanation);
            showView(questionPicker);
        } finally {
            setCursor(null);
        }
    }

    @Override
    public void chooseFilterQuestion(ColumnSpec columnSpec, int index) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            hideOtherPanels(filterPanel);
            // The current filter is kept only if its column spec and index match; otherwise a new
            // SubsetFilter replaces it. Example: with a current ONE_GROUP filter at index 0, a
            // call with TWO_GROUPS, 1 creates a new filter, while a repeat call with ONE_GROUP, 0
            // keeps the existing filter and the questions already added to it.
            SubsetFilter filter = navigation.getCurrent();
            boolean reuse = false;
            if (filter == null) {
                filter = new SubsetFilter(columnSpec, index, navigation.getModel());
            } else {
                if (filter.getColumnSpec() == columnSpec && filter.getIndex() == index) reuse = true;
                else {
                    filter = new SubsetFilter(columnSpec, index, navigation.getModel());
                }
            }
            QuestionType[] types;
            String explanation;
            // Two groups exclude MULTIPLE_CHOICE_QUESTION, and the explanation text tells the user
            // why. Every other spec also allows it and passes a null explanation.
            if (columnSpec == ColumnSpec.TWO_GROUPS) {

                types = new QuestionType[]{
                        QuestionType.NUMERIC_QUESTION,
                        QuestionType.DATE_QUESTION,
                        QuestionType.SCALED_QUESTION,
                        QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
                        QuestionType.SINGLE_CHOICE_QUESTION
                };
                explanation = "Multiple-Choice Fragen mit Mehrfachauswahl können hier nicht gewählt werden";
            } else {
                types = new QuestionType[]{
                        QuestionType.MULTIPLE_CHOICE_QUESTION,
                        QuestionType.NUMERIC_QUESTION,
                        QuestionType.DATE_QUESTION,
                        QuestionType.SCALED_QUESTION,
                        QuestionType.SINGLE_CHOICE_QUESTION,
                        QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS
                };
                explanation = null;
            }
            // filter is reassigned above and so cannot be captured by the lambda; target is the
            // effectively final copy.
            SubsetFilter target = filter;
            target.setAllowedTypes(types, explanation);

            // A picked question is added to the filter, and the filter view opens with no item
            // preselected.
            QuestionListener listener = question -> {
                target.addQuestion(question);
                showFilter(null);
            };
            // A reused filter is already current, so setCurrent is called only for a new one.
            if (!reuse) navigation.setCurrent(target);
            showQuestions(types, explanation, listener);
        } finally {
            setCursor(null);
        }
    }

    /**
     * Starts choosing the question for correlations. Same reuse rule as chooseFilterQuestion, with the
     * column spec fixed to CORRELATION and the index to 1.
     */
    @Override
    public void chooseCorrelationQuestion() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            hideOtherPanels(correlationPanel);
            SubsetFilter filter = navigation.getCurrent();
            boolean reuse = false;
            if (filter == null) {
                filter = new SubsetFilter(ColumnSpec.CORRELATION, 1, navigation.getModel());
            } else {
                if (filter.getColumnSpec() == ColumnSpec.CORRELATION && filter.getIndex() == 1) reuse = true;
                else {
                    filter = new SubsetFilter(ColumnSpec.CORRELATION, 1, navigation.getModel());
                }
            }
            SubsetFilter target = filter;

            // Only these four types can be picked; plain single choice and multiple choice are
            // left out.
            QuestionType[] types = {
                    QuestionType.SCALED_QUESTION,
                    QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
                    QuestionType.NUMERIC_QUESTION,
                    QuestionType.DATE_QUESTION
            };
            String explanation = "Es sind nur Fragen mit Ordinalskala wählbar.";
            target.setAllowedTypes(types, explanation);

            // A picked question is added, and the correlation view opens with no item preselected.
            QuestionListener listener = question -> {
                target.addQuestion(question);
                showCorrelations(null);
            };
            if (!reuse) navigation.setCurrent(target);
            showQuestions(types, explanation, listener);
        } finally {
            setCursor(null);
        }
    }

    @Override
    public void chooseCrosstabQuestion() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            hideOtherPanels(crosstabPanel);
            SubsetFilter filter = navigation.getCurrent();

            // The current filter is kept only if it has GROUPS_FLEXIBLE and index 1. A missing or
            // different filter is replaced by one built from the model alone, with no column spec
            // or index passed.
            boolean reuse = false;
            if (filter == null) {
                filter = new SubsetFilter(navigation.getModel());
            } else {
                if (filter.getColumnSpec() == ColumnSpec.GROUPS_FLEXIBLE && filter.getIndex() == 1) reuse = true;
                else {
                    filter = new SubsetFilter(navigation.getModel());
                }
            }
            SubsetFilter target = filter;

            QuestionType[] types;
            String explanation;

            // All six question types are allowed, including multiple choice, so the explanation
            // stays null.
            types = new QuestionType[]{
                    QuestionType.SINGLE_CHOICE_QUESTION,
                    QuestionType.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
                    QuestionType.MULTIPLE_CHOICE_QUESTION,
                    QuestionType.SCALED_QUESTION,
                    QuestionType.NUMERIC_QUESTION,
                    QuestionType.DATE_QUESTION,
            };
            explanation = null;

            target.setAllowedTypes(types, explanation);

            // A picked question is added, and the crosstab view opens.
            QuestionListener listener = question -> {
                target.addQuestion(question);
                showCrosstabs();
            };
            if (!reuse) navigation.setCurrent(target);
            showQuestions(types, explanation, listener);
        } finally {
            setCursor(null);
        }
    }

    @Override
    public void showOverview() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            // Built and given the navigation state only once per analysis; later calls reuse it as
            // it is.
            if (overviewPanel == null) {
                overviewPanel = new OverviewPanel(this);
                overviewPanel.applyState(navigation);
            }

            // Any current filter is cleared before the overview is pushed, so it does not carry
            // into this view.
            if (navigation.getCurrent() != null)
                navigation.clearCurrent();
            showView(overviewPanel);
        } finally {
            setCursor(null);
        }

    }

    /**
     * Drops every cached panel except the tip detail panel, which showTip refreshes anyway. It
     * then sets the window title, gives the navigation to the toolbar and shows a new start page.
     */
    public void setNavigation(NavigationController navigation) {
        this.navigation = navigation;

        correlationPanel = null;
        crosstabPanel = null;
        histogramPanel = null;
        filterPanel = null;
        questionPicker = null;
        outliersPanel = null;
        overviewPanel = null;

        // The title is the model title, then the description in parentheses when it is non-empty,
        // then " - " and the application name with its suffix. Example: title "Survey" and
        // description "Wave 2" give "Survey (Wave 2) - " followed by the name.
        StringBuilder builder = new StringBuilder(navigation.getModel().getTitle());
        String desc = navigation.getModel().getDescription();
        if (desc != null && !desc.isEmpty()) {
            builder.append(" (");
            builder.append(desc);
            builder.append(")");
        }
        builder.append(" - ");
        builder.append("Daten-Destille").append(DestilleMain.getTitleSuffix());
        setTitle(builder.toString());
        toolbar.setModel(navigation);

        // The new start page goes through showView, so it is pushed onto the navigation stack, and
        // setCentralView hides the toolbar for it.
        startPanel = new StartPanel(this);
        startPanel.applyState(navigation);
        showView(startPanel);
    }

    /**
     * Filter view. An overlay takes precedence over the current filter: its title is used, and its
     * filter, if it is a GroupProvider, selects the help text.
     */
    @Override
    public void showFilter(QuestionItem question) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            // This default is kept only when there is no overlay and the current filter is missing
            // or of another spec; in that case the help text stays empty too.
            String title = "Evaluation mit Filter";
            Analysis overlay = navigation.getOverlay();
            StringBuilder b = new StringBuilder();

            // The overlay branch explains only the result colours, without the instruction line of
            // the current-filter branch, and it does not consult the current filter.
            if (overlay != null) {
                title = overlay.getTitle();
                SubsetFilter filter = null;
                if (overlay instanceof GroupProvider) {
                    filter = ((GroupProvider) overlay).getGroup();
                }
                // An overlay that is not a GroupProvider, or a spec other than ONE_GROUP and
                // TWO_GROUPS, leaves the help text empty.
                if (filter != null) {
                    String mainColor = Stuff.toHtmlColor(Theme.getColor("histogram.first.fork"));
                    // One group: blue for the filter group, grey for the remaining questionnaires,
                    // plus the significance entry.
                    if (filter.getColumnSpec() == ColumnSpec.ONE_GROUP) {
                        String restColor = Stuff.toHtmlColor(Theme.getColor("histogram.rest.fork"));

                        b.append("Zusätzlich zu den Antworthäufigkeiten für die Filtergruppe (siehe links) ");
                        b.append("sehen Sie unten für jede Frage");    //HTML
                        b.append("<ul><li>in <span style='color:");
                        b.append(mainColor);
                        b.append("'>" + "blau" + "</span> " + "für die <em>Filtergruppe</em>: die ");
                        b.append("<a href='median'>mittlere Antworttendenz</a> ");
                        b.append("und die <a href='quartilsabstand'>Streuung</a> ");
                        b.append("der Antworten (falls der Fragetyp dies zulässt)");
                        b.append("</li><li>in <span style='color:");
                        b.append(restColor);
                        b.append("'>grau</span> für die <em>restlichen Fragebögen</em>: die mittlere Antworttendenz ");
                        b.append("und die Streuung");
                        b.append("</li>");
                        b.append("<li>ob die <a href='").append(Comparability.getLink())
                                .append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='").append("signifikanzniveau")
                                .append("'>statistisch auffällig</a> ");
                        b.append("ist</li></ul>");
                    } else if (filter.getColumnSpec() == ColumnSpec.TWO_GROUPS) {
                        // Two groups: blue and orange for the two groups, plus the significance
                        // entry.
                        String compareColor = Stuff.toHtmlColor(Theme.getColor("histogram.second.fork"));

                        b.append("Zusätzlich zu den Antworthäufigkeiten für die beiden links festgelegten Gruppen ");
                        b.append("sehen Sie unten für jede Frage");    //HTML
                        b.append("<ul><li>" + "für die beiden Gruppen (in <span style='color:");
                        b.append(mainColor);
                        b.append("'>" + "blau</span> bzw. <span style='color:");
                        b.append(compareColor);
                        b.append("'>" + "orange</span>): die <a href='median'>mittlere Antworttendenz</a> ");
                        b.append("und die <a href='quartilsabstand'>Streuung</a> ");
                        b.append("der Antworten (falls der Fragetyp dies zulässt)");
                        b.append("</li>");
                        b.append("<li>ob die <a href='").append(Comparability.getLink())
                                .append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='").append("signifikanzniveau")
                                .append("'>statistisch auffällig</a> ");
                        b.append("ist</li></ul>");
                    }
                }
            } else {
                // Without an overlay, the current filter decides both the title and an extra first
                // line that tells the user where to define the group or groups.
                SubsetFilter filter = navigation.getCurrent();
                if (filter != null) {
                    String mainColor = Stuff.toHtmlColor(Theme.getColor("histogram.first.fork"));
                    if (filter.getColumnSpec() == ColumnSpec.ONE_GROUP) {
                        String restColor = Stuff.toHtmlColor(Theme.getColor("histogram.rest.fork"));

                        title = "Eine Gruppe von Fragebögen betrachten";
                        b.append("Links können Sie angeben, welche Antworten auf die ausgewählte Frage in den Filter mit einbezogen werden.");
                        b.append("<br>");

                        b.append("Zusätzlich zu den Antworthäufigkeiten für die Filtergruppe sehen Sie dann");    //HTML
                        b.append("<ul><li>" + "in <span style='color:");
                        b.append(mainColor);
                        b.append("'>" + "blau</span> für die <em>Filtergruppe</em>: die " + "<a href='median'>mittlere Antworttendenz</a> ");
                        b.append("und die <a href='quartilsabstand'>Streuung</a> ");
                        b.append("der Antworten (falls der Fragetyp dies zulässt)");
                        b.append("</li>");
                        b.append("<li>in <span style='color:");
                        b.append(restColor);
                        b.append("'>grau</span> für die <em>restlichen Fragebögen</em>: die mittlere Antworttendenz ");
                        b.append("und die Streuung");
                        b.append("</li>");
                        b.append("<li>ob die <a href='").append(Comparability.getLink())
                                .append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='").append("signifikanzniveau")
                                .append("'>statistisch auffällig</a> ");
                        b.append("ist</li></ul>");
                    } else if (filter.getColumnSpec() == ColumnSpec.TWO_GROUPS) {
                        String compareColor = Stuff.toHtmlColor(Theme.getColor("histogram.second.fork"));

                        title = "Zwei Gruppen von Fragebögen vergleichen";
                        b.append("Links können Sie die beiden Gruppen festlegen.");
                        b.append("<br>");

                        b.append("Zusätzlich zu den Antworthäufigkeiten für diese beiden Gruppen sehen Sie dann");    //HTML
                        b.append("<ul><li>" + "für die beiden Gruppen (in <span style='color:");
                        b.append(mainColor);
                        b.append("'>" + "blau</span> bzw. <span style='color:");
                        b.append(compareColor);
                        b.append("'>" + "orange</span>): die <a href='median'>mittlere Antworttendenz</a> ");
                        b.append("und die <a href='quartilsabstand'>Streuung</a> ");
                        b.append("der Antworten (falls der Fragetyp dies zulässt)");
                        b.append("</li>");
                        b.append("<li>ob die <a href='").append(Comparability.getLink())
                                .append("'>Abweichung</a> der mittleren Antworttendenzen voneinander <a href='").append("signifikanzniveau")
                                .append("'>statistisch auffällig</a> ");
                        b.append("ist</li></ul>");
                    }
                }
            }
            // Follows the same build-once rule as the detail panel, but with table views.
            if (filterPanel == null) {
                filterPanel = new GroupSelectionPanel(this, title, TableViewFactory.getInstance(), new DeviationSignificance());
                filterPanel.applyState(navigation);
            } else {
                filterPanel.clearContent();
                filterPanel.setTitle(title);
            }
            filterPanel.setContent(b.toString());
            showView(filterPanel);

            // A null question, as passed by the filter question listener, skips the selection.
            if (question != null)
                filterPanel.selectItem(question);

        } finally {
            setCursor(null);
        }
    }

    /**
     * The parameter becomes the overlay of the navigation controller. The overlay is set
     * before applyState so the detail panel can read it. It stays set, so later views take their
     * titles from it.
     */
    @Override
    public void showTip(Analysis analysis) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            navigation.setOverlay(analysis);
            if (tipDetailPanel == null) {
                tipDetailPanel = new TipDetailPanel(this);
            }
            // Reapplied on every call, so a panel kept across setNavigation calls still gets the
            // current navigation.
            tipDetailPanel.applyState(navigation);
            showView(tipDetailPanel);
        } finally {
            setCursor(null);
        }
    }


    public void savePdf() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            // The suggested file name is the application name, an underscore and the sanitized
            // model title. The folder comes from the PersistentFileChooser settings key.
            String title = FileSelector.sanitizeFileName(navigation.getModel().getTitle());
            pdfSaveChooser.setFileName(String.format("%s_%s", "Daten-Destille", title));
            pdfSaveChooser.choose();
            String path = pdfSaveChooser.getPath();
            // A null path ends the method without exporting. The file is opened only when export
            // reports success.
            if (path != null) {
                PdfExporter exporter = new PdfExporter(new File(path), navigation);
                if (exporter.export()) {
                    Stuff.openFile(path);
                }
            }
        } finally {
            setCursor(null);
        }
    }

    public void saveDocx() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            // Same flow as savePdf, with the DOCX chooser and exporter.
            String title = FileSelector.sanitizeFileName(navigation.getModel().getTitle());
            docxSaveChooser.setFileName(String.format("%s_%s", "Daten-Destille", title));
            docxSaveChooser.choose();
            String path = docxSaveChooser.getPath();
            if (path != null) {
                DocxExporter exporter = new DocxExporter(new File(path), navigation);
                if (exporter.export()) {
                    Stuff.openFile(path);
                }
            }
        } finally {
            setCursor(null);
        }
    }

    @Override
    public void showCorrelations(QuestionItem item) {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            String title = "Korrelationen";
            Analysis overlay = navigation.getOverlay();
            if (overlay != null) {
                title = overlay.getTitle();
            }
            // Built with DivergenceQuestionType views and correlation significance; applyState
            // runs only on the first build.
            if (correlationPanel == null) {
                correlationPanel = new GroupSelectionPanel(this, title, DivergenceQuestionType.getInstance(), new CorrelationSignificance());
                correlationPanel.applyState(navigation);
            } else {
                correlationPanel.clearContent();
                correlationPanel.setTitle(title);
            }

            StringBuilder b = new StringBuilder();
            b.append("Die ausgewählte Frage (siehe links; in den Diagrammen horizontal aufgetragen) wird mit ");
            b.append("jeder anderen Frage (außer Multiple-Choice-Fragen mit Mehrfachauswahl) in Beziehung gesetzt. ");
            b.append("Es wird jeweils angezeigt");
            b.append("<ul><li>" + "ein <a href='").append("streudiagramm").append("'>Streudiagramm</a>");
            b.append(" - jeder Punkt entspricht einem Fragebogen");
            b.append("</li><li>wie <a href='").append("korrelationskoeffizient")
                    .append("'>stark</a> ");
            // Glossary.getRelationHref supplies the only link target here that is not written
            // inline.
            b.append("die beiden Fragen in einer <em>\"je mehr, desto mehr/weniger\"</em>" +
                    "-<a href='").append(Glossary.getRelationHref()).append("'>Beziehung</a> stehen ");
            b.append("(falls der Fragetyp dies zulässt)");
            b.append("</li></ul>");
            b.append("Es werden jeweils nur diejenigen Fragebögen berücksichtigt, auf denen beide Fragen ");
            b.append("beantwortet wurden.");
            correlationPanel.setContent(b.toString());

            showView(correlationPanel);
            // Selection happens after showView, as in showDetails.
            if (item != null) correlationPanel.selectItem(item);

        } finally {
            setCursor(null);
        }
    }

    /**
     * Crosstab view. Works like showCorrelations but without preselecting an item.
     */
    public void showCrosstabs() {
        try {
            setCursor(GuiUtils.WAIT_CURSOR);
            String title = "Kreuztabellen";
            Analysis overlay = navigation.getOverlay();
            if (overlay != null) {
                title = overlay.getTitle();
            }
            // Built with group-assignment views and crosstab significance; applyState runs only on
            // the first build.
            if (crosstabPanel == null) {
                crosstabPanel = new GroupSelectionPanel(this, title, GroupAssignmentQuestionType.getInstance(), new CrosstabSignificance());
                crosstabPanel.applyState(navigation);
            } else {
                crosstabPanel.clearContent();
                crosstabPanel.setTitle(title);
            }

            StringBuilder b = new StringBuilder();
            b.append("Die ausgewählte Frage (siehe links; in den Tabellen horizontal eingetragen) wird mit ");
            b.append("jeder anderen Frage in Beziehung gesetzt. ");
            b.append("Es wird jeweils angezeigt");
            b.append("<ul><li>eine " + "<a href='").append("kreuztabelle").append("'>Kreuztabelle</a>");
            b.append("</li><li>wie <a href='").append("kontingenzkoeffizient").append("'>stark</a> ");
            b.append("der Zusammenhang zwischen den Fragen ist");
            b.append("</li><li>welche Antwortmöglichkeiten <a href='").append("signifikante antwortkombinationen")
                    .append("'>auffällig</a> häufig oder selten auftreten</ul>");
            b.append("Bei Fragen mit vielen Antwortmöglichkeiten müssen Sie Antworten zu ");
            b.append("Gruppen zusammenfassen, damit die Kreuztabelle angezeigt werden kann.");
            b.append("<br>");
            b.append("Es werden jeweils nur diejenigen Fragebögen berücksichtigt, auf denen beide Fragen ");
            b.append("beantwortet wurden.");
            crosstabPanel.setContent(b.toString());

            showView(crosstabPanel);
        } finally {
            setCursor(null);
        }

    }


    @Override
    public void showGlassPane(ProgressPanel panel) {
         // The current glass pane is stored before the progress panel replaces it, so
         // hideGlassPane can put it back.
         previousGlassPane = getGlassPane();
        setGlassPane(panel);
    }

    @Override
    public void hideGlassPane() {
        // Without an earlier showGlassPane there is nothing to restore, and the call does nothing.
        if (previousGlassPane == null) return;
        setGlassPane(previousGlassPane);
    }

    /**
     * Model of the loaded analysis. setNavigation must have run before this is called.
     */
    public ItemCatalog getAnalysisConfig() {
        return navigation.getModel();
    }
}
