package replacement;

import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import replacement.ReplacementServer.Refusal;

/**
 * Replacement server: accounts (login, registration, verification codes, passwords, profile,
 * portraits), feedback, the version record with its file, and crash reports.
 */
public class AccountPaths {
	private static final String S = "/stom/service/mobileterminal/";
	private final ReplacementServer server;
	private final Store store;
	private final Random random = new Random();

	AccountPaths(ReplacementServer server) {
		this.server = server;
		this.store = server.store;
		server.accounts = this;
		server.on(S + "loginmobileterminal", this::login);
		server.on(S + "getcompanyters", this::companyTerminals);
		server.on(S + "secondreg", this::secondReg);
		server.on(S + "submitmobileterminal", req -> {
			JSONObject p = req.param();
			server.checkKey(p);
			return register(p.optString("mobile"), p.optString("name"), p.optString("pwd"), p.optString("imei"),
					store.first("companies", "key", p.optString("key")));
		});
		server.on(S + "submitmobilereg", req -> sendCode(req.param(), false));
		server.on(S + "submitdatareg", req -> {
			JSONObject p = req.param();
			server.checkKey(p);
			checkCode(p);
			return register(p.optString("mobile"), p.optString("name"), p.optString("password"), p.optString("imei"),
					store.first("companies", "key", p.optString("key")));
		});
		server.on(S + "getspwdvalcode", req -> sendCode(req.param(), true));
		server.on(S + "submitresetpwd", req -> {
			JSONObject p = req.param();
			server.checkKey(p);
			checkCode(p);
			terminalByMobile(p.optString("mobile")).put("pwd", p.optString("password"));
			return ReplacementServer.ok("密码已重置", null);
		});
		server.on(S + "resetpwd", req -> {
			JSONObject p = req.param();
			JSONObject terminal = server.terminal(p);
			if (!terminal.optString("pwd").equals(p.optString("oldpwd"))) {
				throw new Refusal("failure", "原密码错误");
			}
			terminal.put("pwd", p.optString("newpwd"));
			return ReplacementServer.ok("密码修改成功", null);
		});
		server.on(S + "getmobileterminal", req -> {
			JSONObject t = server.terminal(req.param());
			return ReplacementServer.ok("", new JSONObject().put("id", t.getLong("id")).put("name", t.optString("name"))
					.put("email", t.optString("email")).put("mobile", t.optString("mobile")).put("nike", t.optString("nicke"))
					.put("topimg", t.optString("topImg")).put("sex", t.optString("sex")).put("area", t.optString("area"))
					.put("autograph", t.optString("autograph")).put("mobiletype", t.optString("mobiletype")));
		});
		server.on(S + "updatemobileterminal", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			for (String key : new String[] { "name", "nicke", "mobile", "sex", "area", "autograph", "email" }) {
				t.put(key, p.optString(key));
			}
			t.put("namePinyin", ClientPaths.pinyin(t.optString("name")));
			return ReplacementServer.ok("保存成功", null);
		});
		server.on(S + "uploadphoto", req -> {
			JSONObject t = server.terminal(new JSONObject(req.fields.get("param")));
			String name = t.getLong("id") + ".jpg";
			store.delete("files", "name", name);
			store.insert("files", new JSONObject().put("name", name).put("data", Base64.getEncoder().encodeToString(req.files.get("imageFile"))));
			t.put("topImg", name);
			return ReplacementServer.ok("", name);
		});
		server.on(S + "loginout", req -> {
			server.terminal(req.param()).put("loggedIn", false);
			return ReplacementServer.ok("", null);
		});
		server.on(S + "updateVersion", req -> {
			JSONObject p = req.param();
			server.terminal(p).put("softVersion", p.optString("softVersion")).put("mobileVersion", p.optString("mobileVersion"));
			return ReplacementServer.ok("", null);
		});
		server.on("/stom/service/feedback/submitbasefeedback", req -> {
			JSONObject p = req.param();
			JSONObject t = server.terminal(p);
			store.insert("feedback", new JSONObject().put("terminalId", t.getLong("id"))
					.put("content", new String(Base64.getMimeDecoder().decode(p.optString("content")), "UTF-8")));
			return ReplacementServer.ok("感谢您的反馈", null);
		});
		server.on("/version", req -> {
			JSONObject v = store.settings.getJSONObject("version");
			return ReplacementServer.ok("", new JSONObject().put("redate", v.getString("redate"))
					.put("versionnumber", v.getString("versionnumber")).put("remark", v.getString("remark"))
					.put("fileid", v.getString("fileid")));
		});
		server.on("/d", this::download);
		server.on("/debuggg", req -> {
			store.insert("crashes", new JSONObject(req.fields));
			return "OK";
		});
		for (String path : new String[] { "/fserver/topimg/", "/wqt_fserver/topimg/", "/fserver/label/" }) {
			server.prefix(path, req -> {
				JSONObject file = store.first("files", "name", req.path.substring(req.path.lastIndexOf('/') + 1));
				return file == null ? null : Base64.getDecoder().decode(file.getString("data"));
			});
		}
	}

	private Object login(Req req) throws Exception {
		JSONObject p = req.param();
		server.checkKey(p);
		JSONObject company = store.first("companies", "corpdomain", p.optString("corpdomain"));
		JSONObject t = store.first("terminals", "mobile", p.optString("mobile"));
		if (company == null || t == null || t.getLong("company_id") != company.getLong("id")) {
			throw new Refusal("failure", "账号或集团号不存在");
		}
		if (!t.optString("pwd").equals(p.optString("pwd"))) {
			throw new Refusal("failure", "密码错误");
		}
		if (!t.optString("imei").equals(p.optString("imei"))) {
			throw new Refusal("imei_error", "本机未授权，请联系管理员");
		}
		t.put("versionName", p.optString("versionName")).put("loggedIn", true);
		return ReplacementServer.ok("", new JSONObject().put("id", t.getLong("id")).put("topImg", t.optString("topImg"))
				.put("company_id", String.valueOf(t.getLong("company_id"))).put("areaId", t.getLong("areaId")));
	}

	/** The company's terminals, grouped by the first letter of their pinyin. */
	private Object companyTerminals(Req req) throws Exception {
		JSONObject me = server.terminal(req.param());
		JSONObject data = new JSONObject();
		for (JSONObject t : store.find("terminals", "company_id", me.getLong("company_id"))) {
			String pinyin = t.optString("namePinyin");
			String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			if (!data.has(letter)) {
				data.put(letter, new JSONArray());
			}
			data.getJSONArray(letter).put(new JSONObject().put("id", t.getLong("id")).put("name", t.optString("name"))
					.put("nicke", t.optString("nicke")).put("topimg", t.optString("topImg")).put("mobile", t.optString("mobile"))
					.put("autograph", t.optString("autograph")).put("namePinyin", pinyin));
		}
		return ReplacementServer.ok("", data);
	}

	/** One-step registration; without a company, the reply lists the companies to choose from. */
	private Object secondReg(Req req) throws Exception {
		JSONObject p = req.param();
		server.checkKey(p);
		JSONObject company = store.first("companies", "title", p.optString("company"));
		if (company == null) {
			JSONArray titles = new JSONArray();
			for (JSONObject c : store.table("companies")) {
				titles.put(new JSONObject().put("title", c.getString("title")));
			}
			return new JSONObject().put("result", "").put("msg", "请选择企业").put("data", titles).toString();
		}
		return register(p.optString("mobile"), p.optString("username"), p.optString("password"), p.optString("imei"), company);
	}

	private String register(String mobile, String name, String pwd, String imei, JSONObject company) throws Exception {
		if (mobile.isEmpty() || store.first("terminals", "mobile", mobile) != null) {
			throw new Refusal("failure", "该手机号已注册");
		}
		store.insert("terminals", new JSONObject().put("company_id", company.getLong("id")).put("mobile", mobile)
				.put("pwd", pwd).put("imei", imei).put("name", name).put("nicke", name).put("namePinyin", ClientPaths.pinyin(name))
				.put("areaId", 0).put("area", "").put("topImg", "").put("mobiletype", "1"));
		return ReplacementServer.ok("注册成功", null);
	}

	/** Sends a verification code to the mobile, as a text message would; codeFor reads it. */
	private Object sendCode(JSONObject p, boolean mustExist) throws Exception {
		server.checkKey(p);
		String mobile = p.optString("mobile");
		if (mustExist) {
			terminalByMobile(mobile);
		} else if (store.first("terminals", "mobile", mobile) != null) {
			throw new Refusal("failure", "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes().put(mobile, code);
		System.out.println("Verification code for " + mobile + ": " + code);
		return ReplacementServer.ok("验证码已发送", null);
	}

	/** The code last sent to the mobile. */
	public String codeFor(String mobile) throws Exception {
		return codes().optString(mobile);
	}

	private JSONObject codes() throws Exception {
		if (!store.settings.has("codes")) {
			store.settings.put("codes", new JSONObject());
		}
		return store.settings.getJSONObject("codes");
	}

	private void checkCode(JSONObject p) throws Exception {
		String code = codeFor(p.optString("mobile"));
		if (code.isEmpty() || !code.equals(p.optString("valcode"))) {
			throw new Refusal("failure", "验证码错误");
		}
		codes().remove(p.optString("mobile"));
	}

	private JSONObject terminalByMobile(String mobile) throws Exception {
		JSONObject t = store.first("terminals", "mobile", mobile);
		if (t == null) {
			throw new Refusal("failure", "该手机号未注册");
		}
		return t;
	}

	/** The update file; a Range request resumes a partial download. */
	private Object download(Req req) throws Exception {
		byte[] file = Base64.getDecoder().decode(store.settings.getJSONObject("version").getString("file"));
		int from = 0;
		String range = req.header("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Math.min(file.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
		}
		req.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (range != null) {
			req.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		}
		req.exchange.sendResponseHeaders(range != null ? 206 : 200, file.length - from);
		req.exchange.getResponseBody().write(file, from, file.length - from);
		req.exchange.getResponseBody().close();
		return ReplacementServer.WRITTEN;
	}
}
