package SourceFile;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facts about the operating system and the installation.
 */
public final class Platform {
	private static final Logger LOG = Logger.getLogger(Platform.class.getName());

	private Platform() {
	}

	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	}

	public static boolean isWindows() {
		return osName().startsWith("windows");
	}

	public static boolean isMac() {
		return osName().startsWith("mac");
	}

	public static File getUserHome() {
		return new File(System.getProperty("user.home", "."));
	}

	/**
	 * The folder a file chooser starts in: the documents folder on Windows, else the user's home.
	 */
	public static File getWorkingDirectory() {
		if (isWindows()) {
			String documents = WindowsDocumentsFolder.getPersonalFolder();
			if (documents != null && new File(documents).isDirectory()) {
				return new File(documents);
			}
		}
		return getUserHome();
	}

	/**
	 * True when the folder of the running program cannot be written, so an update cannot replace
	 * it.
	 */
	public static boolean isWriteBlocked() {
		try {
			URI location = Platform.class.getProtectionDomain().getCodeSource().getLocation().toURI();
			File dir = new File(location);
			if (dir.isFile()) {
				dir = dir.getParentFile();
			}
			return dir == null || !dir.canWrite();
		} catch (Exception e) {
			LOG.log(Level.WARNING, "could not find the program folder", e);
			return true;
		}
	}

	/** The automatic update is not offered on macOS. */
	public static boolean isAutoUpdateUnsupported() {
		return isMac();
	}
}
