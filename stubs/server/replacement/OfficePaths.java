package replacement;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import replacement.ReplacementServer.Refusal;

/**
 * Replacement server: applications and their decisions and transfers, work logs and their
 * reviews, work tasks, read marks of notices, and the knowledge base (wiki) with its files. An
 * application goes to the applicant's handler (AUDIT_REQ), a decision back to the applicant
 * (AUDIT_REP), a transfer to the new handler (AUDIT_DVH); a work log goes to the writer's handler
 * (WORKLOG_REQ) and its review back to the writer (WORKLOG_REP).
 */
public class OfficePaths {
	private static final String S = "/stom/service/";
	/** Where the wiki's files are served: this host is in stubs/hosts. */
	private static final String WIKI_FILES = "http://files.example/wiki/";
	private final ReplacementServer server;
	private final Store store;

	OfficePaths(ReplacementServer server) {
		this.server = server;
		this.store = server.store;
		server.on(S + "apply/submitbaseapply", this::submitApply);
		server.on(S + "apply/applybasepass", this::passApply);
		server.on(S + "apply/applybasetransfer", this::transferApply);
		server.on(S + "worklog/submitbaseworklog", this::submitWorklog);
		server.on(S + "worklog/worklogbasepass", this::passWorklog);
		server.on(S + "worktask/worktaskstatus", this::claimTask);
		server.on(S + "worktask/finishworktask", this::finishTask);
		server.on(S + "notifyterminal/upatenotifyterminal", this::readNotices);
		server.on(S + "wiki/loadWiki", this::loadWiki);
		server.prefix("/wiki/", req -> {
			JSONObject row = store.first("wiki", "id", req.path.substring("/wiki/".length()));
			return row == null || !row.has("content") ? null : row.getString("content").getBytes(StandardCharsets.UTF_8);
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Free text arrives Base64-encoded; it is kept as sent and relayed as it is. */
	private static String text(JSONObject p, String key) throws Exception {
		String value = p.optString(key);
		if (value.isEmpty()) {
			throw new Refusal("failure", "内容不能为空");
		}
		return value;
	}

	private JSONObject handlerOf(JSONObject terminal) throws Exception {
		JSONObject handler = terminal.has("handlerId") ? store.first("terminals", "id", terminal.get("handlerId")) : null;
		if (handler == null) {
			throw new Refusal("failure", "没有设置审批人");
		}
		return handler;
	}

	private JSONObject row(String table, JSONObject p, String key) throws Exception {
		JSONObject row = store.first(table, "id", p.optString(key));
		if (row == null) {
			throw new Refusal("failure", "记录不存在");
		}
		return row;
	}

	private Object submitApply(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		JSONObject handler = handlerOf(t);
		JSONObject apply = store.insert("applies", new JSONObject().put("terminalId", t.getLong("id"))
				.put("handlerId", handler.getLong("id")).put("type", p.optString("type")).put("content", text(p, "content"))
				.put("status", "W").put("applytime", now()));
		server.push.send(handler.getLong("id"), "AUDIT_REQ", applyBody(apply, t));
		return ReplacementServer.ok("申请已提交", new JSONObject().put("applytime", apply.getString("applytime"))
				.put("terminal_id", t.getLong("id")).put("terminal_name", t.optString("name")).put("id", apply.getLong("id")));
	}

	private static JSONObject applyBody(JSONObject apply, JSONObject applicant) throws Exception {
		return new JSONObject().put("apply_content", apply.getString("content")).put("apply_type", apply.getString("type"))
				.put("createtime", apply.getString("applytime")).put("terminal_id", applicant.getLong("id"))
				.put("terminal_name", applicant.optString("name")).put("serverid_id", apply.getLong("id"));
	}

	/** The waiting application that the calling terminal has to decide on. */
	private JSONObject waitingFor(JSONObject handler, JSONObject p) throws Exception {
		JSONObject apply = row("applies", p, "server_id");
		if (apply.getLong("handlerId") != handler.getLong("id")) {
			throw new Refusal("failure", "您不是该申请的审批人");
		}
		if (!"W".equals(apply.getString("status"))) {
			throw new Refusal("failure", "该申请已处理");
		}
		return apply;
	}

	private Object passApply(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		JSONObject apply = waitingFor(t, p);
		apply.put("status", p.optString("handle_status")).put("handleContent", text(p, "handle_content"))
				.put("handletime", now());
		server.push.send(apply.getLong("terminalId"), "AUDIT_REP", new JSONObject()
				.put("handle_content", apply.getString("handleContent")).put("handler_id", t.getLong("id"))
				.put("handler_name", t.optString("name")).put("handle_time", apply.getString("handletime"))
				.put("handle_status", apply.getString("status")).put("serverid_id", apply.getLong("id")));
		return ReplacementServer.ok("审批成功", new JSONObject().put("handletime", apply.getString("handletime"))
				.put("handlerName", t.optString("name")).put("handlerId", t.getLong("id")));
	}

	private Object transferApply(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		JSONObject apply = waitingFor(t, p);
		JSONObject next = store.first("terminals", "id", p.optString("handler_id"));
		if (next == null || next.getLong("company_id") != t.getLong("company_id") || next.getLong("id") == t.getLong("id")) {
			throw new Refusal("failure", "请选择其他同事");
		}
		apply.put("handlerId", next.getLong("id"));
		JSONObject applicant = store.first("terminals", "id", apply.get("terminalId"));
		server.push.send(next.getLong("id"), "AUDIT_DVH", applyBody(apply, applicant).put("ohandler_name", t.optString("name")));
		return ReplacementServer.ok("申请已转移", null);
	}

	private Object submitWorklog(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		JSONObject handler = handlerOf(t);
		JSONObject log = store.insert("worklogs", new JSONObject().put("terminalId", t.getLong("id"))
				.put("handlerId", handler.getLong("id")).put("type", p.optString("type")).put("content", text(p, "content"))
				.put("createtime", now()));
		server.push.send(handler.getLong("id"), frame("WORKLOG_REQ", t, new JSONObject().put("content", log.getString("content"))
				.put("createtime", log.getString("createtime")).put("worklog_type", log.getString("type"))
				.put("serverid_id", log.getLong("id"))));
		return ReplacementServer.ok("日志已提交", new JSONObject().put("createtime", log.getString("createtime"))
				.put("terminal_id", t.getLong("id")).put("terminal_name", t.optString("name")).put("id", log.getLong("id")));
	}

	/** A work-log frame: "fm" names the terminal it comes from. */
	private static JSONObject frame(String type, JSONObject from, JSONObject body) throws Exception {
		return new JSONObject().put("body", body).put("type", type).put("fm", String.valueOf(from.getLong("id")))
				.put("date", now());
	}

	private Object passWorklog(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		JSONObject log = row("worklogs", p, "server_id");
		if (log.getLong("handlerId") != t.getLong("id")) {
			throw new Refusal("failure", "您不是该日志的批阅人");
		}
		if (log.has("handleContent")) {
			throw new Refusal("failure", "该日志已批阅");
		}
		log.put("handleContent", text(p, "handle_content")).put("handletime", now());
		server.push.send(log.getLong("terminalId"), frame("WORKLOG_REP", t, new JSONObject()
				.put("handle_content", log.getString("handleContent")).put("handle_time", log.getString("handletime"))
				.put("serverid_id", log.getLong("id"))));
		return ReplacementServer.ok("批阅成功", new JSONObject().put("handletime", log.getString("handletime"))
				.put("handlerName", t.optString("name")).put("handlerId", t.getLong("id")));
	}

	/** A task given to the calling terminal. */
	private JSONObject task(JSONObject t, JSONObject p) throws Exception {
		JSONObject task = row("worktasks", p, "worktask_id");
		if (task.getLong("terminalId") != t.getLong("id")) {
			throw new Refusal("failure", "该任务不是下发给您的");
		}
		return task;
	}

	private Object claimTask(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject task = task(server.terminal(p), p);
		if (task.has("claimtime")) {
			throw new Refusal("failure", "该任务已认领");
		}
		task.put("claimtime", now());
		return ReplacementServer.ok("认领成功", new JSONObject().put("iDate", task.getString("claimtime")));
	}

	private Object finishTask(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject task = task(server.terminal(p), p);
		if (!task.has("claimtime") || task.has("remark")) {
			throw new Refusal("failure", "该任务未认领或已完成");
		}
		task.put("remark", p.optString("over_remark")).put("finishtime", now());
		return ReplacementServer.ok("任务已完成", null);
	}

	/** Marks the notices in notifyIds (a comma list) read or unread for the calling terminal. */
	private Object readNotices(Req req) throws Exception {
		JSONObject p = req.param();
		JSONObject t = server.terminal(p);
		List<Long> ids = new ArrayList<Long>();
		for (String id : p.optString("notifyIds").split(",", -1)) {
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				throw new Refusal("failure", "通知编号有误");
			}
		}
		for (long id : ids) {
			JSONObject read = null;
			for (JSONObject r : store.find("notice_reads", "noticeId", id)) {
				read = r.getLong("terminalId") == t.getLong("id") ? r : read;
			}
			if (read == null) {
				read = store.insert("notice_reads", new JSONObject().put("noticeId", id).put("terminalId", t.getLong("id")));
			}
			read.put("readstatus", p.optString("readstatus"));
		}
		return ReplacementServer.ok("", null);
	}

	/** The wiki tree, each parent before its children; files carry their size and URL. */
	private Object loadWiki(Req req) throws Exception {
		server.terminal(req.param());
		JSONArray data = new JSONArray();
		addWiki(data, 0);
		return ReplacementServer.ok("", data);
	}

	private void addWiki(JSONArray data, long parentId) throws Exception {
		for (JSONObject row : store.find("wiki", "pId", parentId)) {
			JSONObject node = new JSONObject().put("id", String.valueOf(row.getLong("id")))
					.put("pId", String.valueOf(parentId)).put("name", row.getString("name")).put("type", row.getString("type"));
			if ("P".equals(row.getString("type"))) {
				int bytes = row.optString("content").getBytes(StandardCharsets.UTF_8).length;
				node.put("fileData", String.format("%.1fKb", bytes / 1024.0)).put("path", WIKI_FILES + row.getLong("id"));
			}
			data.put(node);
			addWiki(data, row.getLong("id"));
		}
	}
}
