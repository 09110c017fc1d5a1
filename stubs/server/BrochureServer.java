/*
 * Stand-in for the company's e-brochure server, which can't be had here. It is not the real server:
 * sign-in checks a plain users file, and the brochure files come from a local folder.
 *
 *   GET <url_main>exl?u=<user>&p=<Base64 of the password>&t=1
 *       answers six lines; the sixth is the user's division from the users file, or "xx".
 *   GET <url_main>list/<name>, pdf/<name>, thumbs/<name>
 *       answers the file <name> of the folder with its Last-Modified time, or 404.
 *
 * Run by hand: java stubs/server/BrochureServer.java FOLDER [USERS_FILE] [PORT]
 * (defaults: stubs/users.txt, 8089, the port that url_main names).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

public class BrochureServer {
	private final HttpServer http;
	private final Path folder;
	private final Path usersFile;

	public BrochureServer(int port, Path folder, Path usersFile) throws IOException {
		this.folder = folder;
		this.usersFile = usersFile;
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/exl", this::signIn);
		for (String prefix : new String[] {"/list/", "/pdf/", "/thumbs/"}) {
			http.createContext(prefix, exchange -> serveFile(exchange, prefix));
		}
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** Users file lines: user:password:division. */
	private void signIn(HttpExchange exchange) throws IOException {
		String user = "", pass = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String value = pair.substring(eq + 1);
			if (pair.startsWith("u=")) user = URLDecoder.decode(value, StandardCharsets.UTF_8);
			if (pair.startsWith("p=")) {
				try {
					pass = new String(Base64.getDecoder().decode(URLDecoder.decode(value, StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					pass = null;
				}
			}
		}
		String result = "xx";
		for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
			String[] f = line.split(":", 3);
			if (f.length == 3 && f[0].equals(user) && f[1].equals(pass)) result = f[2];
		}
		send(exchange, 200, ("<html>\n<head><title>exl</title></head>\n<body>\n<pre>\nresult:\n" + result
				+ "\n</pre>\n</body>\n</html>\n").getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange exchange, String prefix) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(prefix.length());
		Path file = folder.resolve(name).normalize();
		if (name.contains("/") || !file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
			send(exchange, 404, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
				.format(Files.getLastModifiedTime(file).toInstant().atZone(ZoneOffset.UTC)));
		send(exchange, 200, Files.readAllBytes(file));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path users = Paths.get(args.length > 1 ? args[1] : "stubs/users.txt");
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8089;
		new BrochureServer(port, Paths.get(args[0]).toAbsolutePath(), users);
		System.out.println("Brochure server stand-in on http://localhost:" + port + "/");
	}
}
