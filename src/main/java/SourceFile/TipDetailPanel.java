/*
 * Rebuilds its content from the navigation overlay on each applyState: the overlay's own component
 * on top, then a description with the overlay's icon, a button that passes the overlay to the
 * window through showInContext, and a filler taking the remaining height. Style settings reach
 * only the StyleAware direct children of the overlay component, collected while it is built.
 */
package SourceFile;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Zeigt eine Detailansicht des aktuell ausgewaehlten Tips.
 */
public class TipDetailPanel extends FormPanel implements StyleAware {
    private Analysis tip;
    private String title;
    private List<StyleAware> styleTargets = new ArrayList<>();

    public TipDetailPanel(ReportWindow parent) {
        super(parent, new GridBagLayout());
    }

    public void applyState(NavigationController nav) {
        // Everything is cleared first, so a null navigation or a missing overlay leaves an empty
        // panel with the default display name.
        removeAll();
        styleTargets.clear();
        title = null;
        if (nav == null) return;

        tip = nav.getOverlay();

        if (tip == null) {
            return;
        }
        title = tip.getName();
        if (nav.getCurrent() != null) {
            // The current document is set inactive while a tip is shown.
            nav.getCurrent().setActive(false);
        }
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.weightx = 1.0;
        // The tip content fills the whole first row.
        add(buildTipContent(tip, nav), constraints);

        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        // The description takes one cell with an 11-pixel left inset; the button ends that same
        // row.
        constraints.insets.left = 11;
        JLabel description = UiFactory.getInstance().createPlainLabel();
        description.setHorizontalTextPosition(SwingConstants.TRAILING);
        description.setIconTextGap(11);

        StringBuffer buffer = new StringBuffer();
        buffer.append("<html><div width='600'>Diese Aussage wurde mit der Aktion <strong>\"");
        buffer.append(tip.getHeading()).append("\"</strong> erzeugt.<br>");
        buffer.append("Über \"im Zusammenhang\" können Sie ");
        // GroupProvider overlays get the text about viewing the finding for all questions and
        // changing the filter; others the text about seeing the remaining questions.
        if (tip instanceof GroupProvider) {
            buffer.append("sich diese Aussage für alle Fragen anzeigen lassen und den Filter verändern");
        } else {
            buffer.append("sich auch die restlichen Fragen ansehen");
        }
        buffer.append(".</div></html>");
        description.setText(buffer.toString());

        // The icon sits left of the text, 11 pixels apart.
        description.setIcon(tip.getIcon());

        add(description, constraints);

        JButton button = UiFactory.getInstance().createButton("im Zusammenhang", IconLoader.load("dd_pfeil_weiter", GuiUtils.TINY_ICON_SIZE));
        button.setRolloverEnabled(true);
        button.setRolloverIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
        button.setPressedIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
        button.setHorizontalTextPosition(SwingConstants.LEADING);
        button.addActionListener(new TipDetailButtonListener(this));

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LAST_LINE_END;
        constraints.weighty = 0.0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // New Insets replaces the object whose left inset was set above.
        constraints.insets = new Insets(0, 11, 0, 11);
        add(button, constraints);

        // The empty last label takes all extra height, pushing the rows above to the top.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        add(new JLabel(), constraints);
    }

    private JComponent buildTipContent(Analysis tip, NavigationController navigationController) {
        JComponent content = tip.createComponent(navigationController.getModel());
        // Only direct children are checked; nested StyleAware components get no style settings.
        for (Component component : content.getComponents()) {
            if (component instanceof StyleAware) {
                styleTargets.add((StyleAware) component);
            }
        }
        return content;
    }

    @Override
    public String getTitle() {
        return tip != null ? tip.getTitle() : "";
    }

    @Override
    public String getText() {
        return tip != null ? tip.getDescription() : null;
    }

    void showInContext() {
        if (tip == null) return;
        tip.accept(window);
    }

    @Override
    public String getDisplayName() {
        // Falls back to FormPanel's name while no tip title is set.
        return title != null ? title : super.getDisplayName();
    }

    @Override
    public void applyStyle(StyleSettings settings) {
        for (StyleAware target : styleTargets) {
            target.applyStyle(settings);
        }
        // Repaints once after all targets are updated.
        repaint();
    }

    @Override
    public boolean accepts(String id) {
        return true;
    }
}
