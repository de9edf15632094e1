/*
 * Renders a table at a higher internal resolution. It shrinks the graphics by the scale factor and
 * renders into a target enlarged by the same factor, so the output fills width by height.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;

public class ScaledRenderer {

    private BaseTableRenderer renderer;
    private StatsRenderData data;
    private int scale = 1;

    public ScaledRenderer(BaseTableRenderer tableRenderer, StatsRenderData data) {
        this.renderer = tableRenderer;
        this.data = data;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void draw(Graphics2D g, int width, int height) {
        // For example, with scale 2 and a 400x300 area, the renderer lays out 800x600 at half
        // size. The scale change stays on g after the call.
        g.scale(1. / scale, 1. / scale);
        // The stats data is passed as row data and its subset view as column data. The view is
        // null when no second subset is applied.
        renderer.render(g, new Dimension(width * scale, height * scale), data, data.getSubsetView(), null, null, null, null);
    }

}
