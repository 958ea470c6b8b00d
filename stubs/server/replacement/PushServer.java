package replacement;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
 * Frames for a terminal that is not connected wait until it logs in.
 */
public class PushServer {
	private final ReplacementServer server;
	private final Map<Long, OutputStream> online = new HashMap<Long, OutputStream>();
	private final Map<Long, List<String>> waiting = new HashMap<Long, List<String>>();
	/** The bid of every frame that a terminal acknowledged with MSGOK. */
	public final List<String> acked = new ArrayList<String>();
	/** Every frame sent to each terminal, delivered or waiting, until a run takes it (takeSent). */
	private final Map<Long, List<String>> sent = new HashMap<Long, List<String>>();
	private long bids;

	PushServer(ReplacementServer server, int port) throws Exception {
		this.server = server;
		final ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = socket.accept();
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
				for (int end; (end = buffer.indexOf("}eof")) >= 0;) {
					String text = buffer.substring(0, end + 1);
					buffer.delete(0, end + 4);
					JSONObject frame = new JSONObject(text.substring(text.indexOf('{')));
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

	private synchronized void login(long terminalId, OutputStream out) throws Exception {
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
