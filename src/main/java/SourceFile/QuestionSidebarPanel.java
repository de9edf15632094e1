/*
 * Sidebar that shows the current page's title, HTML text, overlay name and content view, plus one
 * answer panel for each question in the current SubsetFilter. It listens to the
 * NavigationController for page and filter changes and to the filter for added and removed
 * questions. setModel must run before the first page change, because onPageChanged and
 * onQuestionAdded read the controller. updateAddButton moves the text pane and the add button
 * between questionsPanel and a two-column inline panel, depending on how many answer panels exist.
 * Hyperlinks in the text open a HelpPopup near the last mouse press.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Panel that displays information about the current question/group and shows
 * a 'zurück' and a 'zum Anfang' button.
 */
public class QuestionSidebarPanel extends ScrollablePanel implements PageChangeListener, GroupDriver {
    /**
     * Null until setModel runs.
     */
    private NavigationController navigation;
    private JLabel titleLabel;
    private JLabel detailLabel;
    private JPanel keyPanel;
    private JEditorPane textPane;
    private JPanel questionsPanel;
    private JPanel detailPanel;
    ReportWindow navigator;
    private JButton addQuestionButton;
    private ScrollablePanel inlinePanel;
    /**
     * Holds one panel per question of the current filter. Its size decides whether the text pane
     * is shown and whether the inline layout is used.
     */
    private HashMap<Question, AnswerSelectionPanel> questionPanels = new HashMap<>();
    /**
     * True while the current page is a GroupPanel. The add button is only made visible then.
     */
    private boolean showingQuestion = false;
    private Action addAction;
    HelpPopup popup;
    /**
     * Last mouse press in the text pane, set by PressPointTracker. showPopup converts and shifts
     * a copy of it.
     */
    Point pressPoint;
    /**
     * A single CC instance shared by every answer panel and by the inline panel.
     */
    private CC constraints = new CC().grow().push().width("50%").minHeight("200px");

    public QuestionSidebarPanel(ReportWindow navigator) {
        // With hideMode 3, hidden children take neither space nor gaps, so the hidden key,
        // questions and detail panels collapse.
        super(new LC().fill().gridGap( "0", "0").hideMode(3));
        this.navigator = navigator;
        setOpaque(true);
        setBackground(Theme.getColor("status.bg"));
        JButton button = UiFactory.getInstance().createButton("zur\u00fcck", IconLoader.load("dd_pfeil_zurueck", GuiUtils.TINY_ICON_SIZE));
        button.addActionListener(e -> navigator.goBack(false));
        // Presses that come within 100 ms of the previous one fire no action, so a double click
        // goes back only one step.
        button.setMultiClickThreshhold(100);
        button.setRolloverEnabled(true);
        button.setRolloverIcon(IconLoader.load("dd_pfeil_zurueck_filled", GuiUtils.TINY_ICON_SIZE));
        button.setPressedIcon(IconLoader.load("dd_pfeil_zurueck_filled", GuiUtils.TINY_ICON_SIZE));
        button.setToolTipText("Einen Schritt zur\u00fcckgehen");
        button.setBackground(Color.WHITE);
        // The first row is split into three cells: back button, start button and title. The
        // title's wrap ends the row.
        add(button, new CC().split(3));
        button = UiFactory.getInstance().createButton("zum Anfang", IconLoader.load("dd_kolben_start"));
        button.addActionListener(e -> navigator.goBack(true));
        button.setBackground(Color.WHITE);
        button.setHorizontalTextPosition(SwingConstants.LEADING);
        button.setToolTipText("Zum Anfangsbildschirm zur\u00fcckgehen");
        button.setRolloverIcon(IconLoader.load("dd_kolben_start_filled"));
        button.setPressedIcon(IconLoader.load("dd_kolben_start_filled"));
        button.setRolloverEnabled(true);
        add(button, new CC().gapAfter("2*unrel"));
        titleLabel = UiFactory.getInstance().createBoldLabel();
        titleLabel.setForeground(Theme.getColor("status.screencaption.fg"));
        Font boldFont = titleLabel.getFont().deriveFont( Font.BOLD);
        Font largeFont = boldFont.deriveFont(1.5f * boldFont.getSize2D());
        titleLabel.setFont(largeFont);
        add(titleLabel, new CC().wrap());
        // Shows the overlay name. It stays hidden until onPageChanged finds an overlay.
        keyPanel = new ScrollablePanel(new LC().insetsAll( "0").gridGap( "0", "0").hideMode(2));
        keyPanel.setOpaque(true);
        keyPanel.setBackground(Theme.getColor("key.bg"));
        keyPanel.setBorder(BorderFactory.createLineBorder(Theme.getColor("key.border"), 1));
        detailLabel = UiFactory.getInstance().createPlainLabel();
        keyPanel.setVisible(false);
        keyPanel.add(detailLabel);
        add(keyPanel, new CC().growX().pushX().spanX());
        questionsPanel = new ScrollablePanel(new LC());
        questionsPanel.setOpaque(false);
        questionsPanel.setVisible(false);
        add(questionsPanel, new CC().growX().pushX().spanX().gapTop( "rel"));
        detailPanel = new ScrollablePanel(new LC().insetsAll( "0").gridGap( "0", "0").hideMode(2));
        detailPanel.setOpaque(false);
        detailPanel.setVisible(false);
        add(detailPanel, new CC().growX().newline().spanX().gapTop( "rel"));
        // Must run after questionsPanel exists, because initEditor adds the text pane to it.
        initEditor();
    }

    public void setModel(NavigationController controller) {
        navigation = controller;
        // Drops the panels built for the previous model before the new controller's filter is
        // replayed.
        for (Map.Entry<Question, AnswerSelectionPanel> entry : questionPanels.entrySet()) {
            AnswerSelectionPanel panel = entry.getValue();
            questionsPanel.remove(panel);
        }
        questionPanels.clear();
        // The current filter is replayed before the listener is registered, so its questions are
        // shown exactly once.
        if (controller.getCurrent() != null) {
            onCurrentSet(controller.getCurrent());
        }
        controller.addListener(this);
        validate();
    }

    /**
     * The add button is created disabled and hidden, and it is not placed in any container here.
     * updateAddButton places it.
     */
    private void initEditor() {
        textPane = new SidebarEditorPane(this, "text/html", "");
        textPane.addHyperlinkListener(e -> {
            // Only clicks count, not hover events. The link's description is passed as the popup
            // text.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                showPopup(e.getDescription());
            }
        });
        textPane.addMouseListener( new PressPointTracker(this));
        textPane.setOpaque(false);
        textPane.setEditable(false);
        questionsPanel.add(textPane, new CC().grow().push().wrap());
        addQuestionButton = UiFactory.getInstance().createButton("Frage hinzuf\u00fcgen", IconLoader.load("dd_pfeil_weiter", GuiUtils.TINY_ICON_SIZE));
        addQuestionButton.setHorizontalTextPosition(SwingConstants.LEADING);
        addQuestionButton.setEnabled(false);
        addQuestionButton.setVisible(false);
    }

    /**
     * Inside a window the popup opens 10 pixels right of and below the last press in screen
     * coordinates. Otherwise, or before any press, it is centered on the text pane.
     */
    protected void showPopup(String itemDef) {
        Point location = null;
        Container window = getTopLevelAncestor();
        if (window instanceof Window && pressPoint != null) {
            location = new Point(pressPoint);
            SwingUtilities.convertPointToScreen(location, textPane);
            location.translate(10, 10);
        }
        // The popup is created on first use and reused afterwards. Its owner is the ancestor found
        // at that first call.
        if (popup == null) {
            popup = new HelpPopup(window);
        }
        popup.setText(itemDef);
        popup.pack();
        // For example, a press at (40,25) in a pane whose screen origin is (300,200) puts the
        // popup at (350,235).
        if (location != null) {
            popup.setLocation(location);
        } else {
            popup.setLocationRelativeTo(textPane);
        }
        // The glass pane is shown so clicks outside the popup can be caught. Each call adds a new
        // glass-pane listener and a new close listener.
        navigator.getGlassPane().setVisible(true);
        GlassPaneListener listener = new GlassPaneListener(this);
        navigator.getGlassPane().addMouseListener(listener);
        popup.addWindowListener(new PopupCloseListener(this, listener));
        popup.setVisible(true);
    }

    @Override
    public void onCurrentSet(SubsetFilter filter) {
        // ADD - Button Aktionen definieren
        QuestionListener listener = question -> {
            filter.addQuestion(question);
            navigator.showFilter(null);
        };
        addAction = new AddQuestionAction(this, "Frage hinzuf\u00fcgen", filter, listener);
        // The icons are set after setAction, which configures the button from the action.
        addQuestionButton.setAction(addAction);
        addQuestionButton.setIcon(IconLoader.load("dd_pfeil_weiter", GuiUtils.TINY_ICON_SIZE));
        addQuestionButton.setRolloverEnabled(true);
        addQuestionButton.setRolloverIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
        addQuestionButton.setPressedIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
        // Fragen aus dem Filter holen
        Iterator<Question> qs = filter.questionIterator();
        // Questions already in the filter get panels before this panel subscribes to the filter.
        while (qs.hasNext()) {
            onQuestionAdded(filter, qs.next());
        }
        filter.addListener(this);
        validate();
    }

    @Override
    public void onCurrentCleared(SubsetFilter filter) {
        // Each removal also detaches that panel's listener. Afterwards the button is forced off
        // whatever the filter's room.
        Iterator<Question> qs = filter.questionIterator();
        while (qs.hasNext()) {
            onQuestionRemoved(filter, qs.next());
        }
        addAction = null;
        showingQuestion = false;
        addQuestionButton.setEnabled(false);
        addQuestionButton.setVisible(false);
        validate();
    }

    @Override
    public void onPageChanged(FormPanel page, FormPanel previousPage, boolean back) {
        titleLabel.setText(page.getTitle());
        showingQuestion = page instanceof GroupPanel;
        // The button is shown only on question pages, and only while it is enabled.
        addQuestionButton.setVisible(showingQuestion && addQuestionButton.isEnabled());
        String html = page.getText();
        textPane.setText("<html><div with='300px'>" + html + "</div></html>");
        Document doc = textPane.getDocument();
        // The body font follows the plain label font and links take the theme's link colour. The
        // rules are added on each page change.
        if (doc instanceof HTMLDocument) {
            Font font = UiFactory.getInstance().createPlainLabel().getFont();
            StyleSheet css = ((HTMLDocument) doc).getStyleSheet();
            css.addRule("body {font-family: " + font.getFamily() + "; font-size: " + font.getSize() + ";}");
            css.addRule("a {color: " + Stuff.toHtmlColor(Theme.getColor("link.text")) + "}");
        }
        // The text is shown only when it is not empty and there are fewer than two answer panels,
        // so a filter with two questions hides it. This only ever makes questionsPanel visible,
        // never hides it.
        boolean valuable = !Stuff.isEmpty(html, true) && questionPanels.size() < 2;
        textPane.setVisible(valuable);
        if (valuable) {
            questionsPanel.setVisible(true);
        }
        if (navigation.getOverlay() != null) {
            detailLabel.setText("<html><div width='600px'>" + navigation.getOverlay().getName() + "</div></html>");
            keyPanel.setVisible(true);
        } else {
            keyPanel.setVisible(false);
        }
        // The content view is rebuilt on every page change. It is bound to the group only on
        // GroupPanel pages.
        if (page instanceof ContentPage && ((ContentPage) page).getContent() != null) {
            ContentPage cp = (ContentPage) page;
            detailPanel.removeAll();
            ContentView view = ContentView.create(cp.getContent());
            if (page instanceof GroupPanel) {
                // Nur in Frage-Seiten
                view.bindGroup((GroupPanel) page);
            }
            detailPanel.add(view, new CC().growX().pushX());
            detailPanel.validate();
            detailPanel.setVisible(true);
        } else {
            detailPanel.removeAll();
            detailPanel.setVisible(false);
        }
        validate();
        // Runs last so the inline layout sees the new text-pane visibility and showingQuestion.
        updateAddButton();
    }

    @Override
    public void onQuestionUpdated(SubsetFilter filter, Question question) {
    }

    @Override
    public void onQuestionAdded(SubsetFilter filter, Question question) {
        AnswerFilter settings = navigation.getModel().getAnswerFilter();
        // Unterscheidung zwischen AnyAllChoicePanel und GroupHintPanel
        AnswerSelectionPanel panel;
        // GROUPS_FLEXIBLE filters get a GroupHintPanel; every other column spec gets an
        // AnyAllChoicePanel.
        if (filter.getColumnSpec() == ColumnSpec.GROUPS_FLEXIBLE) {
            panel = new GroupHintPanel(filter, question, settings);
        } else {
            panel = new AnyAllChoicePanel(filter, question, settings);
        }
        questionPanels.put(question, panel);
        // Runs after the map update, so the inline decision already counts the new panel.
        updateAddButton();
        questionsPanel.add(panel, constraints);
        questionsPanel.setVisible(true);
        validate();
    }

    @Override
    public void onQuestionRemoved(SubsetFilter filter, Question question) {
        // A question without a panel is tolerated; only the button and visibility updates run.
        AnswerSelectionPanel panel = questionPanels.get(question);
        if (panel != null) {
            panel.detachListener(filter);
            questionsPanel.remove(panel);
            questionPanels.remove(question);
        }
        // Enabled while the filter has room: capacity 2 with size 1 enables it, size 2 disables
        // it.
        addQuestionButton.setEnabled(filter.size() < filter.getCapacity());
        addQuestionButton.setVisible(showingQuestion && addQuestionButton.isEnabled());
        questionsPanel.setVisible(!questionPanels.isEmpty());
        updateAddButton();
        validate();
    }

    @Override
    public void onValidChanged(SubsetFilter filter, boolean validNow) {
        // Unlike onQuestionRemoved, this also requires the filter to be ready.
        addQuestionButton.setEnabled(filter.isReady() && filter.size() < filter.getCapacity());
        addQuestionButton.setVisible(showingQuestion && addQuestionButton.isEnabled());
        updateAddButton();
    }

    /**
     * Inline mode needs an enabled button, fewer than two panels and a visible text pane.
     * Otherwise the text pane returns to index 0 of questionsPanel.
     */
    private void updateAddButton() {
        if (addQuestionButton.isEnabled() && questionPanels.size() < 2 && textPane.isVisible()) {
            if (inlinePanel == null) {
                inlinePanel = new ScrollablePanel(new LC().insetsAll( "0").wrapAfter(2));
            }
            // Adding an existing child moves it to the end, so on each call the inline panel ends
            // up after the answer panels.
            questionsPanel.add(inlinePanel, constraints);
            // A component has one parent, so this moves the text pane out of questionsPanel.
            inlinePanel.add(textPane, new CC().grow().spanX());
            SubsetFilter filter = navigation.getCurrent();
            if (filter != null && filter.isReady() && filter.size() < filter.getCapacity()) {
                // With two columns per row, skip(1) puts the button in the right cell below the
                // text.
                inlinePanel.add(addQuestionButton, new CC().skip(1));
            } else {
                inlinePanel.remove(addQuestionButton);
            }
        } else if (inlinePanel != null) {
            questionsPanel.remove(inlinePanel);
            questionsPanel.add(textPane, new CC().grow().push().wrap().hideMode(3), 0);
        }
    }
}
