package replacement;

import org.json.JSONArray;
import org.json.JSONObject;

import replacement.ReplacementServer.Refusal;

/**
 * Replacement server: what the background service posts (the terminal's location parameters, its
 * positions) and what the push handlers fetch (a visit plan's clients), plus the work-log submits
 * that the service sends again from its offline cache and the plug-in's stored log.
 *
 * getterminalparamimei and uploadLocus belong to the location area (LocationPaths),
 * getpoiByVisitPoiId to the visit area, submitbaseworklog to the work-log area and
 * bizjhworkdiary/save to the plug-in (its stored log is sent again by the service); they are here
 * under the same paths for the service's own runs, and whichever stands last in ReplacementServer
 * answers.
 */
public class MessagePaths {
	private final ReplacementServer server;
	private final Store store;

	MessagePaths(ReplacementServer server) {
		this.server = server;
		this.store = server.store;
		server.on("/stom/service/terminalparam/getterminalparamimei", req -> {
			JSONObject t = server.terminal(req.param());
			JSONObject p = store.first("terminalparams", "terminal_id", t.get("id"));
			if (p == null) {
				throw new Refusal("failure", "未设置定位参数");
			}
			JSONObject data = new JSONObject();
			for (String key : new String[] { "paramType", "locationType", "startTime", "endTime", "inRate", "outRate",
					"timepoint", "week" }) {
				data.put(key, p.get(key));
			}
			return ReplacementServer.ok("", data);
		});
		server.on("/stom/service/mobilelocus/uploadLocus", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONArray data = p.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject point = data.getJSONObject(i);
				store.insert("locus", new JSONObject().put("terminal_id", t.get("id"))
						.put("local_type", point.optString("local_type")).put("address", point.optString("address"))
						.put("lng", point.getDouble("lng")).put("lat", point.getDouble("lat"))
						.put("accuracy", point.optDouble("accuracy")).put("createtime", point.optString("createtime")));
			}
			return ReplacementServer.ok("", null);
		});
		server.on("/stom/service/poi/getpoiByVisitPoiId", req -> {
			JSONObject p = req.param();
			server.terminal(p);
			JSONObject visit = store.first("visits", "id", p.optString("serverid_id"));
			if (visit == null) {
				throw new Refusal("failure", "拜访计划不存在");
			}
			JSONArray data = new JSONArray();
			for (String id : visit.optString("customIds").split(",")) {
				JSONObject c = store.first("clients", "id", id.trim());
				if (c == null) {
					continue;
				}
				JSONArray linkmen = new JSONArray();
				for (JSONObject l : store.find("contacts", "clientId", c.get("id"))) {
					linkmen.put(new JSONObject().put("id", l.get("id")).put("linkname", l.optString("linkname"))
							.put("linkmobile", l.optString("linkmobile")).put("officetel", l.optString("officetel"))
							.put("email", l.optString("email")).put("remark", l.optString("remark")));
				}
				data.put(new JSONObject().put("customId", c.get("id")).put("name", c.optString("name"))
						.put("telphone", c.optString("telphone")).put("faxphone", c.optString("faxphone"))
						.put("uri", c.optString("uri")).put("address", c.optString("address"))
						.put("email", c.optString("email")).put("createtime", c.optString("createtime"))
						.put("namePinyin", c.optString("namePinyin")).put("linkmanList", linkmen));
			}
			return ReplacementServer.ok("", data);
		});
		server.on("/stom/service/worklog/submitbaseworklog", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			JSONObject log = store.insert("worklogs", new JSONObject().put("terminal_id", t.get("id"))
					.put("type", p.optString("type")).put("content", p.optString("content"))
					.put("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
			return ReplacementServer.ok("提交成功", new JSONObject().put("id", log.get("id"))
					.put("createtime", log.get("createtime")).put("terminal_id", t.get("id"))
					.put("terminal_name", t.optString("name")));
		});
		server.on("/stom/bizjh/bizjhworkdiary/save", req -> {
			JSONObject p = req.param();
			JSONObject t = store.first("terminals", "imei", p.optString("imei"));
			if (t == null) {
				throw new Refusal("imei_error", "本机未授权");
			}
			store.insert("jhworklogs", p.put("terminal_id", t.get("id")));
			return ReplacementServer.ok("保存成功", null);
		});
	}
}
