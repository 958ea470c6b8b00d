package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Replacement for the vendor's server, which cannot be had here. It answers the app's HTTP paths on
 * 127.0.0.1 at the ports its URLs name (80, 8082, 8010), from what it holds in memory (seeded from
 * stubs/server/seed.json), and runs the push channel on 7900. stubs/hosts points the app's host names
 * at this machine.
 *
 * Started by tests in-process with start(), or by itself with main(); its console then takes
 * lines such as "push 1 {"body":…,"type":"NOTIFY"}" (see Console).
 */
public class ReplacementServer {
	/** What a path does with a request: a String or byte[] reply, or null for 404. */
	public interface Path {
		Object serve(Req req) throws Exception;
	}

	/** A refusal in the form the app checks: result key_error, imei_error, or a failure message. */
	public static class Refusal extends Exception {
		final String result;

		public Refusal(String result, String msg) {
			super(msg);
			this.result = result;
		}
	}

	/** Marks a reply that the path wrote itself. */
	public static final Object WRITTEN = new Object();

	private static ReplacementServer running;

	public final Store store;
	public final PushServer push;
	/** The account paths, e.g. for the verification code last sent to a mobile (codeFor). */
	public AccountPaths accounts;
	private final Map<String, Path> paths = new HashMap<String, Path>();
	private final Map<String, Path> prefixes = new HashMap<String, Path>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	private ReplacementServer(String seed) throws Exception {
		store = new Store(Paths.get(seed));
		push = new PushServer(this, 7900);
		new AccountPaths(this);
		new OfficePaths(this);
		new PluginPaths(this);
		new LocationPaths(this);
		new ClientPaths(this);
		for (int port : new int[] { 80, 8082, 8010 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			servers.add(server);
		}
	}

	/** Starts the server once, or gives the running one with its data reseeded. */
	public static synchronized ReplacementServer start() throws Exception {
		if (running == null) {
			running = new ReplacementServer("stubs/server/seed.json");
		} else {
			running.reseed();
		}
		return running;
	}

	private void reseed() throws Exception {
		Store fresh = new Store(Paths.get("stubs/server/seed.json"));
		store.replaceWith(fresh);
		push.reset();
	}

	public static void main(String[] args) throws Exception {
		ReplacementServer server = start();
		System.out.println("Replacement server on 127.0.0.1: HTTP 80, 8082, 8010; push 7900");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println(server.command(line.trim()));
		}
		Thread.currentThread().join();
	}

	/** One console line: push TERMINAL_ID FRAME sends a frame to a terminal. */
	public String command(String line) throws Exception {
		String[] words = line.split(" ", 3);
		if (words[0].equals("push") && words.length == 3) {
			push.send(Long.parseLong(words[1]), new JSONObject(words[2]));
			return "sent";
		}
		if (words[0].equals("card") && words.length == 3) {
			return PluginPaths.scanCard(this, words[1], new JSONObject(words[2]));
		}
		if (words[0].equals("code") && words.length == 2) {
			return "code for " + words[1] + ": " + store.settings.optJSONObject("codes").optString(words[1]);
		}
		return "commands: push TERMINAL_ID {\"body\":…,\"type\":…} | code MOBILE";
	}

	/** Registers what a path (e.g. "/stom/service/mobileterminal/loginmobileterminal") does. */
	public void on(String path, Path what) {
		paths.put(path, what);
	}

	/** Registers what every path below a prefix (e.g. "/fserver/topimg/") does. */
	public void prefix(String prefix, Path what) {
		prefixes.put(prefix, what);
	}

	private void handle(HttpExchange exchange) {
		try {
			Req req = new Req(exchange);
			Path path = paths.get(req.path);
			for (Map.Entry<String, Path> prefix : prefixes.entrySet()) {
				if (path == null && req.path.startsWith(prefix.getKey())) {
					path = prefix.getValue();
				}
			}
			Object reply;
			try {
				reply = path == null ? null : path.serve(req);
			} catch (Refusal refusal) {
				reply = new JSONObject().put("result", refusal.result).put("msg", refusal.getMessage()).toString();
			}
			if (reply == WRITTEN) {
				return;
			}
			byte[] bytes = reply == null ? "not found".getBytes(StandardCharsets.UTF_8)
					: reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					reply instanceof byte[] ? "application/octet-stream" : "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	/** {"result":"success","msg":msg,"data":data}. */
	public static String ok(String msg, Object data) throws Exception {
		JSONObject reply = new JSONObject().put("result", "success").put("msg", msg);
		if (data != null) {
			reply.put("data", data);
		}
		return reply.toString();
	}

	/** The terminal that sends the request: the service key and the IMEI must be known. */
	public JSONObject terminal(JSONObject param) throws Exception {
		checkKey(param);
		JSONObject terminal = store.first("terminals", "imei", param.optString("imei"));
		if (terminal == null) {
			throw new Refusal("imei_error", "本机未授权");
		}
		return terminal;
	}

	public void checkKey(JSONObject param) throws Exception {
		if (store.first("companies", "key", param.optString("key")) == null) {
			throw new Refusal("key_error", "访问密钥错误");
		}
	}
}
