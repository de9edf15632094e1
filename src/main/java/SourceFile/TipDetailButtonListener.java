package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The button shows the tip in context through the panel. Does nothing while no tip is set.
 */
class TipDetailButtonListener implements ActionListener {
    final TipDetailPanel owner;

    TipDetailButtonListener(TipDetailPanel tipDetailPanel) {
        owner = tipDetailPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        owner.showInContext();
    }
}
