package de.talvano.common;

/**
 * Names the preference key under which the path of a downloaded update file is kept.
 */
public final class UpdateFile {
	private UpdateFile() {
	}

	/**
	 * The key for an update loaded by the automatic check, or for one loaded on request (manual).
	 */
	public static String getPreferenceKey(boolean manual) {
		return manual ? "update.file.manual" : "update.file";
	}
}
