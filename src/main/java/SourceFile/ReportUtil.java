package SourceFile;

import java.awt.Color;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * Helpers of the charts: default colours of the chart options and dates of questions.
 */
public final class ReportUtil {

    private static final DateTimeFormatter GERMAN_DATE = DateTimeFormatter.ofPattern("d.M.uuuu");

    private ReportUtil() {
    }

    /** The default colour of a colour option, as the theme gives it. */
    public static Color getColor(ChartOption option) {
        String key = Theme.keyFor(option);
        if (key == null) {
            throw new IllegalArgumentException(option + " is no colour");
        }
        return Theme.getColor(key);
    }

    /**
     * Reads a date written as yyyy-MM-dd (optionally followed by a time) or as dd.MM.yyyy; null for
     * a blank or unreadable text.
     */
    public static LocalDate parseDate(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String s = text.trim();
        try {
            if (s.length() >= 10 && s.charAt(4) == '-') {
                return LocalDate.parse(s.substring(0, 10));
            }
            return LocalDate.parse(s, GERMAN_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
