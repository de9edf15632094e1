package SourceFile;

import java.awt.Color;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's colours: one fixed colour per key, and the colour schemes of the chart renderers
 * built from them. Median and quartiles are blue, the comparison group orange, the rest grey.
 */
public final class Theme {

    private static final Map<String, Color> COLORS;

    static {
        Map<String, Color> c = new LinkedHashMap<>();
        // forks drawn over the bars, as the help texts name them
        c.put("histogram.first.fork", new Color(0x1F5FBF));
        c.put("histogram.second.fork", new Color(0xF07D00));
        c.put("histogram.rest.fork", new Color(0x808080));
        // bars of the groups while they are being chosen
        c.put("histogram.first.subset", new Color(0x5B8FD6));
        c.put("histogram.second.subset", new Color(0xF5A54A));
        // bars of the charts
        c.put("histogram.bar", new Color(0xB4BCC6));
        c.put("histogram.first.bar", new Color(0x9DBDE8));
        c.put("histogram.second.bar", new Color(0xF8C58C));
        c.put("histogram.rest.bar", new Color(0xC8C8C8));
        c.put("histogram.axis", new Color(0x666666));
        c.put("histogram.text", new Color(0x333333));
        c.put("scatter.point", new Color(0x1F5FBF));
        c.put("cross.columnlabel", new Color(0x1F3F7F));
        c.put("cross.rowlabel", new Color(0x1F3F7F));
        c.put("cross.sig.bg", new Color(0xFFF2B3));
        c.put("cross.verysig.bg", new Color(0xFFD98C));
        c.put("cross.highlysig.bg", new Color(0xFFB870));
        // panels
        c.put("question.bg", new Color(0xF4F7FB));
        c.put("question.border", new Color(0xB8C4D4));
        c.put("status.bg", new Color(0xE9EEF4));
        c.put("status.screencaption.fg", new Color(0x1F3F7F));
        c.put("key.bg", new Color(0xFFFFFF));
        c.put("key.border", new Color(0xB8C4D4));
        c.put("link.text", new Color(0x1F5FBF));
        c.put("schlauberger.text.bg", new Color(0xFFF8DC));
        c.put("schlauberger.border", new Color(0xE0C870));
        c.put("h1.fg", new Color(0xFFFFFF));
        c.put("h1.bg", new Color(0x1F5FBF));
        c.put("h2.fg", new Color(0x1F3F7F));
        c.put("button.text", new Color(0x1F3F7F));
        COLORS = Collections.unmodifiableMap(c);
    }

    private Theme() {
    }

    public static Color getColor(String key) {
        Color color = COLORS.get(key);
        if (color == null) {
            throw new IllegalArgumentException("unknown colour key: " + key);
        }
        return color;
    }

    /** The colour key that gives a colour option its default, or null for a flag. */
    static String keyFor(ChartOption option) {
        switch (option) {
            case BAR_COLOR:
                return "histogram.bar";
            case SECOND_BAR_COLOR:
                return "histogram.rest.bar";
            case PROFILE_PRIMARY_LINE_COLOR:
                return "histogram.first.fork";
            case PROFILE_SECONDARY_LINE_COLOR:
                return "histogram.second.fork";
            case AXIS_COLOR:
                return "histogram.axis";
            case TEXT_COLOR:
                return "histogram.text";
            case POINT_COLOR:
                return "scatter.point";
            case CROSS_COLUMNLABEL:
                return "cross.columnlabel";
            case CROSS_ROWLABEL:
                return "cross.rowlabel";
            case CROSS_SIG_BG:
                return "cross.sig.bg";
            case CROSS_VERYSIG_BG:
                return "cross.verysig.bg";
            case CROSS_HIGHLYSIG_BG:
                return "cross.highlysig.bg";
            default:
                return null;
        }
    }

    private static RenderContext scheme(String bar, String secondBar, String firstFork, String secondFork) {
        RenderContext context = new RenderContext();
        context.setColor(ChartOption.BAR_COLOR, getColor(bar));
        context.setColor(ChartOption.SECOND_BAR_COLOR, getColor(secondBar));
        context.setColor(ChartOption.PROFILE_PRIMARY_LINE_COLOR, getColor(firstFork));
        context.setColor(ChartOption.PROFILE_SECONDARY_LINE_COLOR, getColor(secondFork));
        return context;
    }

    /** Answer counts without groups: plain bars, first fork blue, comparison fork orange. */
    public static RenderContext getPalette() {
        return scheme("histogram.bar", "histogram.bar", "histogram.first.fork", "histogram.second.fork");
    }

    /** One group against the rest: group blue, rest grey. */
    public static RenderContext getGroupPalette() {
        return scheme("histogram.first.bar", "histogram.rest.bar", "histogram.first.fork", "histogram.rest.fork");
    }

    /** Two groups side by side: first group blue, second group orange. */
    public static RenderContext getTwoGroupPalette() {
        return scheme("histogram.first.bar", "histogram.second.bar", "histogram.first.fork", "histogram.second.fork");
    }

    /** Small histograms whose bars are recoloured by the groups being chosen. */
    public static RenderContext getDefaultScheme() {
        return getPalette();
    }

    /** Small histograms of freely formed groups: every answer may belong to a group. */
    public static RenderContext getGroupsScheme() {
        return scheme("histogram.first.subset", "histogram.second.subset", "histogram.first.fork", "histogram.second.fork");
    }

    /** Preview histogram of the group editor. */
    public static RenderContext getBarScheme() {
        return getPalette();
    }

    /** Scatter plot of the correlation page: points, axis and text in their default colours. */
    public static RenderContext getCorrelationScheme() {
        return new RenderContext();
    }

    /** Cross tables: label colours and the tints of significant cells in their default colours. */
    public static RenderContext getCrossTabScheme() {
        return new RenderContext();
    }
}
