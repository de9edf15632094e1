/*
 * Serves the program's build and version details as static lookups. Each getter reads one key
 * through AppConfig.getValue and falls back to a fixed default when nothing is set. The major and
 * minor parts are cut from getVersion, so they use the same fallback.
 */
package SourceFile;

/**
 * Name, version and build of the program, read from the bundled application.properties.
 */
public final class BuildInfo {
	private BuildInfo() {
	}

	/**
	 * An empty string counts as unset, so a key that is present but blank still yields the
	 * fallback.
	 */
	private static String get(String key, String fallback) {
		String value = AppConfig.getValue(key);
		return value == null || value.isEmpty() ? fallback : value;
	}

	public static String getApplicationName() {
		return get("build.appname", "destille");
	}

	public static String getName() {
		return get("build.name", "destille");
	}

	public static String getProductName() {
		return get("build.product", "Daten-Destille");
	}

	public static String getProductId() {
		return get("build.productid", "DD");
	}

	public static String getVersion() {
		return get("version.cur", "1.0");
	}

	/**
	 * split takes a regex, hence the escaped dot. "2.5.1" gives "2", and a version without a dot
	 * is returned whole.
	 */
	public static String getMajorVersion() {
		return getVersion().split("\\.")[0];
	}

	public static String getMinorVersion() {
		String[] parts = getVersion().split("\\.");
		// "2.5.1" gives "5"; "2" has only one part, so the minor version becomes "0".
		return parts.length > 1 ? parts[1] : "0";
	}

	public static String getInstallation() {
		return get("build.installation", "Standard");
	}

	public static String getIncarnation() {
		return get("build.incarnation", "1");
	}

	public static String getEdition() {
		return get("build.edition", "Standard");
	}

	public static String getChannel() {
		return get("build.channel", "release");
	}

	public static String getCompileTime() {
		return get("build.compiletime", "");
	}

	public static String getBuildTime() {
		return get("build.buildtime", "");
	}

	public static String getBuilder() {
		return get("build.builder", "");
	}

	public static String getBuildChannel() {
		return get("build.buildchannel", "release");
	}
}
