package com.briroro.waiqintong.mokexun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.AppActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.activity.WelComeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.PluginPaths;
import replacement.ReplacementServer;

/**
 * Name cards: the scanner app hands the card server a card for this terminal, and the card list
 * fetches it into t_namecard and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class NameCardsActivityTest {
	private static final String SCANNER = "cn.meldetro.activity";
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		// The scanner app is installed.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(SCANNER);
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = SCANNER;
		scanner.activityInfo.name = SCANNER + ".MainActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, scanner);
	}

	@Test
	public void scannedCardIsListedAndShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WelComeActivity.class).setup();
		Activity login = Host.nextActivity(10000);
		((EditText) login.findViewById(R.id.write_mobile_edittxt)).setText("13800000001");
		((EditText) login.findViewById(R.id.write_password_edittxt)).setText("111111");
		((EditText) login.findViewById(R.id.write_group_edittxt)).setText("demo");
		login.findViewById(R.id.login_btn).performClick();
		Activity main = Host.nextActivity(20000);
		// MainActivity's first tab; its LocalActivityManager cannot start it under Robolectric.
		AppActivity apps = (AppActivity) Host.start(new Intent(main, AppActivity.class));

		apps.findViewById(R.id.name_cards_layout).performClick();
		Activity cards = Host.nextActivity(5000);
		assertTrue(cards instanceof NameCardsActivity);
		cards.findViewById(R.id.titleSave).performClick();
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals(SCANNER, scan.getComponent().getPackageName());
		assertEquals("1", scan.getStringExtra("uid"));

		// The scanner app's part: it hands the card server the card it scanned for uid 1.
		PluginPaths.scanCard(server, "1", new JSONObject().put("name", "周明").put("title", "采购经理")
				.put("mobile1", "13911112222").put("email", "zhouming@yaofang.example").put("companyName", "明康药房")
				.put("companyAddress", "朝阳区望京街10号").put("website", "www.mingkang.example"));
		cards.finish();
		apps.findViewById(R.id.name_cards_layout).performClick();
		Activity again = Host.nextActivity(5000);
		ListView list = (ListView) again.findViewById(R.id.name_card_listview);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		assertFalse(server.store.first("namecards", "uid", "1").getBoolean("unread"));
		View row = list.getChildAt(1);
		assertEquals("13911112222", ((TextView) row.findViewById(R.id.tv_namecard_mobile)).getText().toString());
		list.performItemClick(row, 1, 0);
		Activity detail = Host.nextActivity(5000);
		assertTrue(detail instanceof NameCardsDetailActivity);
		assertEquals("周明", ((TextView) detail.findViewById(R.id.namecard_name)).getText().toString());
		assertEquals("明康药房", ((TextView) detail.findViewById(R.id.namecard_companyname)).getText().toString());
		assertEquals("www.mingkang.example", ((TextView) detail.findViewById(R.id.namecard_website)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.namecard_fax_layout).getVisibility());
	}
}
