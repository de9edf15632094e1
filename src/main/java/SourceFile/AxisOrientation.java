package SourceFile;

/**
 * Direction in which the bars of a bar chart grow: VERTICAL bars stand on a horizontal answer axis,
 * HORIZONTAL bars grow to the right from a vertical answer axis.
 */
public enum AxisOrientation {
    HORIZONTAL,
    VERTICAL
}
