package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's update service, which cannot be had here. It answers the two requests
 * of the program's update check (UpdateServiceCheck) and download (UpdateDownloader) under
 * {@code http://127.0.0.1:<port>/updates/}:
 * <ul>
 * <li>{@code check?product=…&version=…&installation=…&incarnation=…&time=…&hash=…}: the hash must be
 * the lowercase hex HMAC-MD5 over {@code version#product#installation#incarnation#time} with the
 * program's key (empty), else the answer is {@code error …}. A version not older than the served one
 * gets an empty body; an older one gets the change lines and a last line
 * {@code version=<v>&file=<name>}.</li>
 * <li>{@code download?version=<v>&file=<name>}: the served file with Content-Length, or
 * {@code error …} for any other version or name.</li>
 * </ul>
 * An http(s) address in place of the update file offers a manual download only: the last line is then
 * {@code MANUAL_DOWNLOAD:<address>?version=<v>}.
 * Start (Java 17 single-file launch):
 * {@code java stubs/update-server/updateserver/UpdateServer.java <port> <version> <changelogFile> <updateFile> [key]}
 * Port 0 takes a free port; the port in use is printed. The key is only for trying a wrong hash.
 */
public final class UpdateServer {
	/** The key the program computes its check hash with (UpdateServiceCheck). */
	public static final String PROGRAM_KEY = "";

	private final String version;
	private final List<String> changeLines;
	private final Path updateFile;
	private final String manualUrl;
	private final String key;
	private HttpServer server;

	/** updateFile: the file to serve, or an http(s) address for a manual download. */
	public UpdateServer(String version, List<String> changeLines, String updateFile, String key) {
		this.version = version;
		this.changeLines = changeLines;
		this.manualUrl = updateFile.matches("https?:.*") ? updateFile : null;
		this.updateFile = manualUrl == null ? Paths.get(updateFile) : null;
		this.key = key;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 4) {
			System.err.println("Aufruf: java stubs/update-server/updateserver/UpdateServer.java "
					+ "<port> <version> <changelogFile> <updateFile> [key]");
			System.exit(2);
		}
		UpdateServer s = new UpdateServer(args[1], Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8),
				args[3], args.length > 4 ? args[4] : PROGRAM_KEY);
		int port = s.start(Integer.parseInt(args[0]));
		System.out.println("Update-Dienst (Ersatz) läuft: http://127.0.0.1:" + port + "/updates/  Version "
				+ args[1] + ", Datei " + args[3]);
	}

	/** Starts serving on 127.0.0.1 and returns the port (a free one for 0). */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/updates/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.equals("/updates/check")) {
				answerCheck(ex, q);
			} else if (path.equals("/updates/download")) {
				answerDownload(ex, q);
			} else {
				send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void answerCheck(HttpExchange ex, Map<String, String> q) throws IOException {
		String[] fields = { q.get("version"), q.get("product"), q.get("installation"), q.get("incarnation"),
				q.get("time") };
		for (String f : fields) {
			if (f == null || q.get("hash") == null) {
				sendText(ex, "error Unvollständige Anfrage");
				return;
			}
		}
		if (!hmacMd5Hex(key, String.join("#", fields)).equals(q.get("hash"))) {
			sendText(ex, "error Ungültige Prüfsumme der Anfrage");
			return;
		}
		if (compareVersions(q.get("version"), version) >= 0) {
			sendText(ex, "");
			return;
		}
		StringBuilder body = new StringBuilder();
		for (String line : changeLines) {
			body.append(line).append('\n');
		}
		String v = URLEncoder.encode(version, StandardCharsets.UTF_8);
		if (manualUrl != null) {
			body.append("MANUAL_DOWNLOAD:").append(manualUrl).append(manualUrl.contains("?") ? '&' : '?')
					.append("version=").append(v).append('\n');
		} else {
			body.append("version=").append(v).append("&file=")
					.append(URLEncoder.encode(updateFile.getFileName().toString(), StandardCharsets.UTF_8)).append('\n');
		}
		sendText(ex, body.toString());
	}

	private void answerDownload(HttpExchange ex, Map<String, String> q) throws IOException {
		if (updateFile == null || !version.equals(q.get("version")) || !updateFile.getFileName().toString().equals(q.get("file"))) {
			sendText(ex, "error Unbekannte Version oder Datei: " + q.get("version") + " " + q.get("file"));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		send(ex, 200, Files.readAllBytes(updateFile));
	}

	private static void sendText(HttpExchange ex, String text) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(ex, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the body with its Content-Length (an empty body as length 0). */
	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** Dot-separated versions, numeric parts compared as numbers: "1.10" is newer than "1.9". */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String r = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && r.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(r))
					: p.compareTo(r);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** HMAC-MD5 (RFC 2104) as lowercase hex; written out because javax.crypto refuses an empty key. */
	static String hmacMd5Hex(String key, String message) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] k = key.getBytes(StandardCharsets.UTF_8);
			if (k.length > 64) {
				k = md5.digest(k);
			}
			byte[] ipad = new byte[64];
			byte[] opad = new byte[64];
			for (int i = 0; i < 64; i++) {
				byte b = i < k.length ? k[i] : 0;
				ipad[i] = (byte) (b ^ 0x36);
				opad[i] = (byte) (b ^ 0x5c);
			}
			md5.update(ipad);
			byte[] inner = md5.digest(message.getBytes(StandardCharsets.UTF_8));
			md5.update(opad);
			byte[] outer = md5.digest(inner);
			StringBuilder hex = new StringBuilder();
			for (byte b : outer) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
