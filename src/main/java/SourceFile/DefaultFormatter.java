package SourceFile;

/**
 * Formatter which simply uses String.valueOf().
 */
class DefaultFormatter implements Formatter {

	/**
	 * Default package visible constructor
	 */
	DefaultFormatter() {}

	/**
	 * Returns <code>String.valueOf(param)</code>
	 * unless <code>param == null</code> for which case
	 * it returns an empty String.
	 *
	 * @param param object to format
	 * @return <code>String.valueOf(param)</code>
	 */
	@Override
	public String format(Object param) {
		// Null maps to an empty string instead of the "null" that String.valueOf gives.
		return param == null ? "" : String.valueOf(param);
	}
}
