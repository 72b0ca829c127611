/*
 * Stand-in for the app's server (VMSC), which can't be had here: a small HTTP server on 127.0.0.1
 * that does the work of the paths the app calls and keeps what it is sent. It also serves the
 * Facebook Graph paths the app uses under /graph/ (friends and users from stubs/data/fb_friends.json,
 * pictures as stubs/data/friend.png, posts kept). Run alone: java -cp target/classes
 * selnevik.vms.stubs.VmscServer [port] (default 8087), from the project folder.
 */
package selnevik.vms.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VmscServer {

	private static final Path DATA = Paths.get("stubs", "data");

	private final HttpServer server;
	/** Known accounts by auth id, each with its "nickname" and "email". */
	private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<String, Map<String, String>>();
	private final List<String> invites = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> registeredInvites = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> facebookShares = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> graphPosts = Collections.synchronizedList(new ArrayList<String>());

	public VmscServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		VmscServer s = new VmscServer(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
		System.out.println("VMSC stand-in listening on " + s.getBaseUrl());
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void addAccount(String authId) {
		accounts.put(authId, new ConcurrentHashMap<String, String>());
	}

	public String getAccountValue(String authId, String key) {
		Map<String, String> account = accounts.get(authId);
		return account == null ? null : account.get(key);
	}

	public List<String> getInvites() {
		return new ArrayList<String>(invites);
	}

	public List<String> getRegisteredInvites() {
		return new ArrayList<String>(registeredInvites);
	}

	public List<Map<String, String>> getFacebookShares() {
		return new ArrayList<Map<String, String>>(facebookShares);
	}

	/** "title:size" of each uploaded file. */
	public List<String> getUploads() {
		return new ArrayList<String>(uploads);
	}

	/** "path?params" of each post to a Graph feed or links. */
	public List<String> getGraphPosts() {
		return new ArrayList<String>(graphPosts);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> params = parse(query);
			if (!path.equals("/UploadFile")) {
				params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/graph/")) {
				graph(ex, path.substring("/graph/".length()), params);
				return;
			}
			switch (path) {
				case "/SetUserInfo":
					setAccountValue(ex, params, "nickname", params.get("Nickname"));
					break;
				case "/SetEmailAddress":
					setAccountValue(ex, params, "email", params.get("EmailAddress"));
					break;
				case "/InviteFriends":
					keepAddresses(ex, body, invites);
					break;
				case "/RegisterInvites":
					keepAddresses(ex, body, registeredInvites);
					break;
				case "/GetCountries":
					send(ex, 200, Files.readAllBytes(DATA.resolve("countries.txt")));
					break;
				case "/ShareOnFacebook":
					facebookShares.add(params);
					send(ex, 200, "OK");
					break;
				case "/UploadFile":
					uploads.add(params.get("title") + ":" + body.length);
					send(ex, 200, "OK");
					break;
				default:
					send(ex, 404, "unknown path");
			}
		} catch (RuntimeException e) {
			send(ex, 500, String.valueOf(e));
		}
	}

	/** An empty value or an unknown account is an error. */
	private void setAccountValue(HttpExchange ex, Map<String, String> params, String key, String value) throws IOException {
		Map<String, String> account = accounts.get(String.valueOf(params.get("UserAccountId")));
		if (account == null || value == null || value.trim().isEmpty()) {
			send(ex, 400, "invalid account or value");
			return;
		}
		account.put(key, value.trim());
		send(ex, 200, "OK");
	}

	private void keepAddresses(HttpExchange ex, byte[] body, List<String> into) throws IOException {
		for (String address : new String(body, StandardCharsets.UTF_8).split(",")) {
			if (!address.trim().isEmpty()) {
				into.add(address.trim());
			}
		}
		send(ex, 200, "OK");
	}

	private void graph(HttpExchange ex, String graphPath, Map<String, String> params) throws IOException {
		// Any non-empty access_token is accepted, while the Graph API checks that the token is
		// valid.
		if (params.get("access_token") == null || params.get("access_token").isEmpty()) {
			send(ex, 401, "{\"error\":{\"message\":\"An access token is required\"}}");
			return;
		}
		String friends = new String(Files.readAllBytes(DATA.resolve("fb_friends.json")), StandardCharsets.UTF_8);
		String[] parts = graphPath.split("/");
		// For me this answers the empty object {}, unlike the Graph API, which returns the
		// signed-in user's fields such as id.
		String user = "me".equals(parts[0]) ? "{}" : findFriend(friends, parts[0]);
		if (user == null) {
			send(ex, 404, "{\"error\":{\"message\":\"Unknown user " + parts[0] + "\"}}");
		} else if (graphPath.equals("me/friends")) {
			// The whole friends file is answered at once, without the paging or field selection
			// that the Graph API applies.
			send(ex, 200, friends);
		} else if (parts.length == 1) {
			send(ex, 200, user);
		} else if (parts[1].equals("picture")) {
			// Every user gets the same picture, and the width, height and type parameters that the
			// Graph API honours are ignored here.
			send(ex, 200, Files.readAllBytes(DATA.resolve("friend.png")));
		} else if ((parts[1].equals("feed") || parts[1].equals("links")) && "POST".equals(ex.getRequestMethod())) {
			params.remove("access_token");
			graphPosts.add(graphPath + "?" + new java.util.TreeMap<String, String>(params));
			send(ex, 200, "{\"id\":\"" + parts[0] + "_" + graphPosts.size() + "\"}");
		} else {
			send(ex, 404, "{\"error\":{\"message\":\"Unknown path " + graphPath + "\"}}");
		}
	}

	private static String findFriend(String friends, String id) {
		Matcher m = Pattern.compile("\\{[^{}]*\"id\"\\s*:\\s*\"" + Pattern.quote(id) + "\"[^{}]*\\}").matcher(friends);
		return m.find() ? m.group() : null;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (form == null) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
