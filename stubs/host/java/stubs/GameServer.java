/*
 * Stand-in for the game's server (and, plainly, Twitter's OAuth and status API), which is not
 * rebuilt here. Written from the calls the game makes, on the JDK's HTTP server; it keeps its
 * accounts in memory and computes each answer from the request and that state.
 * Usage: bash stubs/server.sh PORT DIR ACCOUNT:PASSWORD[:STATUS] ...  (STATUS: ok, disabled, closed)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	public static class Account {
		final String name, password, status, code;
		byte[] map;
		int thumbs;

		Account(String name, String password, String status, String code) {
			this.name = name;
			this.password = password;
			this.status = status;
			this.code = code;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The status texts posted to the Twitter stand-in, oldest first. */
	public final List<String> statuses = new ArrayList<String>();
	private final File dir;
	private final HttpServer server;
	private int nextId = 1;

	/** Starts on port (0 picks a free one); each account is ACCOUNT:PASSWORD[:STATUS]. */
	public GameServer(int port, File dir, String... accountSpecs) throws IOException {
		this.dir = dir;
		for (String spec : accountSpecs) {
			String[] part = spec.split(":");
			accounts.put(part[0], new Account(part[0], part[1], part.length > 2 ? part[2] : "ok",
					"F" + (1000 + accounts.size() + 1)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private Account byCode(String code) {
		for (Account account : accounts.values()) {
			if (account.code.equals(code)) {
				return account;
			}
		}
		return null;
	}

	private static Map<String, String> query(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String method = query.containsKey("method") ? query.get("method") : "";
		String code = query.get("value");
		int status = 200;
		byte[] answer;
		synchronized (this) {
			if (method.equals("game2MemberLogin")) {
				answer = login(exchange.getRequestHeaders().getFirst("Content-Type"), body).getBytes();
			} else if (method.equals("game2FriendList")) {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<friends>\n");
				Account asking = byCode(code);
				for (Account account : accounts.values()) {
					if (asking != null && account != asking) {
						xml.append("<friend nickName=\"").append(account.name).append("\" status=\"").append(account.status)
								.append("\" promoCode=\"").append(account.code).append("\"/>\n");
					}
				}
				answer = xml.append("</friends>\n").toString().getBytes(StandardCharsets.UTF_8);
			} else if (method.equals("game2FriendTbl")) {
				answer = ("http://" + exchange.getRequestHeaders().getFirst("Host") + "/maps/" + code).getBytes();
			} else if (path.startsWith("/maps/")) {
				Account account = byCode(path.substring(6));
				answer = account == null ? null : account.map;
			} else if (method.equals("game2ThumbUpload")) {
				Account account = byCode(code);
				if (account == null) {
					answer = "2".getBytes();
				} else if (account.status.equals("closed")) {
					answer = "5".getBytes();
				} else {
					account.thumbs++;
					answer = "1".getBytes();
				}
			} else if (method.equals("msgProvider")) {
				answer = read(new File(dir, "directions.xml"));
			} else if (path.startsWith("/files/")) {
				answer = read(new File(dir, path.substring(7)));
			} else if (path.equals("/oauth/request_token") || path.equals("/oauth/access_token")) {
				// No consumer key or OAuth signature is checked here, unlike Twitter, which
				// refuses requests whose signature does not verify.
				answer = ("oauth_token=" + nextId + "-token" + nextId + "&oauth_token_secret=secret" + nextId++
						+ "&oauth_callback_confirmed=true").getBytes();
			} else if (path.equals("/1.1/statuses/update.json")) {
				String text = query(new String(body, StandardCharsets.UTF_8)).get("status");
				statuses.add(text);
				System.out.println("status: " + text);
				// The answer holds only id, text and a fixed created_at, unlike Twitter, which
				// stamps the actual posting time and returns the full status object. Overlong
				// status texts are accepted here, unlike Twitter, which refuses them.
				answer = ("{\"id\":" + nextId++ + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
						+ "\",\"created_at\":\"Wed Dec 16 12:00:00 +0000 2026\"}").getBytes(StandardCharsets.UTF_8);
			} else {
				answer = null;
			}
		}
		if (answer == null) {
			status = 404;
			answer = "not found".getBytes();
		}
		System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status
				+ " " + (answer.length < 80 ? new String(answer, StandardCharsets.UTF_8) : answer.length + " bytes"));
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** The login's multipart form: tblFile, account, password, currentThumbNum, xp and deviceId. */
	private String login(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		Map<String, String> fields = new HashMap<String, String>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
			int nameAt = part.indexOf("name=\"");
			int bodyAt = part.indexOf("\r\n\r\n");
			if (nameAt >= 0 && bodyAt >= 0) {
				String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
				fields.put(name, part.substring(bodyAt + 4, part.length() - 2));
			}
		}
		Account account = accounts.get(utf8(fields.get("account")));
		if (account == null) {
			return "2";
		} else if (!account.password.equals(utf8(fields.get("password")))) {
			return "0";
		} else if (account.status.equals("disabled")) {
			return "3";
		} else if (account.status.equals("closed")) {
			return "4";
		}
		account.map = fields.get("tblFile").getBytes(StandardCharsets.ISO_8859_1);
		String deviceId = fields.get("deviceId").isEmpty() ? "D" + nextId++ : fields.get("deviceId");
		return "1," + account.code + "," + deviceId;
	}

	/** A form field's bytes, read above as ISO-8859-1, taken as the UTF-8 the game sends. */
	private static String utf8(String field) {
		return new String(field.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		String[] accountSpecs = new String[args.length - 2];
		System.arraycopy(args, 2, accountSpecs, 0, accountSpecs.length);
		GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]), accountSpecs);
		System.out.println("game server on http://127.0.0.1:" + server.port());
	}
}
