/*
 * Action listener that, when fired, hands its stored analysis to the report window's showTip, so a
 * button can show that analysis's tip.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler implements ActionListener {

    final ReportWindow handler;

    final Analysis analysis;

    ActionHandler(final Analysis analysis, final ReportWindow handler) {
        this.analysis = analysis;
        this.handler = handler;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        handler.showTip(analysis);
    }
}
