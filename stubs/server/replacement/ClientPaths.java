package replacement;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ibm.icu.text.Transliterator;

import replacement.ReplacementServer.Refusal;

/**
 * Replacement server: areas, clients and their contacts, visit notes, and visit plans with their
 * pushes (PLAN_HANDLER to the creator's handler, PLAN_HANDLER_RESULT back to the creator, PLAN_NEW
 * for a plan given out, AUDIT_VIS for visit content at a sign-out), and the portraits that the
 * contact detail asks for under /stom/.
 *
 * Tables: areas, clients (areaId, name, namePinyin …), contacts (clientId, linkname …),
 * visitContents (customId, terminalId, content, time), visits (terminalId, handlerId, createUser,
 * starttime, endtime, remark in Base64, customIds "1,2", status 0 pending, 1 approved, 2 done,
 * 3 rejected, createtime, handlerName, handletime).
 */
public class ClientPaths {
	private static final String C = "/stom/service/custom/";
	private static final String V = "/stom/service/visit/";
	private static Transliterator pinyin;
	private final ReplacementServer server;
	private final Store store;

	ClientPaths(ReplacementServer server) {
		this.server = server;
		this.store = server.store;
		server.on(C + "findmanagearea", req -> {
			server.terminal(req.param());
			JSONArray areas = new JSONArray();
			for (JSONObject a : store.table("areas")) {
				areas.put(new JSONObject().put("id", a.getLong("id")).put("name", a.optString("name")));
			}
			return ReplacementServer.ok("", areas);
		});
		server.on(C + "findcustombyarea", this::clientsOfArea);
		server.on(C + "saveCustom", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONObject client = store.insert("clients", new JSONObject().put("areaId", t.optLong("areaId"))
					.put("terminalId", t.getLong("id")).put("createtime", now()));
			return ReplacementServer.ok("保存成功", fill(client, p));
		});
		server.on(C + "updateCustom", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			return ReplacementServer.ok("保存成功", fill(client(p.optString("id")), p));
		});
		server.on(C + "deleteCustom", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			JSONObject client = client(p.optString("custom_id"));
			store.delete("contacts", "clientId", client.getLong("id"));
			store.delete("clients", "id", client.getLong("id"));
			return ReplacementServer.ok("删除成功", null);
		});
		server.on(C + "saveLinkman", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			JSONObject contact;
			if (p.optString("id").isEmpty()) {
				contact = store.insert("contacts", new JSONObject().put("clientId", client(p.optString("customId")).getLong("id")));
			} else {
				contact = store.first("contacts", "id", p.optString("id"));
				if (contact == null) {
					throw new Refusal("failure", "联系人不存在");
				}
			}
			for (String key : new String[] { "linkname", "linkmobile", "officetel", "email", "remark" }) {
				contact.put(key, p.optString(key));
			}
			return ReplacementServer.ok("保存成功", contact.getLong("id"));
		});
		server.on(C + "deleteLinkman", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			if (!store.delete("contacts", "id", p.optString("linkman_id"))) {
				throw new Refusal("failure", "联系人不存在");
			}
			return ReplacementServer.ok("删除成功", null);
		});
		server.on(C + "saveVisitContent", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONObject note = store.insert("visitContents", new JSONObject().put("customId", client(p.optString("custom_id")).getLong("id"))
					.put("terminalId", t.getLong("id")).put("content", p.optString("visit_content")).put("time", now()));
			return ReplacementServer.ok("提交成功", noteReply(note));
		});
		server.on(V + "visitcontent", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			JSONArray notes = new JSONArray();
			for (JSONObject note : store.find("visitContents", "customId", p.optString("customId"))) {
				notes.put(noteReply(note));
			}
			return ReplacementServer.ok("", notes);
		});
		server.on(V + "submitbasevisit", this::newPlan);
		server.on(V + "submithandle", this::handlePlan);
		server.on(V + "updateVisitstatus", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONObject plan = plan(p.optString("visitId"));
			if (plan.getLong("terminalId") != t.getLong("id") || !"1".equals(plan.optString("status"))) {
				throw new Refusal("failure", "该拜访计划不在进行中");
			}
			plan.put("status", "2");
			return ReplacementServer.ok("", null);
		});
		server.on("/stom/service/poi/getpoiByVisitPoiId", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			JSONArray clients = new JSONArray();
			for (String id : plan(p.optString("serverid_id")).optString("customIds").split(",")) {
				JSONObject client = store.first("clients", "id", id.trim());
				if (client != null) {
					clients.put(clientReply(client));
				}
			}
			return ReplacementServer.ok("", clients);
		});
		// the contact detail asks for a portrait at the server's own path (S2M_SERVER_PATH + name)
		server.prefix("/stom/", req -> {
			String name = req.path.substring("/stom/".length());
			JSONObject file = name.contains("/") ? null : store.first("files", "name", name);
			return file == null ? null : Base64.getDecoder().decode(file.getString("data"));
		});
	}

	/** The area's clients with ids above lastId, grouped by the first letter of their pinyin; msg is the last id. */
	private Object clientsOfArea(Req req) throws Exception {
		JSONObject p = req.param();
		server.terminal(p);
		long lastId = p.optString("lastId").matches("\\d+") ? Long.parseLong(p.optString("lastId")) : 0;
		JSONObject data = new JSONObject();
		long last = lastId;
		for (JSONObject client : store.find("clients", "areaId", p.optString("area_id"))) {
			if (client.getLong("id") > lastId) {
				String py = client.optString("namePinyin");
				String group = py.isEmpty() ? "#" : py.substring(0, 1).toUpperCase();
				if (!data.has(group)) {
					data.put(group, new JSONArray());
				}
				data.getJSONArray(group).put(clientReply(client));
				last = Math.max(last, client.getLong("id"));
			}
		}
		return new JSONObject().put("result", "success").put("msg", String.valueOf(last)).put("data", data).toString();
	}

	/** Takes the client fields the app sends (lat and lng only when it has a fix); replies customId and namePinyin. */
	private JSONObject fill(JSONObject client, JSONObject p) throws Exception {
		if (p.optString("name").trim().isEmpty()) {
			throw new Refusal("failure", "客户名称不能为空");
		}
		for (String key : new String[] { "name", "telphone", "faxphone", "uri", "email", "address" }) {
			client.put(key, p.optString(key));
		}
		for (String key : new String[] { "lat", "lng" }) {
			if (!p.optString(key).isEmpty()) {
				client.put(key, Double.parseDouble(p.optString(key)));
			}
		}
		client.put("namePinyin", pinyin(client.getString("name")));
		return new JSONObject().put("customId", client.getLong("id")).put("namePinyin", client.getString("namePinyin"));
	}

	private JSONObject clientReply(JSONObject client) throws Exception {
		JSONArray linkmen = new JSONArray();
		for (JSONObject c : store.find("contacts", "clientId", client.getLong("id"))) {
			linkmen.put(new JSONObject().put("id", c.getLong("id")).put("linkname", c.optString("linkname"))
					.put("linkmobile", c.optString("linkmobile")).put("officetel", c.optString("officetel"))
					.put("email", c.optString("email")).put("remark", c.optString("remark")));
		}
		return new JSONObject().put("customId", client.getLong("id")).put("name", client.optString("name"))
				.put("faxphone", client.optString("faxphone")).put("uri", client.optString("uri"))
				.put("address", client.optString("address")).put("email", client.optString("email"))
				.put("createtime", client.optString("createtime")).put("namePinyin", client.optString("namePinyin"))
				.put("telphone", client.optString("telphone")).put("linkmanList", linkmen);
	}

	private JSONObject noteReply(JSONObject note) throws Exception {
		JSONObject t = store.first("terminals", "id", note.getLong("terminalId"));
		return new JSONObject().put("id", note.getLong("id")).put("content", note.optString("content"))
				.put("terminalId", note.getLong("terminalId")).put("terminalName", t == null ? "" : t.optString("name"))
				.put("topImg", t == null ? "" : t.optString("topImg")).put("time", note.optString("time"));
	}

	/** A plan of the terminal, waiting for its handler, who gets it as a PLAN_HANDLER push. */
	private Object newPlan(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		if (p.optString("customIds").trim().isEmpty()) {
			throw new Refusal("failure", "请选择拜访客户");
		}
		JSONObject handler = t.has("handlerId") ? store.first("terminals", "id", t.getLong("handlerId")) : null;
		JSONObject plan = store.insert("visits", new JSONObject().put("terminalId", t.getLong("id"))
				.put("createUser", t.optString("name")).put("starttime", p.optString("starttime"))
				.put("endtime", p.optString("endtime")).put("remark", p.optString("remark"))
				.put("customIds", p.optString("customIds")).put("status", "0").put("createtime", now())
				.put("handlerName", handler == null ? "" : handler.optString("name")));
		if (handler != null) {
			plan.put("handlerId", handler.getLong("id"));
			server.push.send(handler.getLong("id"), planFrame(plan, "PLAN_HANDLER").put("id", plan.getLong("id")));
		}
		return ReplacementServer.ok("提交成功", new JSONObject().put("id", plan.getLong("id"))
				.put("createtime", plan.getString("createtime")).put("handlerName", plan.getString("handlerName")));
	}

	/** The handler's decision (1 approved, 3 rejected), sent back to the creator as PLAN_HANDLER_RESULT. */
	private Object handlePlan(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		JSONObject plan = plan(p.optString("visitId"));
		String status = p.optString("status");
		if (plan.optLong("handlerId") != t.getLong("id")) {
			throw new Refusal("failure", "无权审批该拜访计划");
		}
		if (!"0".equals(plan.optString("status"))) {
			throw new Refusal("failure", "该拜访计划已审批");
		}
		if (!"1".equals(status) && !"3".equals(status)) {
			throw new Refusal("failure", "审批状态错误");
		}
		plan.put("status", status).put("handletime", now()).put("handlerName", t.optString("name"))
				.put("handleContent", p.optString("handleContent"));
		server.push.send(plan.getLong("terminalId"), new JSONObject().put("type", "PLAN_HANDLER_RESULT")
				.put("id", plan.getLong("id")).put("fm", t.getLong("id")).put("date", now())
				.put("body", new JSONObject().put("visit_status", status).put("handletime", plan.getString("handletime"))
						.put("handlename", t.optString("name"))));
		return ReplacementServer.ok("审批成功", null);
	}

	private static JSONObject planFrame(JSONObject plan, String type) throws Exception {
		return new JSONObject().put("type", type).put("date", now())
				.put("body", new JSONObject().put("serverid_id", plan.getLong("id")).put("visit_content", plan.optString("remark"))
						.put("create_time", plan.optString("createtime")).put("start_time", plan.optString("starttime"))
						.put("over_time", plan.optString("endtime")).put("create_user", plan.optString("createUser")));
	}

	/** Gives a held plan to its terminal as a PLAN_NEW push, as the company's console would. */
	public static void sendPlan(ReplacementServer server, long visitId) throws Exception {
		JSONObject plan = server.store.first("visits", "id", visitId);
		server.push.send(plan.getLong("terminalId"), planFrame(plan, "PLAN_NEW").put("id", "0"));
	}

	/**
	 * Visit content that a terminal gave for a client (at a sign-out): kept among the client's
	 * visit notes, and pushed to the terminal's handler as AUDIT_VIS. Returns the note.
	 */
	public static JSONObject visitContent(ReplacementServer server, JSONObject terminal, long customId, String content) throws Exception {
		JSONObject note = server.store.insert("visitContents", new JSONObject().put("customId", customId)
				.put("terminalId", terminal.getLong("id")).put("content", content).put("time", now()));
		if (terminal.has("handlerId")) {
			server.push.send(terminal.getLong("handlerId"), new JSONObject().put("type", "AUDIT_VIS").put("id", "0")
					.put("fm", terminal.getLong("id")).put("date", now())
					.put("body", new JSONObject().put("serverid_id", note.getLong("id")).put("custom_id", customId)
							.put("createtime", note.getString("time"))
							.put("visit_content", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)))));
		}
		return note;
	}

	private JSONObject client(String id) throws Exception {
		JSONObject client = store.first("clients", "id", id);
		if (client == null) {
			throw new Refusal("failure", "客户不存在");
		}
		return client;
	}

	private JSONObject plan(String id) throws Exception {
		JSONObject plan = store.first("visits", "id", id);
		if (plan == null) {
			throw new Refusal("failure", "拜访计划不存在");
		}
		return plan;
	}

	/** The name in pinyin without tones or spaces, e.g. 东方超市 gives dongfangchaoshi. */
	static synchronized String pinyin(String name) {
		if (pinyin == null) {
			pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return pinyin.transliterate(name).replaceAll("[^a-z]", "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
