/*
 * Draws a scatter chart of two answer sets into a given size and reports the height it used.
 * render saves the colour, font and antialiasing hint, pairs the i-th entries of the two data sets
 * through countPairs and positionOf, then lays out a plot rectangle, draws the axes, the x labels
 * and, when rows are tall enough, the y labels, and finally draws one dot per distinct pair. The
 * dot's radius grows with the square root of the pair's count, so the dot's area is proportional
 * to the count. The saved colour and font are restored in a finally block, and the antialiasing
 * hint is restored only when it had a previous value.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scatter plot of two questions answered by the same records: the selected question (b) along the
 * x axis, this question (a) along the y axis with its first answer at the bottom. Each pair of
 * answers that occurs is one dot whose area grows with the number of its records.
 */
public class DefaultTableRenderer extends BaseTableRenderer {

    public DefaultTableRenderer(RenderContext context, FontSet fontSet) {
        super(context, fontSet);
    }

    @Override
    public int render(Graphics2D g, Dimension size, ChartData a, ChartData b, ChartData c, ChartData d, ChartData e, ChartData f) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        Object oldAntialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(createFont(Font.PLAIN, fontSet));
        FontMetrics fm = g.getFontMetrics();
        try {
            Map<Point, Integer> pairs = countPairs(a, b);
            if (pairs.isEmpty()) {
                g.setColor(context.getColor(ChartOption.TEXT_COLOR));
                drawText("Keine gemeinsamen Antworten", 4, fm.getAscent(), g, fm);
                // When there are no pairs, only a message is drawn, and the negated line height is
                // returned instead of size.height.
                return -fm.getHeight();
            }
            List<?> xLabels = b.getLabels();
            List<?> yLabels = a.getLabels();
            // The minimum of 1 keeps the cell sizes finite when a label list is empty.
            int nx = Math.max(1, xLabels.size());
            int ny = Math.max(1, yLabels.size());

            int labelWidth = 0;
            for (Object label : yLabels) {
                labelWidth = Math.max(labelWidth, fm.stringWidth(a.formatLabel(String.valueOf(label))));
            }
            // The y label column is capped at two fifths of the width: with a width of 500, labels
            // get at most 200 pixels.
            labelWidth = Math.min(labelWidth, size.width * 2 / 5);
            Rectangle plot = new Paddings(4, labelWidth + 6, fm.getHeight() + 4, 4).inside(size);
            double cellWidth = plot.width / (double) nx;
            double cellHeight = plot.height / (double) ny;

            // axes and labels
            g.setColor(context.getColor(ChartOption.AXIS_COLOR));
            g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
            g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
            g.setColor(context.getColor(ChartOption.TEXT_COLOR));
            for (int i = 0; i < xLabels.size(); i++) {
                String s = fit(b.formatLabel(String.valueOf(xLabels.get(i))), (int) cellWidth - 2, fm);
                int centre = plot.x + (int) Math.round((i + 0.5) * cellWidth);
                drawText(s, centre - fm.stringWidth(s) / 2, plot.y + plot.height + 2 + fm.getAscent(), g, fm);
            }
            // Y labels are drawn only when a row is at least 80% of a text line tall; with a
            // 15-pixel line, rows under 12 pixels get no labels, so that labels do not overlap.
            if (cellHeight >= fm.getHeight() * 0.8) {
                for (int i = 0; i < yLabels.size(); i++) {
                    String s = fit(a.formatLabel(String.valueOf(yLabels.get(i))), labelWidth, fm);
                    int centre = rowCentre(plot, cellHeight, i);
                    // The text is right-aligned 4 pixels left of the axis, and its baseline sits
                    // half the ascent below the row centre, so the text is roughly centred
                    // vertically.
                    drawText(s, plot.x - 4 - fm.stringWidth(s), centre + fm.getAscent() / 2 - 1, g, fm);
                }
            }

            // dots
            int max = 0;
            for (int count : pairs.values()) {
                max = Math.max(max, count);
            }
            // The largest dot fills 40% of the smaller cell side, and never less than 2 pixels;
            // for 50 by 30 pixel cells that is 12.
            double maxRadius = Math.max(2, Math.min(cellWidth, cellHeight) * 0.4);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(context.getColor(ChartOption.POINT_COLOR));
            for (Map.Entry<Point, Integer> pair : pairs.entrySet()) {
                // Scaling by the square root keeps the dot's area proportional to the count: with
                // maxRadius 12 and a count of 1 out of a maximum of 4, the radius is 12 times 0.5,
                // which is 6. The floor of 1.5 keeps single records visible.
                double radius = Math.max(1.5, maxRadius * Math.sqrt(pair.getValue() / (double) max));
                int cx = plot.x + (int) Math.round((pair.getKey().x + 0.5) * cellWidth);
                int cy = rowCentre(plot, cellHeight, pair.getKey().y);
                int r = (int) Math.round(radius);
                // A diameter of 2r+1 puts the centre pixel exactly on (cx, cy).
                g.fillOval(cx - r, cy - r, 2 * r + 1, 2 * r + 1);
            }
            // The full given height is reported as used.
            return size.height;
        } finally {
            g.setColor(oldColor);
            g.setFont(oldFont);
            // Without a previous value there is nothing to restore, so the hint set for the dots
            // stays in place.
            if (oldAntialiasing != null) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
            }
        }
    }

    /** Centre of the row of an answer of the y question; the first answer is at the bottom. */
    private static int rowCentre(Rectangle plot, double cellHeight, int position) {
        // Rows count up from the bottom: with plot.y 10, height 100 and cellHeight 25, position 0
        // gives 110 minus 13, which is 97, and position 3 gives 110 minus 88, which is 22.
        return plot.y + plot.height - (int) Math.round((position + 0.5) * cellHeight);
    }

    /** Records per pair of answer positions (x of b, y of a), over the records both answered. */
    private static Map<Point, Integer> countPairs(ChartData a, ChartData b) {
        // LinkedHashMap keeps the order in which pairs first occur, and the dots are painted in
        // that order, so later dots overlap earlier ones.
        Map<Point, Integer> pairs = new LinkedHashMap<>();
        if (a == null || b == null) {
            return pairs;
        }
        List<Integer> ys = a.getCounts();
        List<Integer> xs = b.getCounts();
        // Entries at the same index of the two lists are paired, and the shorter list ends the
        // loop.
        for (int i = 0; i < ys.size() && i < xs.size(); i++) {
            int x = positionOf(b, xs.get(i));
            int y = positionOf(a, ys.get(i));
            if (x >= 0 && y >= 0) {
                // A repeated pair adds to its count: two records that both have x=1 and y=2 give a
                // count of 2 for Point(1, 2).
                pairs.merge(new Point(x, y), 1, Integer::sum);
            }
        }
        return pairs;
    }

    /** Position of a record's answer among the answers (or groups) of the data; -1 for none. */
    private static int positionOf(ChartData data, Integer answer) {
        // Only values from 0 to getSize()-1 are kept; null, negative or too-large values give -1,
        // and countPairs then drops that record.
        if (answer == null || answer < 0 || answer >= data.getSize()) {
            return -1;
        }
        return answer;
    }
}
