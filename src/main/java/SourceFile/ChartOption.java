package SourceFile;

/**
 * Options of the chart renderers: colours, looked up in a {@link RenderContext}, and on/off flags,
 * set per renderer with {@link BaseTableRenderer#setOption(ChartOption, boolean)}.
 */
public enum ChartOption {

    /** Colour of the bars of the first data set. */
    BAR_COLOR(true, false),
    /** Colour of the bars of the second data set (rest or second group). */
    SECOND_BAR_COLOR(true, false),
    /** Colour of the first fork: median and quartiles, or mean and standard deviation. */
    PROFILE_PRIMARY_LINE_COLOR(true, false),
    /** Colour of the second fork (comparison values, rest or second group). */
    PROFILE_SECONDARY_LINE_COLOR(true, false),
    AXIS_COLOR(true, false),
    TEXT_COLOR(true, false),
    /** Colour of the dots of the scatter plot. */
    POINT_COLOR(true, false),
    CROSS_COLUMNLABEL(true, false),
    CROSS_ROWLABEL(true, false),
    CROSS_SIG_BG(true, false),
    CROSS_VERYSIG_BG(true, false),
    CROSS_HIGHLYSIG_BG(true, false),

    /** Writes the answer labels under the bars. */
    DETAIL_VISUALIZE_ANSWERS(false, true),
    /** Draws the fork of the second data set. */
    DRAW_SECONDARY_FORK(false, true),
    /** Writes "n = …" for each data set. */
    HISTO_PRINT_N(false, true),
    /** Writes the count of each answer above its bar. */
    HISTO_PRINT_SMALL_N(false, false),
    /** Writes the number of records without an answer. */
    HISTO_PRINT_NZ(false, false),
    /** Writes the share of each answer in percent above its bar. */
    HISTO_PRINT_PERCENT_PER_ANSWER(false, false);

    private final boolean color;
    private final boolean defaultOn;

    ChartOption(boolean color, boolean defaultOn) {
        this.color = color;
        this.defaultOn = defaultOn;
    }

    /** Whether this option names a colour rather than a flag. */
    public boolean isColor() {
        return color;
    }

    /** The state of a flag before a renderer sets it. */
    public boolean isDefaultOn() {
        return defaultOn;
    }
}
