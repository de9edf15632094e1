package SourceFile;

/**
 * Zähler für die Kreuztabellen-Seite: dieselben Stufen wie DeviationSignificance, bezogen auf
 * den Zusammenhang zweier Fragen.
 */
public class CrosstabSignificance extends DeviationSignificance {

    @Override
    public String getTitle() {
        return "Signifikanz des Zusammenhangs";
    }

    @Override
    public boolean isDeviation() {
        return false;
    }
}
