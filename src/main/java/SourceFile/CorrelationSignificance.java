/*
 * Counts values under the correlation strength classes of CorrelationType. Each value passed to
 * increment or decrement is first classified, and the class's lower bound goes to the inherited
 * counter. getValues, getLabels, getDescriptions and both icon getters all follow the order of
 * CorrelationType.values(), so index i means the same class in every array.
 */
package SourceFile;

import javax.swing.ImageIcon;

/**
 * Zähler über die Korrelationsklassen (CorrelationType). Gezählt wird ein Betrag |r| unter
 * seiner Klasse, 0 unter "keine", -42 unter "nicht berechenbar".
 */
public class CorrelationSignificance extends ValueCounter {

    /**
     * Shared by all instances and loaded on the first call of the matching getter, then reused.
     */
    private static ImageIcon[] icons, smallIcons;

    @Override
    public synchronized void increment(double v) {
        // A value is replaced by its class bound before counting: 0.42 classifies as MEDIUM and is
        // counted under 0.3, while NaN or any negative number falls under -42.
        super.increment(CorrelationType.classify(v).getValue());
    }

    @Override
    public synchronized void decrement(double v) {
        super.decrement(CorrelationType.classify(v).getValue());
    }

    @Override
    protected double[] getValues() {
        // In enum order this yields -42, 0, 0.1, 0.3, 0.5.
        CorrelationType[] types = CorrelationType.values();
        double[] values = new double[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i].getValue();
        }
        return values;
    }

    @Override
    public String[] getLabels() {
        CorrelationType[] types = CorrelationType.values();
        String[] labels = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            labels[i] = types[i].getLabel();
        }
        return labels;
    }

    @Override
    public String[] getDescriptions() {
        CorrelationType[] types = CorrelationType.values();
        String[] descriptions = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            descriptions[i] = types[i].getDescription();
        }
        return descriptions;
    }

    @Override
    public String getTitle() {
        return "Stärke der Korrelation";
    }

    @Override
    public String getUnit() {
        return "Fragen";
    }

    @Override
    public synchronized ImageIcon[] getIcons() {
        if (icons == null) {
            icons = loadIcons("");
        }
        return icons;
    }

    @Override
    public synchronized ImageIcon[] getSmallIcons() {
        if (smallIcons == null) {
            smallIcons = loadIcons("_klein");
        }
        return smallIcons;
    }

    private static ImageIcon[] loadIcons(String suffix) {
        CorrelationType[] types = CorrelationType.values();
        ImageIcon[] result = new ImageIcon[types.length];
        for (int i = 0; i < types.length; i++) {
            // The small variant appends "_klein", so STRONG loads "dd_korr_stark" and
            // "dd_korr_stark_klein".
            result[i] = IconLoader.load(types[i].getIconName() + suffix);
        }
        return result;
    }

    @Override
    public boolean isDeviation() {
        return false;
    }
}
