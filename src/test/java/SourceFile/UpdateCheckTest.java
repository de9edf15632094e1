/*
 * Runs UpdateServiceCheck and UpdateDownloader against an UpdateServer started on a free local
 * port. The server gets the version to offer, the change lines, a small jar built in a temporary
 * directory and a key. The checks cover an equal version, a newer version with its download, a
 * mismatching key, an unknown download and a port with no server. The server is stopped after each
 * test.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.UpdateFile;
import de.talvano.common.actions.ActionRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import updateserver.UpdateServer;

/**
 * The update check and download against the stand-in update service on a free local port.
 */
class UpdateCheckTest {
	/**
	 * The change lines are served as they are, HTML tag included, and must come back unchanged
	 * from getMessageLines.
	 */
	private static final List<String> CHANGES = List.of("<b>Neu</b>", "Export als Word-Datei");

	@TempDir
	Path dir;
	private Path update;
	private UpdateServer server;

	@BeforeEach
	void setUp() throws Exception {
		AppConfig.loadProperties("destille");
		// The jar is a zip with one entry; its file name reappears in the expected download URL,
		// and its bytes must match the stored download.
		update = dir.resolve("destille-99.0.jar");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(update))) {
			zip.putNextEntry(new ZipEntry("info.txt"));
			zip.write("neue Version".getBytes("UTF-8"));
		}
	}

	@AfterEach
	void tearDown() {
		// The server is null when a test never called serve, as in the no-server test.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in serving the given version and returns the check's base URL. */
	private String serve(String version, String key) throws Exception {
		server = new UpdateServer(version, CHANGES, update.toString(), key);
		// Port 0 lets the server pick a free port, and start returns it for the URL.
		return "http://127.0.0.1:" + server.start(0) + "/updates/";
	}

	private UpdateServiceCheck check(String base) throws Exception {
		UpdateServiceCheck check = new UpdateServiceCheck(new String[] { base });
		check.execute();
		return check;
	}

	@Test
	void sameVersionIsAlreadyCurrent() throws Exception {
		// The server offers the running build's own version, so the check finds no update and no
		// error.
		UpdateServiceCheck check = check(serve(BuildInfo.getVersion(), UpdateServer.PROGRAM_KEY));
		assertTrue(check.hasNoUpdate());
		assertNull(check.getErrorMessage());
	}

	@Test
	void newerVersionIsDownloadedAndStored() throws Exception {
		String base = serve("99.0", UpdateServer.PROGRAM_KEY);
		UpdateServiceCheck check = check(base);
		assertFalse(check.hasNoUpdate());
		assertNull(check.getErrorMessage());
		assertEquals(CHANGES, check.getMessageLines());
		// The download URL is the base plus download?version=…&file=… naming the served jar.
		assertEquals(base + "download?version=99.0&file=destille-99.0.jar", check.getDownloadUrl());

		// execute runs the download to its end here; the stored file is found through the update
		// preference key. It is then deleted and the key set to null, so a stored update is not
		// left behind.
		new UpdateDownloader(check.getDownloadUrl()).execute();
		File stored = AppConfig.getStoredFile(UpdateFile.getPreferenceKey(false), false);
		assertNotNull(stored);
		assertArrayEquals(Files.readAllBytes(update), Files.readAllBytes(stored.toPath()));
		stored.delete();
		AppConfig.setUserPreference(UpdateFile.getPreferenceKey(false), null);
	}

	@Test
	void wrongHashAndErrorAnswersReachTheErrorMessage() throws Exception {
		// A key other than UpdateServer.PROGRAM_KEY makes the server reject the request's hash;
		// this counts as an error answer, not as a network error.
		String base = serve("99.0", "anderer Schlüssel");
		UpdateServiceCheck check = check(base);
		assertFalse(check.hasNetworkError());
		assertEquals("Ungültige Prüfsumme der Anfrage", check.getErrorMessage());

		UpdateDownloader download = new UpdateDownloader(base + "download?version=98.0&file=alt.jar");
		CompletableFuture<String> failed = new CompletableFuture<>();
		// Either listener completes the future, and only the first completion counts, so a
		// successful download yields "fertig" and fails the equality rather than leaving the wait
		// to time out.
		download.setErrorListener((message, e) -> failed.complete(message));
		download.setFinishListener(() -> failed.complete("fertig"));
		ActionRunner.execute(download);
		assertEquals("Fehler beim Update: Unbekannte Version oder Datei: 98.0 alt.jar", failed.get(20, TimeUnit.SECONDS));
	}

	@Test
	void noServerIsANetworkError() throws Exception {
		int port;
		// The socket is closed again when the try ends, so the port is known to have been free but
		// no server is started on it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		UpdateServiceCheck check = check("http://127.0.0.1:" + port + "/updates/");
		assertTrue(check.hasNetworkError());
		assertTrue(check.getErrorMessage().startsWith("Der Aktualisierungsdienst ist nicht erreichbar: "),
				check.getErrorMessage());
	}
}
