/*
 * Draws bar charts in which individual bars can be recoloured by highlight masks. Each mask is a
 * boolean array indexed by answer position. The colour at the same list index as a mask applies to
 * the bars that mask flags. drawBar passes every bar through pickColor before delegating to the
 * base renderer, and it drops the extra label. For ordinal data, computeBarValue swaps in the
 * data's own bar index as the reference position.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class HighlightedBarRenderer extends BarChartRenderer {

    /**
     * Starts as an empty list, so pickColor can loop over it before setHighlights is called.
     */
    private List<boolean[]> highlights = new ArrayList<>();
    /**
     * Null or empty turns highlighting off entirely. Entry i is the colour for highlights mask i.
     */
    private List<Color> highlightColors;

    public HighlightedBarRenderer(RenderContext context, FontSet fontSet) {
        super(context, fontSet);
    }

    @Override
    protected void drawBar(Graphics2D g, Rectangle graphArea, int barIndex, int x, double barValue, int w, int longAxisValue, int y, int h, int axisPos, String label, String extraLabel, int stackDelta, Color barColor, boolean inverted, AxisOrientation axisOrientation) {
        // The axis position is used as the answer index when looking up the highlight colour, and
        // the extra label is always passed as null.
        super.drawBar(g, graphArea, barIndex, x, barValue, w, longAxisValue, y, h, axisPos, label, null, stackDelta, pickColor(axisPos, barColor), inverted, axisOrientation);
    }

    @Override
    protected int computeBarValue(Paddings paddings, int referenceIndex, double barValue, ChartData renderData) {
        if (renderData.isOrdinal()) {
            // For ordinal data the data's own bar index is the reference position.
            referenceIndex = renderData.getBarIndex();
        }
        return super.computeBarValue(paddings, referenceIndex, barValue, renderData);
    }

    /**
     * The last mask that flags the position wins. With no match, or no colour for that mask, the
     * default is kept. Each mask must be longer than answerIndex.
     */
    private Color pickColor(int answerIndex, Color defaultValue) {
        if (highlightColors == null || highlightColors.isEmpty()) {
            return defaultValue;
        }
        // find last highlight for answerIndex
        int highlightIndex = -1;
        // Scans every mask without stopping, so a later mask overrides an earlier one. For
        // example, if masks 0 and 2 both flag the position, colour 2 is used.
        for (int i = 0; i < highlights.size(); i++) {
            if (highlights.get(i)[answerIndex]) {
                highlightIndex = i;
            }
        }
        if (highlightIndex == -1 || highlightIndex >= highlightColors.size()) {
            return defaultValue;
        }
        return highlightColors.get(highlightIndex);
    }

    /**
     * A null argument does not remove the masks. It clears every flag in the current arrays in
     * place and keeps the list. Any other list replaces the reference without copying it.
     */
    public void setHighlights(List<boolean[]> highlights) {
        if (highlights == null) {
            if (this.highlights != null) {
                for (boolean[] highlight : this.highlights) {
                    for (int i = 0; i < highlight.length; i++) {
                        highlight[i] = false;
                    }
                }
            }
            return;
        }

        this.highlights = highlights;
    }

    public void setHighlightColors(List<Color> colors) {
        this.highlightColors = colors;
    }
}
