package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.briroro.waiqintong.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei("860000000000009");
	}

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void registerLinkRegistersWithAChosenCompanyAndTheAccountLogsIn() throws Exception {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Host.nextActivity(10000).findViewById(R.id.reg_account_view).performClick();
		Activity agreement = Host.nextActivity(5000);
		assertEquals(RegagreementActivity.class, agreement.getClass());
		agreement.findViewById(R.id.next_img_btn).performClick();
		Activity reg = Host.nextActivity(5000);
		fill(reg, R.id.write_mobile_edittxt, "13800000009");
		fill(reg, R.id.write_name_edittxt, "赵六");
		fill(reg, R.id.write_pwd_edittxt, "999999");
		reg.findViewById(R.id.titleSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.company_list) != null, 10000));
		ListView companies = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.company_list);
		assertEquals("示例商贸公司", companies.getAdapter().getItem(0));
		shadowOf(companies).performItemClick(0);
		assertEquals("示例商贸公司", text(reg, R.id.write_company_edittxt));
		reg.findViewById(R.id.titleSave).performClick();

		Activity login = Host.nextActivity(10000);
		assertEquals("13800000009", text(login, R.id.write_mobile_edittxt));
		fill(login, R.id.write_password_edittxt, "999999");
		fill(login, R.id.write_group_edittxt, "demo");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class, Host.nextActivity(20000).getClass());
		// the new account is among the company's contacts, filed under its letter
		assertEquals("zhaoliu", Host.rows("select namepinyin from t_mobile_terminal where terminal_name = '赵六'").get(0)[0]);
	}

	@Test
	public void registerAndRegwritedataScreensRegisterWhenStarted() throws Exception {
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Host.nextActivity(10000);
		Activity register = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		fill(register, R.id.name, "周七");
		fill(register, R.id.mobile, "13800000007");
		fill(register, R.id.md5pwd, "777777");
		register.findViewById(R.id.create_user_icon).performClick();
		assertEquals("13800000007", text(Host.nextActivity(10000), R.id.write_mobile_edittxt));
		assertNotNull(server.store.first("terminals", "mobile", "13800000007"));

		Activity reg = Host.start(new Intent(RuntimeEnvironment.getApplication(), RegwritedataActivity.class));
		fill(reg, R.id.write_mobile_edittxt, "13800000008");
		reg.findViewById(R.id.send_valcode_btn).performClick();
		assertTrue(Host.waitFor(() -> !reg.findViewById(R.id.write_mobile_edittxt).isEnabled(), 10000));
		fill(reg, R.id.write_valcode_edittxt, server.accounts.codeFor("13800000008"));
		fill(reg, R.id.write_name_edittxt, "吴八");
		fill(reg, R.id.write_pwd_edittxt, "888888");
		fill(reg, R.id.write_qpwd_edittxt, "888888");
		reg.findViewById(R.id.titleSave).performClick();
		assertEquals("13800000008", text(Host.nextActivity(10000), R.id.write_mobile_edittxt));
		assertEquals("888888", server.store.first("terminals", "mobile", "13800000008").getString("pwd"));
	}
}
