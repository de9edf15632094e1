package SourceFile;

/**
 * Cleans LaTeX taken from the style-tagged text before SnuggleTeX parses it.
 */
public final class LatexSanitizer {

	private LatexSanitizer() {
	}

	/**
	 * Removes the zero-width no-break spaces that PdfTextUtil puts between a backslash and an "n"
	 * (so "\neq" or "\nu" are commands again), drops soft hyphens and turns the narrow and the
	 * plain no-break space into ordinary spaces.
	 */
	public static String sanitize(String latex) {
		if (latex == null) {
			return "";
		}

		return latex.replace("\uFEFF", "").replace("\u00AD", "").replace('\u202F', ' ').replace('\u00A0', ' ');
	}
}
