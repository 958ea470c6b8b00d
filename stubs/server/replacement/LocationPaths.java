package replacement;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import replacement.ReplacementServer.Refusal;

/**
 * Replacement server: attendance, points of interest (the marks terminals save, and the customers)
 * near a position, sign-in and sign-out at them, the terminals' positions and tracks (from the
 * positions they upload), and the location parameters.
 *
 * Tables: attendances, marks (ids after the seeded ones, so they do not meet customer ids),
 * signs, locus (one row per uploaded position), terminalparams (terminalId 0 = the default).
 */
public class LocationPaths {
	private static final String S = "/stom/service/";
	/** How far from the position sent a point still counts as near, in metres. */
	static final double NEAR = 5000;
	private final ReplacementServer server;
	private final Store store;

	LocationPaths(ReplacementServer server) {
		this.server = server;
		this.store = server.store;
		server.on(S + "attendance/sumitattendance", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONObject row = store.insert("attendances", new JSONObject().put("terminalId", t.getLong("id"))
					.put("address", p.optString("address")).put("lng", p.optString("lng")).put("lat", p.optString("lat"))
					.put("createtime", now()));
			return ReplacementServer.ok("考勤上传成功", new JSONObject().put("id", row.getLong("id"))
					.put("createtime", row.getString("createtime")));
		});
		server.on(S + "poi/findpoibylatg", this::nearby);
		server.on(S + "singinlocus/savesinginlous", this::sign);
		server.on(S + "poi/savepoi", this::saveMark);
		server.prefix("/stom/poiimg/", req -> {
			JSONObject file = store.first("files", "name", req.path.substring(req.path.lastIndexOf('/') + 1));
			return file == null ? null : Base64.getDecoder().decode(file.getString("data"));
		});
		server.on(S + "area/getterminal", this::terminals);
		server.on(S + "mobilelocus/loadterminallocus", this::track);
		server.on(S + "mobilelocus/uploadLocus", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONArray data = p.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject d = data.getJSONObject(i);
				store.insert("locus", new JSONObject().put("terminalId", t.getLong("id")).put("address", d.optString("address"))
						.put("lng", d.getDouble("lng")).put("lat", d.getDouble("lat")).put("accuracy", d.optDouble("accuracy", 0))
						.put("locType", d.optString("local_type")).put("locSource", "终端上传").put("time", d.optString("createtime")));
			}
			return ReplacementServer.ok("", null);
		});
		server.on(S + "terminalparam/getterminalparamimei", req -> {
			JSONObject t = server.terminal(req.param());
			JSONObject row = store.first("terminalparams", "terminalId", t.getLong("id"));
			if (row == null) {
				row = store.first("terminalparams", "terminalId", 0);
			}
			if (row == null) {
				throw new Refusal("failure", "未设置定位参数");
			}
			JSONObject data = new JSONObject(row.toString());
			data.remove("id");
			data.remove("terminalId");
			return ReplacementServer.ok("", data);
		});
	}

	/** The marks of the caller's company and the customers within NEAR of the position sent, nearest first. */
	private Object nearby(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject me = server.terminal(p);
		double lng = Double.parseDouble(p.getString("OLng")), lat = Double.parseDouble(p.getString("OLat"));
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject c : store.table("clients")) {
			near.add(poi(c.getLong("id"), "KH", c.optString("name"), c.optString("address"), c.optDouble("lng"), c.optDouble("lat"), ""));
		}
		for (JSONObject m : store.find("marks", "company_id", me.getLong("company_id"))) {
			near.add(poi(m.getLong("id"), m.getString("type"), m.optString("name"), m.optString("address"), m.optDouble("lng"),
					m.optDouble("lat"), m.optInt("images") > 0 ? "/stom/poiimg/poi_" + m.getLong("id") + "_0.jpg" : ""));
		}
		near.removeIf(o -> Double.isNaN(o.optDouble("OLat")) || metres(lng, lat, o) > NEAR);
		near.sort(Comparator.comparingDouble(o -> metres(lng, lat, o)));
		return ReplacementServer.ok("", new JSONArray(near));
	}

	private static JSONObject poi(long id, String type, String name, String address, double lng, double lat, String img) throws Exception {
		return new JSONObject().put("id", id).put("type", type).put("name", name).put("address", address)
				.put("OLng", String.valueOf(lng)).put("OLat", String.valueOf(lat)).put("imgUrl", img);
	}

	private static double metres(double lng, double lat, JSONObject poi) {
		double lat2 = Double.parseDouble(poi.optString("OLat")), lng2 = Double.parseDouble(poi.optString("OLng"));
		double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(h))) * 6378137.0;
	}

	/**
	 * Sign-in (slId empty) or sign-out (slId = the sign-in's id). The reply's visitId lists the
	 * caller's visit plans that hold the customer ("0" when none). A sign-out with visit content
	 * goes to the signer's handler as AUDIT_VIS.
	 */
	private Object sign(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		String slId = p.optString("slId");
		JSONObject sign;
		if (slId.isEmpty()) {
			if (p.optLong("poiId") == 0) {
				throw new Refusal("failure", "没有签到地点");
			}
			sign = store.insert("signs", new JSONObject().put("terminalId", t.getLong("id")).put("poiId", p.getLong("poiId"))
					.put("poiType", p.optString("poiType")).put("signInTime", now()).put("status", "I"));
		} else {
			sign = store.first("signs", "id", slId);
			if (sign == null || sign.getLong("terminalId") != t.getLong("id") || !"I".equals(sign.optString("status"))) {
				throw new Refusal("failure", "没有找到签到记录");
			}
			String content = p.optString("visit_content");
			sign.put("status", "O").put("signOutTime", now());
			if (!content.isEmpty() && "C".equals(sign.optString("poiType"))) {
				ClientPaths.visitContent(server, t, sign.getLong("poiId"), content);
			}
		}
		StringBuilder visits = new StringBuilder();
		if ("C".equals(sign.optString("poiType"))) {
			for (JSONObject v : store.find("visits", "terminalId", t.getLong("id"))) {
				if (("," + v.optString("customIds") + ",").contains("," + sign.getLong("poiId") + ",")) {
					visits.append(visits.length() == 0 ? "" : "|").append(v.getLong("id"));
				}
			}
		}
		return ReplacementServer.ok(slId.isEmpty() ? "签到成功" : "签退成功", new JSONObject().put("slId", sign.getLong("id"))
				.put("visitId", visits.length() == 0 ? "0" : visits.toString()));
	}

	/** A new mark with its photos (multipart parts named imageFile). */
	private Object saveMark(Req req) throws Exception {
		JSONObject p = new JSONObject(req.fields.get("param"));
		JSONObject t = server.terminal(p);
		JSONObject mark = store.insert("marks", new JSONObject().put("company_id", t.getLong("company_id"))
				.put("terminalId", t.getLong("id")).put("type", p.optString("type")).put("name", p.optString("name"))
				.put("remark", p.optString("remark")).put("address", p.optString("address"))
				.put("lng", Double.parseDouble(p.getString("OLng"))).put("lat", Double.parseDouble(p.getString("OLat")))
				.put("createtime", now()));
		List<byte[]> images = parts(req, "imageFile");
		for (int i = 0; i < images.size(); i++) {
			store.insert("files", new JSONObject().put("name", "poi_" + mark.getLong("id") + "_" + i + ".jpg")
					.put("data", Base64.getEncoder().encodeToString(images.get(i))));
		}
		mark.put("images", images.size());
		return ReplacementServer.ok("标注成功", new JSONObject().put("id", mark.getLong("id")));
	}

	/** Every file part of that name (Req keeps only the last one under a name). */
	static List<byte[]> parts(Req req, String name) {
		List<byte[]> found = new ArrayList<byte[]>();
		String type = req.header("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return found;
		}
		String text = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd > 0 && part.substring(0, headEnd).matches("(?s).*[ ;]name=\"" + name + "\".*filename=.*")) {
				String content = part.substring(headEnd + 4);
				content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
				found.add(content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return found;
	}

	/** The company's terminals by the first letter of their pinyin, each with its last position. */
	private Object terminals(Req req) throws Exception {
		JSONObject me = server.terminal(req.param());
		JSONObject data = new JSONObject();
		List<JSONObject> all = store.find("terminals", "company_id", me.getLong("company_id"));
		all.sort(Comparator.comparing(o -> o.optString("namePinyin")));
		for (JSONObject t : all) {
			String pinyin = t.optString("namePinyin");
			String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			JSONObject last = null;
			for (JSONObject l : store.find("locus", "terminalId", t.getLong("id"))) {
				if (last == null || l.optString("time").compareTo(last.optString("time")) >= 0) {
					last = l;
				}
			}
			if (!data.has(letter)) {
				data.put(letter, new JSONArray());
			}
			data.getJSONArray(letter).put(new JSONObject().put("id", t.getLong("id")).put("name", t.optString("name"))
					.put("nicke", t.optString("nicke")).put("topimg", t.optString("topImg")).put("mobile", t.optString("mobile"))
					.put("autograph", t.optString("autograph")).put("namePinyin", pinyin).put("imei", t.optString("imei"))
					.put("address", last == null ? "" : last.optString("address"))
					.put("lng", last == null ? "" : String.valueOf(last.getDouble("lng")))
					.put("lat", last == null ? "" : String.valueOf(last.getDouble("lat")))
					.put("locType", last == null ? "" : last.optString("locType"))
					.put("locSource", last == null ? "" : last.optString("locSource"))
					.put("time", last == null ? "" : last.optString("time")));
		}
		return ReplacementServer.ok("查询终端信息成功!", data);
	}

	/** A terminal of the caller's company: its positions between stime and etime, oldest first. */
	private Object track(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject me = server.terminal(p);
		JSONObject t = store.first("terminals", "id", p.optString("terminal_id"));
		if (t == null || t.getLong("company_id") != me.getLong("company_id")) {
			throw new Refusal("failure", "没有该终端");
		}
		long from = time(p.optString("stime")), to = time(p.optString("etime"));
		if (from < 0 || to < 0) {
			throw new Refusal("failure", "时间格式不正确");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject l : store.find("locus", "terminalId", t.getLong("id"))) {
			long at = time(l.optString("time"));
			if (at >= from && at <= to) {
				found.add(new JSONObject().put("id", l.getLong("id")).put("address", l.optString("address"))
						.put("lat", l.getDouble("lat")).put("lng", l.getDouble("lng")).put("locSource", l.optString("locSource"))
						.put("locType", l.optString("locType")).put("time", l.optString("time")));
			}
		}
		found.sort(Comparator.comparingLong(o -> time(o.optString("time"))));
		return ReplacementServer.ok("", new JSONArray(found));
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" as milliseconds, also with unpadded hours and minutes (as the app's
	 * time picker writes them); -1 for other text.
	 */
	private static long time(String text) {
		if (!text.trim().matches("\\d+-\\d+-\\d+ \\d+:\\d+:\\d+")) {
			return -1;
		}
		try {
			return new SimpleDateFormat("yyyy-M-d H:m:s").parse(text.trim()).getTime();
		} catch (java.text.ParseException e) {
			return -1;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
