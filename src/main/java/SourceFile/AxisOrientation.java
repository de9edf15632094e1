package SourceFile;

/**
 * Direction in which the bars of a bar chart grow: VERTICAL bars stand on a horizontal answer axis.
 */
public enum AxisOrientation {
    VERTICAL
}
