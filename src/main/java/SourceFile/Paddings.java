package SourceFile;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Space in pixels kept free around the plot area of a chart.
 */
public class Paddings {

    public final int top;
    public final int left;
    public final int bottom;
    public final int right;

    public Paddings(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /** The plot area left inside a chart of the given size. */
    public Rectangle inside(Dimension size) {
        return new Rectangle(left, top, Math.max(0, size.width - left - right), Math.max(0, size.height - top - bottom));
    }
}
