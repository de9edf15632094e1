/*
 * Draws a cross tabulation of two response data sets as a grid on a Graphics2D. A CrossTab is
 * built from the row and column labels and their per-record subset lists. Column x positions and
 * row y positions are computed from font metrics. If either label list has more than seven
 * entries, or the grid is wider or taller than the target size, only an error message is drawn.
 * Otherwise the drawing runs in this order: significance fills, grid lines, bold labels, totals,
 * the grand total and then the cell values.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;

public class CrossTabRenderer extends BaseTableRenderer {

    public CrossTabRenderer(RenderContext context, FontSet fontSet) {
        super(context, fontSet);
    }

    @Override
    public int render(Graphics2D g, Dimension size, ChartData rowData, ChartData columnData, ChartData subRowData, ChartData subColumnData, ChartData extraRowData, ChartData extraColumnData) {
        Color oldColor = g.getColor();
        g.setColor(Color.BLACK);
        g.setRenderingHints(GuiUtils.getRenderingHints());
        g.setFont(createFont(Font.PLAIN, fontSet));

        List<?> rowLabels = rowData.getLabels();
        List<?> columnLabels = columnData.getLabels();

        // Both data arguments are cast to ResponseRenderData, so the other ChartData types cannot
        // be passed as row or column data here.
        CrossTab crossTab = new CrossTab(rowLabels, columnLabels, ((ResponseRenderData) rowData).getSubsetLists(), ((ResponseRenderData) columnData).getSubsetLists());

        FontMetrics fontMetrics = g.getFontMetrics();
        int lineHeight = fontMetrics.getHeight();
        // Baseline of the first text line is font height minus one. For example, a height of 14
        // gives y = 13.
        int y = lineHeight - 2 + 1;
        if (columnLabels.size() > 7) {
            String msg = "Zu viele Spalten, bitte Gruppen festlegen";
            drawText(msg, 4, y, g, fontMetrics);
            g.setColor(oldColor);
            return -(y + lineHeight);
        }

        if (rowLabels.size() > 7) {
            String msg = "Zu viele Zeilen, bitte Gruppen festlegen";
            drawText(msg, 4, y, g, fontMetrics);
            g.setColor(oldColor);
            return -(y + lineHeight);
        }

        // Every data column gets the same width: the widest column label or grand total string,
        // and at least the width of "999". The grand total is the largest number any cell can
        // show.
        int columnWidth = maxTextWidth(fontMetrics, columnData.getLabels(), "" + crossTab.getTotal());
        int labelWidth = maxTextWidth(fontMetrics, rowData.getLabels(), "" + crossTab.getTotal());
        // The x array has columnCount + 3 entries: the left edge, the start of each data column,
        // the start of the totals column and the right edge. The last entry is therefore the full
        // table width.
        int[] xPositions = computeColumnPositions(crossTab, size.width, columnData, columnWidth, labelWidth, fontMetrics);
        if (xPositions[xPositions.length - 1] > size.width) {
            String msg = "Zu viele Spalten, bitte Gruppen festlegen";
            drawText(msg, 4, y, g, fontMetrics);
            g.setColor(oldColor);
            return -(y + lineHeight);
        }

        // Each row is font height + 2 pixels tall, with a header row and a totals row added. The
        // last entry is the full table height.
        int[] yPositions = computeRowPositions(crossTab, size.height, rowData, fontMetrics);
        if (yPositions[yPositions.length - 1] > size.height) {
            String msg = "Zu viele Zeilen, bitte Gruppen festlegen";
            drawText(msg, 4, y, g, fontMetrics);
            g.setColor(oldColor);
            return -(y + lineHeight);
        }

        // draw highlight areas
        if (crossTab.isSignificanceEnabled()) {
            // Fills are painted before the grid, so the grid lines and the text stay on top of the
            // coloured cells.
            fillCells(g, crossTab, rowLabels, columnLabels, yPositions, xPositions);
        }

        drawVerticalGrid(g, xPositions, yPositions[yPositions.length - 1]);

        drawHorizontalGrid(g, yPositions, xPositions[xPositions.length - 1]);

        // The current colour is kept so the totals and cell values are drawn in the grid colour,
        // not in the label colours set just below.
        Color gridColor = g.getColor();
        g.setColor(ReportUtil.getColor(ChartOption.CROSS_COLUMNLABEL));
        drawColumnLabels(g, columnLabels, xPositions, yPositions[0], yPositions[1]);
        g.setColor(ReportUtil.getColor(ChartOption.CROSS_ROWLABEL));
        drawRowLabels(g, rowLabels, yPositions, xPositions[0], xPositions[1]);
        g.setColor(gridColor);
        // Column totals go in the band between the last two y positions. Row totals go in the band
        // between the last two x positions.
        drawColumnTotals(g, columnLabels, crossTab, xPositions, yPositions[yPositions.length - 2], yPositions[yPositions.length - 1]);
        drawRowTotals(g, rowLabels, crossTab, yPositions, xPositions[xPositions.length - 2], xPositions[xPositions.length - 1]);
        // The grand total sits in the bottom-right cell, where the totals row meets the totals
        // column.
        drawRightAlignedText(g, "" + crossTab.getTotal(), xPositions[xPositions.length - 2], xPositions[xPositions.length - 1], yPositions[yPositions.length - 2]);
        drawCellValues(g, crossTab, rowLabels, columnLabels, yPositions, xPositions);

        g.setColor(oldColor);
        return size.height;
    }

    /**
     * Colours each data cell by its significance level. Only the strongest level a cell has is
     * used, in the order highly, very, then plain significant. Cells with no level stay unfilled.
     * Data cell (row, column) spans x[column + 1] to x[column + 2] and y[row + 1] to y[row + 2],
     * because index 0 of each array is the label band.
     */
    private void fillCells(Graphics2D g, CrossTab crossTab, List<?> rowLabels, List<?> columnLabels, int[] yPositions, int[] xPositions) {

        Color oldColor = g.getColor();

        for (int row = 0; row < rowLabels.size(); row++) {
            for (int column = 0; column < columnLabels.size(); column++) {
                CellSignificance highlight = crossTab.getSignificance(rowLabels.get(row), columnLabels.get(column));
                Color fill = null;
                if (highlight.isHighlySignificant()) {
                    fill = ReportUtil.getColor(ChartOption.CROSS_HIGHLYSIG_BG);
                } else if (highlight.isVerySignificant()) {
                    fill = ReportUtil.getColor(ChartOption.CROSS_VERYSIG_BG);
                } else if (highlight.isSignificant()) {
                    fill = ReportUtil.getColor(ChartOption.CROSS_SIG_BG);
                }
                if (fill != null) {
                    g.setColor(fill);
                    g.fillRect(xPositions[column + 1], yPositions[row + 1], xPositions[column + 2] - xPositions[column + 1], yPositions[row + 2] - yPositions[row + 1]);
                }
            }
        }

        g.setColor(oldColor);

    }

    /**
     * Right-aligns s so that it ends 4 pixels before fieldEnd. The baseline is one font height
     * below y, minus 1. For example, with y = 16 and height 14, the baseline is 29.
     */
    private void drawRightAlignedText(Graphics2D g, String s, int x, int fieldEnd, int y) {
        FontMetrics fontMetrics = g.getFontMetrics();
        drawText(s, fieldEnd - fontMetrics.stringWidth(s) - 4, y + fontMetrics.getHeight() - 2 + 1, g, fontMetrics);
    }

    /**
     * The row and column counts come from crossTab, while the keys come from the label lists. The
     * two must have the same sizes, or the get calls go out of range.
     */
    private void drawCellValues(Graphics2D g, CrossTab crossTab, List<?> rowLabels, List<?> columnLabels, int[] yPositions, int[] xPositions) {
        for (int row = 0; row < crossTab.getRowCount(); row++) {
            for (int column = 0; column < crossTab.getColumnCount(); column++) {
                drawRightAlignedText(g, "" + crossTab.getCellValue(rowLabels.get(row), columnLabels.get(column)), xPositions[column + 1], xPositions[column + 2], yPositions[row + 1]);
            }
        }
    }

    private void drawColumnTotals(Graphics2D g, List<?> columnLabels, CrossTab crossTab, int[] xPositions, int yMin, int yMax) {
        for (int column = 0; column < columnLabels.size(); column++) {
            drawRightAlignedText(g, "" + crossTab.getColumnTotal(columnLabels.get(column)), xPositions[column + 1], xPositions[column + 2], yMin);
        }
    }

    private void drawRowTotals(Graphics2D g, List<?> rowLabels, CrossTab crossTab, int[] yPositions, int xMin, int xMax) {
        for (int row = 0; row < rowLabels.size(); row++) {
            drawRightAlignedText(g, "" + crossTab.getRowTotal(rowLabels.get(row)), xMin, xMax, yPositions[row + 1]);
        }
    }

    private void drawColumnLabels(Graphics2D g, List<?> columnLabels, int[] xPositions, int yMin, int yMax) {
        Font oldFont = g.getFont();
        g.setFont(createFont(Font.BOLD, fontSet));
        FontMetrics fontMetrics = g.getFontMetrics();
        for (int column = 0; column < columnLabels.size(); column++) {
            String s = columnLabels.get(column).toString();
            // Centres the label in its column. For example, for a column spanning 48 to 86 and
            // text 20 wide, x = 38 / 2 - 10 + 48 = 57.
            drawText(s, (xPositions[column + 2] - xPositions[column + 1]) / 2 - fontMetrics.stringWidth(s) / 2 + xPositions[column + 1], yMin + fontMetrics.getHeight() - 2 + 1, g, fontMetrics);
        }
        g.setFont(oldFont);
    }

    private void drawRowLabels(Graphics2D g, List<?> rowLabels, int[] yPositions, int xMin, int xMax) {
        Font oldFont = g.getFont();
        g.setFont(createFont(Font.BOLD, fontSet));
        FontMetrics fontMetrics = g.getFontMetrics();
        for (int row = 0; row < rowLabels.size(); row++) {
            String s = rowLabels.get(row).toString();
            // Right-aligned 4 pixels left of xMax, which is the end of the label column.
            drawText(s, xMax - 4 - fontMetrics.stringWidth(s), yPositions[row + 1] + fontMetrics.getHeight() - 2 + 1, g, fontMetrics);
        }
        g.setFont(oldFont);
    }

    /**
     * Draws only the inner horizontal lines, skipping the outer top and bottom edges. The lines
     * under the header and above the totals row are filled 2 pixels thick, centred on the
     * position. The other lines are 1-pixel lines.
     */
    private void drawHorizontalGrid(Graphics2D g, int[] yPositions, int xMax) {
        for (int i = 1; i < yPositions.length - 1; i++) {
            int y = yPositions[i];
            if (i == 1 || i == yPositions.length - 2) {
                g.fillRect(0, y - 1, xMax, 2);
            } else {
                g.drawLine(0, y, xMax, y);
            }
        }
    }

    /**
     * Works like the horizontal grid. The lines after the label column and before the totals
     * column are 2 pixels thick, and the outer edges are not drawn.
     */
    private void drawVerticalGrid(Graphics2D g, int[] xPositions, int yMax) {
        for (int i = 1; i < xPositions.length - 1; i++) {
            int x = xPositions[i];
            if (i == 1 || i == xPositions.length - 2) {
                g.fillRect(x - 1, 0, 2, yMax);
            } else {
                g.drawLine(x, 0, x, yMax);
            }
        }
    }

    /**
     * Each column is its text width plus 8 pixels of padding. For example, with labelWidth 40,
     * textWidth 30 and two columns, the result is [0, 48, 86, 124, 162].
     */
    private int[] computeColumnPositions(CrossTab crossTab, int width, ChartData columnData, int textWidth, int labelWidth, FontMetrics fontMetrics) {
        int[] result = new int[crossTab.getColumnCount() + 3];
        result[0] = 0;
        result[1] = labelWidth + 8;
        for (int i = 2; i < result.length; i++) {
            result[i] = labelWidth + 8 + (i - 1) * (textWidth + 8);
        }
        return result;
    }

    private int[] computeRowPositions(CrossTab crossTab, int height, ChartData rowData, FontMetrics fontMetrics) {
        int rowCount = crossTab.getRowCount();
        // Adds 2 pixels of leading to each row. For example, a font height of 14 with two rows
        // gives [0, 16, 32, 48, 64].
        int lineHeight = fontMetrics.getHeight() + 2;
        int[] result = new int[rowCount + 3];
        for (int i = 0; i < result.length; i++) {
            result[i] = i * lineHeight;
        }
        return result;
    }

    /**
     * Returns the largest string width among the labels and maxValue. The result never falls below
     * the width of "999", so narrow columns still fit three-digit counts.
     */
    private int maxTextWidth(FontMetrics fontMetrics, List<?> labels, String maxValue) {
        int w = fontMetrics.stringWidth(maxValue);
        for (Object label : labels) {
            int width = fontMetrics.stringWidth(label.toString());
            if (width > w) {
                w = width;
            }
        }
        return Math.max(w, fontMetrics.stringWidth("999"));
    }

}
