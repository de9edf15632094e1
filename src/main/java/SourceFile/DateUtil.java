package SourceFile;

import de.talvano.common.Stuff;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the formats of the questions, written with German letters: T (Tag) for the day,
 * M for the month and J (Jahr) for the year, e.g. "TT.MM.JJJJ".
 */
public final class DateUtil {
	private DateUtil() {
	}

	/** The SimpleDateFormat pattern of a German pattern: "TT.MM.JJJJ" gives "dd.MM.yyyy". */
	private static SimpleDateFormat toFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern.replace('T', 'd').replace('J', 'y'), Locale.GERMAN);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	public static String format(String pattern, Date date) {
		return toFormat(pattern).format(date);
	}

	/**
	 * The input, read with the pattern, in the form of Stuff.formatDate; fields the pattern lacks
	 * (e.g. the day in "MM/JJJJ") come from the minimum date. Null when the input does not fit.
	 */
	public static String normalize(String input, String pattern, String minDateFormatted) {
		if (input == null || pattern == null) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Date parsed = toFormat(pattern).parse(input.trim(), position);
		if (parsed == null || position.getIndex() != input.trim().length()) {
			return null;
		}
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.GERMAN);
		Date min = Stuff.parseDate(minDateFormatted);
		result.setTime(min != null ? min : new Date(0));
		Calendar read = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.GERMAN);
		read.setTime(parsed);
		if (pattern.indexOf('J') >= 0) {
			result.set(Calendar.YEAR, read.get(Calendar.YEAR));
		}
		if (pattern.indexOf('M') >= 0) {
			result.set(Calendar.MONTH, read.get(Calendar.MONTH));
		}
		if (pattern.indexOf('T') >= 0) {
			result.set(Calendar.DAY_OF_MONTH, read.get(Calendar.DAY_OF_MONTH));
		} else {
			// A month without its day must not run over into the next month.
			result.set(Calendar.DAY_OF_MONTH, Math.min(result.get(Calendar.DAY_OF_MONTH),
					result.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return Stuff.formatDate(result.getTime());
	}
}
