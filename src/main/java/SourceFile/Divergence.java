/*
 * Maps each relation to an icon, a German tooltip and a lowercase name, and sizeFor gives the
 * pixel size for a display level. iconFor builds the icon name from toString, so the names
 * returned there must match the icon resources.
 */
package SourceFile;

import java.awt.Dimension;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * Relation between a mean and the comparison mean:
 * smaller (LEFT), larger (RIGHT), equal (NONE),
 * or not shown (NULL)
 */
public enum Divergence {

    NONE,
    LEFT,
    RIGHT,
    NULL;

    /**
     * HIGH gives 143x56, LOW gives 36x14, and any other level falls back to 15x13. A null level
     * throws NullPointerException at the switch.
     */
    public static Dimension sizeFor(DivergenceData level) {
        int width;
        int height;
        switch (level) {
            case HIGH:
                width = 143;
                height = 56;
                break;
            case LOW:
                width = 36;
                height = 14;
                break;
            default:
                width = 15;
                height = 13;
                break;
        }
        return new Dimension(width, height);
    }

    /**
     * For example, LEFT yields "signifikanz_left_" followed by the level's string form. NULL is
     * checked first and never reaches IconLoader.
     */
    public Icon iconFor(DivergenceData level) {
        String template = "signifikanz_%s_%s";
        if (this == NULL) {
            return null;
        }
        return IconLoader.load(String.format(template, toString(), level.toString()));
    }

    /**
     * NULL gives no tooltip, so the label shows none.
     */
    @Nullable
    public String getDescription() {
        switch (this) {
            case NONE:
                return "Mittelwert und Vergleichsmittelwert sind gleich";
            case LEFT:
                return "Mittelwert ist kleiner als der Vergleichsmittelwert";
            case RIGHT:
                return "Mittelwert ist gr\u00f6\u00dfer als der Vergleichsmittelwert";
            case NULL:
                return null;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case NONE:
                return "none";
            case LEFT:
                return "left";
            case RIGHT:
                return "right";
            case NULL:
                return "";
            default:
                return "";
        }
    }
}
