package SourceFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel that shows the title and text of an analysis as well as a button
 * that runs the analysis' action.
 */
public class QuestionActionPanel extends JPanel {

    private Analysis analysis;
    private JButton nextButton;
    private JLabel titleLabel;
    private JLabel textLabel;
    /** The action of the shown analysis; replaced when another analysis is shown. */
    private ActionListener action;

    /**
     * The title goes on row 0 and the text on row 1, where it stretches horizontally. The button
     * sits in column 1 spanning both rows and stays disabled until an analysis is shown.
     */
    public QuestionActionPanel() {
        super(new GridBagLayout());

        setOpaque(true);
        setBackground(Theme.getColor("schlauberger.text.bg"));
        setBorder(BorderFactory.createLineBorder(Theme.getColor("schlauberger.border"), 1));

        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        titleLabel = UiFactory.getInstance().createBoldLabel();
        gc.gridx = 0; gc.gridy = 0; gc.insets = new Insets(2, 5, 2, 5);
        this.add(titleLabel, gc);
        textLabel = UiFactory.getInstance().createPlainLabel();
        // gc is reused for every add, so weightx and fill set here carry over until the button's
        // step resets them.
        gc.gridx = 0; gc.gridy = 1; gc.weightx = 1; gc.fill = GridBagConstraints.HORIZONTAL; gc.insets = new Insets(0, 5, 5, 5);
        this.add(textLabel, gc);

        nextButton = UiFactory.getInstance().createStyledButton();
        nextButton.setIcon(IconLoader.load("dd_pfeil_weiter", GuiUtils.TINY_ICON_SIZE));
        nextButton.setRolloverEnabled(true);
        nextButton.setRolloverIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
        nextButton.setPressedIcon(IconLoader.load("dd_pfeil_weiter_filled", GuiUtils.TINY_ICON_SIZE));
        nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
        nextButton.setEnabled(false);
        gc.gridx = 1; gc.gridy = 0; gc.gridheight = 2; gc.weightx = 0; gc.fill = GridBagConstraints.NONE; gc.anchor = GridBagConstraints.LAST_LINE_START; gc.insets = new Insets(0, 5, 5, 5);
        this.add(nextButton, gc);
    }

    /**
     * Passing null clears both labels and disables the button. The button text is left as it was.
     */
    public void showAnalysis(Analysis analysis, ReportWindow window) {

        this.analysis = analysis;

        if (analysis != null) {
            titleLabel.setText(analysis.getTitle());
            // The fixed-width div makes the HTML label wrap at 420 pixels instead of growing on
            // one line.
            textLabel.setText("<html><div width='420px'>" + analysis.getName() + "</div></html>");
            nextButton.removeActionListener(action);
            action = analysis.createActionListener(window);
            nextButton.addActionListener(action);
            nextButton.setText(analysis.getActionLabel());
        } else {
            titleLabel.setText("");
            textLabel.setText("");
        }
        nextButton.setEnabled(analysis != null);
    }
}
