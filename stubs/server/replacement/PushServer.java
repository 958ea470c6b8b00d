package replacement;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Replacement for the vendor's push server (a server that commands terminals, so only a plain
 * stand-in): takes each terminal's OAUTH (its IMEI), answers KEEP_ALIVE, takes MSGOK acks, relays
 * chat frames to the terminal ids in "to", and lets a run send any frame to a terminal. Frames
 * are JSON followed by "eof"; frames sent out start with "{"body"", as the app's reader wants.
 * Frames for a terminal that is not connected wait until it logs in. It also takes a frame sent as
 * an HTTP GET /socket?socketstr=FRAME on the same port (Global.SOCKET_HTTP_SERVICE_PATH), the way
 * the app answers an ASYNC_LOCATION request; each answer is kept in the store's "asynclocations".
 */
public class PushServer {
	private final ReplacementServer server;
	private final Map<Long, OutputStream> online = new HashMap<Long, OutputStream>();
	private final Map<Long, List<String>> waiting = new HashMap<Long, List<String>>();
	/** The bid of every frame that a terminal acknowledged with MSGOK. */
	public final List<String> acked = new ArrayList<String>();
	/** Every frame sent to each terminal, delivered or waiting, until a run takes it (takeSent). */
	private final Map<Long, List<String>> sent = new HashMap<Long, List<String>>();
	/** Every frame the terminals sent, in order, as read (OAUTH, KEEP_ALIVE, MSGOK, chat, …). */
	public final List<JSONObject> received = new ArrayList<JSONObject>();
	/** How many times each terminal logged in (OAUTH). */
	public final Map<Long, Integer> logins = new HashMap<Long, Integer>();
	private final List<Socket> sockets = new ArrayList<Socket>();
	private long bids;

	PushServer(ReplacementServer server, int port) throws Exception {
		this.server = server;
		final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = socket.accept();
					synchronized (PushServer.this) {
						sockets.add(client);
					}
					Thread reader = new Thread(() -> read(client), "push-terminal");
					reader.setDaemon(true);
					reader.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "push-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/** True while the terminal has a connection that logged in. */
	public synchronized boolean isOnline(long terminalId) {
		return online.containsKey(terminalId);
	}

	/** Closes the terminal's connection, as when its link drops. */
	public synchronized void drop(long terminalId) throws Exception {
		OutputStream out = online.remove(terminalId);
		for (Socket s : sockets) {
			if (!s.isClosed() && s.getOutputStream() == out) {
				s.close();
			}
		}
	}

	/** Forgets every connection, waiting frame and ack: a reseed between runs. */
	public synchronized void reset() {
		for (Socket s : sockets) {
			try {
				s.close();
			} catch (Exception e) {
				// already closed
			}
		}
		sockets.clear();
		online.clear();
		waiting.clear();
		acked.clear();
		received.clear();
		logins.clear();
		sent.clear();
	}

	/** Sends a frame to a terminal, with "body" first and a bid added; it waits if the terminal is away. */
	public synchronized void send(long terminalId, JSONObject frame) throws Exception {
		StringBuilder text = new StringBuilder("{\"body\":");
		Object body = frame.opt("body");
		text.append(body instanceof JSONObject ? body.toString() : JSONObject.quote(body == null ? "" : body.toString()));
		if (!frame.has("bid")) {
			frame.put("bid", String.valueOf(++bids));
		}
		for (String key : frame.keySet()) {
			if (!key.equals("body")) {
				Object value = frame.get(key);
				text.append(',').append(JSONObject.quote(key)).append(':')
						.append(value instanceof String ? JSONObject.quote((String) value) : value.toString());
			}
		}
		String out = text.append("}eof").toString();
		sent.computeIfAbsent(terminalId, id -> new ArrayList<String>()).add(out);
		OutputStream stream = online.get(terminalId);
		if (stream != null) {
			try {
				stream.write(out.getBytes(StandardCharsets.UTF_8));
				stream.flush();
				return;
			} catch (Exception e) {
				online.remove(terminalId);
			}
		}
		List<String> queue = waiting.get(terminalId);
		if (queue == null) {
			queue = new ArrayList<String>();
			waiting.put(terminalId, queue);
		}
		queue.add(out);
	}

	/** Takes the frames sent to a terminal since the last call, as the terminal reads them. */
	public synchronized List<String> takeSent(long terminalId) {
		List<String> frames = sent.remove(terminalId);
		return frames == null ? new ArrayList<String>() : frames;
	}

	/** Sends a frame of the given type and body to a terminal. */
	public void send(long terminalId, String type, Object body) throws Exception {
		send(terminalId, new JSONObject().put("body", body).put("type", type).put("id", "0").put("date",
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
	}

	private void read(Socket client) {
		Long terminalId = null;
		OutputStream out = null;
		try {
			InputStream in = client.getInputStream();
			out = client.getOutputStream();
			StringBuilder buffer = new StringBuilder();
			byte[] bytes = new byte[8192];
			for (int n; (n = in.read(bytes)) > 0;) {
				buffer.append(new String(bytes, 0, n, StandardCharsets.UTF_8));
				if (buffer.indexOf("GET ") == 0) {
					if (buffer.indexOf("\r\n\r\n") > 0) {
						http(buffer.substring(0, buffer.indexOf("\r\n")), out);
						client.close();
					}
					continue;
				}
				for (int end; (end = buffer.indexOf("}eof")) >= 0;) {
					String text = buffer.substring(0, end + 1);
					buffer.delete(0, end + 4);
					JSONObject frame = new JSONObject(text.substring(text.indexOf('{')));
					synchronized (this) {
						received.add(frame);
					}
					String type = frame.optString("type");
					if (type.equals("OAUTH")) {
						JSONObject terminal = server.store.first("terminals", "imei", frame.optString("fm"));
						if (terminal != null) {
							terminalId = terminal.getLong("id");
							login(terminalId, out);
						}
					} else if (type.equals("KEEP_ALIVE")) {
						synchronized (this) {
							out.write("{\"body\":\"\",\"type\":\"KEEP_ALIVE\"}eof".getBytes(StandardCharsets.UTF_8));
							out.flush();
						}
					} else if (type.equals("MSGOK")) {
						synchronized (this) {
							acked.add(frame.optString("bid"));
						}
					} else if (type.equals("TEXT") || type.equals("IMAGE") || type.equals("AUDIO")) {
						for (String to : frame.optString("to").split("\\|")) {
							if (!to.trim().isEmpty()) {
								send(Long.parseLong(to.trim()), new JSONObject(frame.toString()));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// the terminal went away; it logs in again when it reconnects
		} finally {
			synchronized (this) {
				if (terminalId != null && online.get(terminalId) == out) {
					online.remove(terminalId);
				}
			}
		}
	}

	/** GET /socket?socketstr=FRAME: a frame sent over HTTP; an ASYNC_LOCATION answer is kept. */
	private void http(String requestLine, OutputStream out) throws Exception {
		String target = requestLine.split(" ")[1];
		String status = "404 Not Found";
		if (target.startsWith("/socket?socketstr=")) {
			String text = URLDecoder.decode(target.substring("/socket?socketstr=".length()), "UTF-8");
			if (text.endsWith("eof")) {
				text = text.substring(0, text.length() - 3);
			}
			JSONObject frame = new JSONObject(text);
			synchronized (this) {
				received.add(frame);
			}
			if (frame.optString("type").equals("ASYNC_LOCATION")) {
				JSONObject terminal = server.store.first("terminals", "imei", frame.optString("fm"));
				JSONObject answer = new JSONObject(frame.toString()).put("sessionid", frame.optString("body"));
				answer.put("terminal_id", terminal == null ? null : terminal.get("id"));
				server.store.insert("asynclocations", answer);
				System.out.println("ASYNC_LOCATION answer: " + answer);
			}
			status = "200 OK";
		}
		byte[] body = status.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private synchronized void login(long terminalId, OutputStream out) throws Exception {
		logins.put(terminalId, logins.containsKey(terminalId) ? logins.get(terminalId) + 1 : 1);
		online.put(terminalId, out);
		List<String> queue = waiting.remove(terminalId);
		if (queue != null) {
			for (String frame : queue) {
				out.write(frame.getBytes(StandardCharsets.UTF_8));
			}
			out.flush();
		}
	}
}
