package SourceFile;

import java.util.logging.Logger;

/**
 * Start-up work for the special start option (DestilleMain); there is nothing to prepare.
 */
public final class AppInit {
	private static final Logger LOG = Logger.getLogger(AppInit.class.getName());

	private AppInit() {
	}

	public static void initialize() {
		LOG.fine("nothing to initialize");
	}
}
