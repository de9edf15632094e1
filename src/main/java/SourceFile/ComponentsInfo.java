/*
 * Lists the third-party components bundled with the program as a fixed table, which getComponents
 * hands out.
 */
package SourceFile;

import java.util.List;

/**
 * The third-party components shipped with the program (the libraries of the build and the font),
 * each as {name, version, licence}.
 */
public final class ComponentsInfo {
	/**
	 * Each entry holds three strings in the order name, version, licence. The list is built once,
	 * and List.of makes it reject add and remove.
	 */
	private static final List<String[]> COMPONENTS = List.of(
			new String[] { "MigLayout", "11.4.2", "BSD" },
			new String[] { "OpenPDF", "1.3.43", "LGPL 2.1 / MPL 2.0" },
			new String[] { "docx4j", "8.3.9", "Apache License 2.0" },
			new String[] { "Apache Commons Lang", "3.17.0", "Apache License 2.0" },
			new String[] { "Apache Commons Text", "1.12.0", "Apache License 2.0" },
			new String[] { "Apache Commons Math", "3.6.1", "Apache License 2.0" },
			new String[] { "StreamEx", "0.8.4", "Apache License 2.0" },
			new String[] { "SnuggleTeX", "1.3.0", "BSD (3 Klauseln)" },
			new String[] { "JEuclid", "3.1.14", "Apache License 2.0" },
			new String[] { "openjson", "1.0.13", "Apache License 2.0" },
			new String[] { "JetBrains Annotations", "26.0.2", "Apache License 2.0" },
			new String[] { "DejaVu Sans", "2.37", "Bitstream Vera / DejaVu (frei)" });

	private ComponentsInfo() {
	}

	/**
	 * Returns the same list on every call rather than a copy.
	 */
	public static List<String[]> getComponents() {
		return COMPONENTS;
	}
}
