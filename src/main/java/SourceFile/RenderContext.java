package SourceFile;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Colour scheme of one renderer. Colours not set here come from {@link ReportUtil#getColor}.
 */
public class RenderContext {

    private final Map<ChartOption, Color> colors = new EnumMap<>(ChartOption.class);

    public Color getColor(ChartOption option) {
        Color color = colors.get(option);
        return color != null ? color : ReportUtil.getColor(option);
    }

    public void setColor(ChartOption option, Color color) {
        if (!option.isColor()) {
            throw new IllegalArgumentException(option + " is no colour");
        }
        colors.put(option, color);
    }
}
