package replacement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import replacement.ReplacementServer.Refusal;

/**
 * Replacement server: the business-helper plug-in (stores and their map marks, helper work logs
 * with their photos and comments, goods and specifications) and the name-card server, which hands
 * each terminal the cards scanned for it once, as unread.
 *
 * Tables: stores, worklogs (one row per specification row of a saved log; ids of the terminal,
 * client, specification and goods), logcomments, goods, specifications, namecards; photos go to
 * files, which the file server paths give out.
 *
 * Run interface: scanCard (the card-scanner app's part) and setServiceDown (the plug-in service
 * out of reach, as when a save fails for want of network).
 */
public class PluginPaths {
	private static final String B = "/stom/bizjh/";
	/** Rows per page of the store and work-log lists. */
	static final int PAGE = 10;
	private final ReplacementServer server;
	private final Store store;

	PluginPaths(ReplacementServer server) {
		this.server = server;
		this.store = server.store;
		on(B + "bizjhclientinfo/list", this::storeList);
		on(B + "bizjhclientinfo/save", this::saveStore);
		on(B + "bizjhclientinfo/updateClientinfoMark", this::markStore);
		on(B + "bizjhworkdiary/list", this::workLogList);
		on(B + "bizjhworkdiary/savebasework", req -> saveWorkLog(req, server.terminal(req.param())));
		on(B + "bizjhworkdiary/save", req -> saveWorkLog(req, byImei(req.param())));
		on(B + "bizjhlogcomments/list", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject c : store.find("logcomments", "workDiaryId", req.param().optString("workDiaryId"))) {
				data.put(new JSONObject().put("content", c.optString("content")).put("commentTime", c.optString("commentTime"))
						.put("termailName", terminalName(c.optLong("terminalId"))).put("workDiaryId", c.getLong("workDiaryId")));
			}
			return ReplacementServer.ok("", data);
		});
		on(B + "bizjhlogcomments/save", req -> {
			JSONObject p = req.param();
			JSONObject t = byImei(p);
			JSONObject log = store.first("workdiaries", "id", p.optString("workId"));
			if (log == null) {
				throw new Refusal("failure", "日志不存在");
			}
			if (p.optString("content").trim().isEmpty()) {
				throw new Refusal("failure", "评论内容不能为空");
			}
			store.insert("logcomments", new JSONObject().put("workDiaryId", log.getLong("id")).put("terminalId", t.getLong("id"))
					.put("content", p.optString("content")).put("commentTime", now()));
			return ReplacementServer.ok("评论成功", null);
		});
		on(B + "bizjhcompetinggoods/list", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject g : store.table("goods")) {
				data.put(new JSONObject().put("id", g.getLong("id")).put("name", g.optString("name")));
			}
			return ReplacementServer.ok("", data);
		});
		on(B + "bizjhcommodittyspecification/list", req -> {
			JSONArray data = new JSONArray();
			for (JSONObject s : store.table("specifications")) {
				data.put(new JSONObject().put("id", s.getLong("id")).put("specifications", s.optString("specifications")));
			}
			return ReplacementServer.ok("", data);
		});
		server.on("/stom/service/Meldetro/meldetroGetUnReadCard", this::unreadCards);
	}

	/** Registers a plug-in path, which answers 503 while the plug-in service is down. */
	private void on(String path, ReplacementServer.Path what) {
		server.on(path, req -> {
			if (!store.settings.optBoolean("pluginServiceDown")) {
				return what.serve(req);
			}
			req.exchange.sendResponseHeaders(503, -1);
			req.exchange.close();
			return ReplacementServer.WRITTEN;
		});
	}

	/**
	 * Takes the plug-in service down (its paths answer 503, as when the app cannot reach it) or
	 * brings it back; a reseed brings it back.
	 */
	public static void setServiceDown(ReplacementServer server, boolean down) throws Exception {
		server.store.settings.put("pluginServiceDown", down);
	}

	/** The stores whose name holds the search text, a page at a time. */
	private Object storeList(Req req) throws Exception {
		JSONObject p = req.param();
		server.terminal(p);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : store.table("stores")) {
			if (s.optString("storename").contains(p.optString("name"))) {
				found.add(s);
			}
		}
		JSONArray data = new JSONArray();
		for (JSONObject s : page(found, p.optString("pageNo"))) {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "storenumber", "markaddress", "tel", "storeaddress", "storetype", "agent",
					"focuslevel", "contacts", "createtime", "createuser", "area", "division", "ismark", "storename",
					"longitude", "latitude" }) {
				row.put(key, s.optString(key));
			}
			data.put(row.put("id", s.getLong("id")).put("counters", s.optInt("counters")));
		}
		return ReplacementServer.ok("", data);
	}

	/** A new store, located where it was added, so it is marked. */
	private Object saveStore(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = byImei(p);
		if (p.optString("storename").trim().isEmpty()) {
			throw new Refusal("failure", "门店名称不能为空");
		}
		JSONObject s = store.insert("stores", new JSONObject().put("storename", p.optString("storename"))
				.put("focuslevel", p.optString("focuslevel")).put("counters", p.optInt("type"))
				.put("storetype", p.optString("storetype")).put("storeaddress", p.optString("storeaddress"))
				.put("contacts", p.optString("contacts")).put("tel", p.optString("tel")).put("area", p.optString("area"))
				.put("markaddress", p.optString("address")).put("latitude", p.optString("Latitude"))
				.put("longitude", p.optString("Longitude")).put("ismark", "Y").put("agent", t.optString("name"))
				.put("division", "").put("createuser", t.optString("name")).put("createtime", now()));
		s.put("storenumber", String.format("S%03d", s.getLong("id")));
		return ReplacementServer.ok("保存成功", null);
	}

	/** Sets a store's map mark; the list then shows who marked it and when. */
	private Object markStore(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = byImei(p);
		JSONObject s = store.first("stores", "id", p.optString("id"));
		if (s == null) {
			throw new Refusal("failure", "客户不存在");
		}
		s.put("markaddress", p.optString("address")).put("longitude", p.optString("Longitude"))
				.put("latitude", p.optString("Latitude")).put("ismark", "Y").put("createuser", t.optString("name"))
				.put("createtime", now());
		return ReplacementServer.ok("标注成功", null);
	}

	/** The work logs of the terminal's company, newest first, whose store or writer holds the search text. */
	private Object workLogList(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject me = server.terminal(p);
		String name = p.optString("name");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject log : store.table("workdiaries")) {
			JSONObject writer = store.first("terminals", "id", log.optLong("terminalId"));
			String storename = nameOf("clients", log.optString("clientInfoId"), "name");
			if (writer != null && writer.optLong("company_id") == me.optLong("company_id")
					&& (storename.contains(name) || writer.optString("name").contains(name))) {
				found.add(log);
			}
		}
		Collections.reverse(found);
		JSONArray result = new JSONArray();
		for (JSONObject log : page(found, p.optString("pageNo"))) {
			JSONObject row = new JSONObject();
			for (String key : new String[] { "surface", "other", "collaborative", "number", "display", "type", "focuslevel",
					"jpms", "layout", "channel", "createTime", "filerpath" }) {
				row.put(key, log.optString(key));
			}
			result.put(row.put("id", log.getLong("id")).put("stock", (int) number(log, "stock"))
					.put("inventory", (int) number(log, "inventory")).put("price", number(log, "price"))
					.put("purchasePrice", number(log, "purchasePrice")).put("name", terminalName(log.optLong("terminalId")))
					.put("storename", nameOf("clients", log.optString("clientInfoId"), "name"))
					.put("specification", nameOf("specifications", log.optString("specificationId"), "specifications"))
					.put("competingGoods", nameOf("goods", log.optString("goodsId"), "name")));
		}
		return ReplacementServer.ok("", new JSONObject().put("result", result));
	}

	/**
	 * A work log: step 1's base fields alone (savebasework), or with one row per chosen
	 * specification (save). The photo, if any, is kept as a file the log refers to.
	 */
	private Object saveWorkLog(Req req, JSONObject t) throws Exception {
		JSONObject p = req.param();
		if (store.first("clients", "id", p.optString("clientInfoId")) == null) {
			throw new Refusal("failure", "客户不存在");
		}
		String file = "";
		byte[] image = req.files.get("imageFile");
		if (image != null && image.length > 0) {
			file = "worklog-" + UUID.randomUUID() + ".jpg";
			store.insert("files", new JSONObject().put("name", file).put("data", Base64.getEncoder().encodeToString(image)));
		}
		JSONObject head = new JSONObject().put("terminalId", t.getLong("id")).put("clientInfoId", p.optLong("clientInfoId"))
				.put("focuslevel", p.optString("focuslevel")).put("collaborative", p.optString("collaborative"))
				.put("type", p.optString("type")).put("other", p.optString("other")).put("display", p.optString("dispaly1"))
				.put("filerpath", file).put("createTime", now());
		JSONArray rows = p.optJSONArray("list");
		if (rows == null || rows.length() == 0) {
			store.insert("workdiaries", head);
		}
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			JSONObject log = new JSONObject(head.toString()).put("specificationId", r.optString("commoditySpecificationId"))
					.put("goodsId", r.optString("goodsId"));
			for (String key : new String[] { "channel", "stock", "purchasePrice", "price", "inventory", "number", "jpms",
					"surface", "layout" }) {
				log.put(key, r.optString(key));
			}
			store.insert("workdiaries", log);
		}
		return ReplacementServer.ok("保存成功", null);
	}

	/** The cards scanned for the terminal (uid = its id) that it has not had yet; each is given once. */
	private Object unreadCards(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		if (!p.optString("uid").equals(String.valueOf(t.getLong("id")))) {
			throw new Refusal("failure", "名片夹不属于本机");
		}
		JSONArray data = new JSONArray();
		for (JSONObject card : store.find("namecards", "uid", p.optString("uid"))) {
			if (card.optBoolean("unread")) {
				card.put("unread", false);
				data.put(new JSONObject().put("data", card.getJSONObject("card").toString()));
			}
		}
		return ReplacementServer.ok("", data);
	}

	/**
	 * What the card-scanner app does after a scan: hands the card server the card (name, title,
	 * email, mobile1, mobile2, tel1, tel2, fax, companyName, companyAddress, website; those not
	 * scanned are empty) for the terminal with that id, and the server tells the terminal with a
	 * NOTIFY_MELDETRO push. Console: card UID {json}.
	 */
	public static String scanCard(ReplacementServer server, String uid, JSONObject card) throws Exception {
		JSONObject t = server.store.first("terminals", "id", uid);
		if (t == null) {
			return "no terminal " + uid;
		}
		card.put("uid", uid);
		for (String key : new String[] { "name", "title", "email", "mobile1", "mobile2", "tel1", "tel2", "fax", "companyName",
				"companyAddress", "website" }) {
			card.put(key, card.optString(key));
		}
		server.store.insert("namecards", new JSONObject().put("uid", uid).put("card", card).put("unread", true)
				.put("scanTime", now()));
		server.push.send(t.getLong("id"), "NOTIFY_MELDETRO", new JSONObject().put("title", base64("名片夹"))
				.put("content", base64("新名片：" + card.optString("name"))));
		return "card for " + uid + " stored";
	}

	private JSONObject byImei(JSONObject p) throws Exception {
		JSONObject t = store.first("terminals", "imei", p.optString("imei"));
		if (t == null) {
			throw new Refusal("imei_error", "本机未授权");
		}
		return t;
	}

	private String terminalName(long id) {
		JSONObject t = store.first("terminals", "id", id);
		return t == null ? "" : t.optString("name");
	}

	private String nameOf(String table, String id, String field) {
		JSONObject row = id.isEmpty() ? null : store.first(table, "id", id);
		return row == null ? "" : row.optString(field);
	}

	/** A number the app sent as text; 0 when it sent none. */
	private static double number(JSONObject row, String key) {
		try {
			return Double.parseDouble(row.optString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<JSONObject> page(List<JSONObject> rows, String pageNo) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(pageNo));
		} catch (NumberFormatException e) {
			// the first page
		}
		int from = Math.min(rows.size(), (page - 1) * PAGE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	private static String base64(String text) throws Exception {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
