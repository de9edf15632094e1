package SourceFile;

/**
 * Small text helpers.
 */
public final class StringUtil {
	private StringUtil() {
	}

	/** The label followed by its unit, e.g. "12 kg". */
	public static String appendUnit(String label, String unit) {
		if (unit == null || unit.isEmpty()) {
			return label;
		}
		return label + " " + unit;
	}
}
