/*
 * Lists the given overlays as action panels grouped under headings by title. The list is sorted in
 * place by title, and a heading is added each time the title changes, so overlays with equal
 * titles share one heading. A filler row at the end takes the remaining height and keeps the
 * panels at the top.
 */
package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

public class TipsPanel extends FormPanel {
    public TipsPanel(ReportWindow parent, List<Analysis> allOverlays) {
        super(parent, new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(11, 11, 11, 11);

        GridBagConstraints headingConstraints = new GridBagConstraints();
        headingConstraints.gridwidth = GridBagConstraints.REMAINDER;
        headingConstraints.gridheight = 1;
        headingConstraints.fill = GridBagConstraints.HORIZONTAL;
        headingConstraints.weightx = 1.0;
        headingConstraints.anchor = GridBagConstraints.LINE_START;

        // Sorting changes the caller's list, which must be modifiable.
        Collections.sort(allOverlays, new TipTitleComparator(this));

        String lastTitle = "";
        for (Analysis overlay : allOverlays) {
            // e.g. titles B, A, A sort to A, A, B and give headings A and B, with two panels under
            // A.
            if (!overlay.getTitle().equals(lastTitle)) {
                add(UiFactory.getInstance().createHeadingPanel(overlay.getTitle()), headingConstraints);
                lastTitle = overlay.getTitle();
            }
            QuestionActionPanel actionPanel = new QuestionActionPanel();
            actionPanel.showAnalysis(overlay, parent);
            add(actionPanel, constraints);
        }

        // The empty last label takes all extra height.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1.0;
        add(new JLabel(), constraints);
    }

    @Override
    public String getTitle() {
        return "Wussten Sie schon?";
    }

}
