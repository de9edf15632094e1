package SourceFile;

import de.talvano.datendestille.DestilleMain;

/**
 * Liefert dem Dialog das Modell der im Hauptfenster geladenen Auswertung
 */
public class MainFrameConfig extends QuestionFilterDialog {
    final MainFrame frame;
    final DestilleMain main;

    public MainFrameConfig(DestilleMain main, MainFrame frame) {
        super();
        this.main = main;
        this.frame = frame;
    }

    /**
     * Read on each call, so the dialog always sees the analysis currently loaded in the frame.
     */
    @Override
    protected ItemCatalog getModel() {
        return frame.getAnalysisConfig();
    }
}
