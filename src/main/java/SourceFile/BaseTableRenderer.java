package SourceFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.EnumMap;
import java.util.Map;

/**
 * Draws chart data into a graphics context in the colours of its {@link RenderContext}. Each
 * renderer keeps its own option flags.
 */
public abstract class BaseTableRenderer {

    protected final RenderContext context;
    protected final FontSet fontSet;
    private final Map<ChartOption, Boolean> options = new EnumMap<>(ChartOption.class);

    protected BaseTableRenderer(RenderContext context, FontSet fontSet) {
        this.context = context;
        this.fontSet = fontSet;
    }

    /**
     * Draws the data into the area of the given size at the origin of g. Callers pass up to two
     * data sets and null for the rest.
     *
     * @return the height used, negative when only a one-line message was drawn
     */
    public abstract int render(Graphics2D g, Dimension size, ChartData a, ChartData b, ChartData c, ChartData d, ChartData e, ChartData f);

    public void setOption(ChartOption option, boolean on) {
        options.put(option, on);
    }

    public boolean getOption(ChartOption option) {
        Boolean on = options.get(option);
        return on != null ? on : option.isDefaultOn();
    }

    /** The first font of the set at its size, in the given AWT style. */
    protected Font createFont(int awtStyle, FontSet fs) {
        return fs.getAwtFont(0, Math.round(fs.getSize())).deriveFont(awtStyle);
    }

    /** Draws s with its baseline at y. */
    protected void drawText(String s, int x, int y, Graphics2D g, FontMetrics fm) {
        g.drawString(s, x, y);
    }

    /** s shortened with "…" to at most width pixels. */
    protected static String fit(String s, int width, FontMetrics fm) {
        if (fm.stringWidth(s) <= width) {
            return s;
        }
        String ellipsis = "…";
        int end = s.length();
        while (end > 0 && fm.stringWidth(s.substring(0, end) + ellipsis) > width) {
            end--;
        }
        return end == 0 ? "" : s.substring(0, end) + ellipsis;
    }
}
