package com.briroro.waiqintong.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.*;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.vo.VisitMarkVO;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Nearby points, sign-in and sign-out, visit content, sign history. The phone stands at customer 1 (东方超市). */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
	private ReplacementServer server;
	private Activity apps;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Host.setLocation(39.9087, 116.4345);
		apps = Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage);
	}

	/** The attendance screen, from the apps tab, once it has located. */
	private Activity upload() throws Exception {
		apps.findViewById(R.id.location_upload_Layout).performClick();
		return Host.nextActivity(5000);
	}

	/** Row i of a list screen, once its list is loaded. */
	private View row(Activity screen, int i) throws Exception {
		ListView list = screen.findViewById(R.id.signin_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
		return list.getAdapter().getView(i, null, list);
	}

	/** Clicks a button of row i; the screen reopens itself on success. */
	private Activity click(Activity screen, int i, int button) throws Exception {
		row(screen, i).findViewById(button).performClick();
		return Host.nextActivity(10000);
	}

	private JSONObject sign(long poiId) throws Exception {
		return server.store.first("signs", "poiId", poiId);
	}

	private boolean signed(Activity screen, long markId, String status) {
		DBService db = new DBService(screen);
		db.open();
		try {
			return db.checkSign(markId, status);
		} finally {
			db.close();
		}
	}

	@Test
	public void nearbyPointsSignInAndOut() throws Exception {
		upload().findViewById(R.id.maptoolQdImg).performClick();
		Activity screen = Host.nextActivity(5000);
		assertEquals("39.9087,116.4345", ((TextView) screen.findViewById(R.id.location_address)).getText().toString());
		View first = row(screen, 0);
		assertEquals(4, ((ListView) screen.findViewById(R.id.signin_list_view)).getAdapter().getCount());
		assertEquals("东方超市[客户]", ((TextView) first.findViewById(R.id.poi_mark_name)).getText().toString());
		assertEquals("0米", ((TextView) first.findViewById(R.id.poi_mark_createtime)).getText().toString());
		assertEquals("68米", ((TextView) row(screen, 1).findViewById(R.id.poi_mark_createtime)).getText().toString());
		// A visit plan of this terminal holds customer 1, and the phone has its visit mark.
		long plan = server.store.insert("visits", new JSONObject().put("terminalId", 1).put("customIds", "1,2")).getLong("id");
		DBService db = new DBService(screen);
		db.open();
		VisitMarkVO mark = new VisitMarkVO();
		mark.setVisitID(plan);
		mark.setCustomId(1L);
		mark.setCustomName("东方超市");
		db.saveVisitMark(mark);
		db.close();

		screen = click(screen, 0, R.id.signInImgBtn);
		assertEquals("C", sign(1).getString("poiType"));
		assertTrue(signed(screen, 1, "I"));
		View visited = row(screen, 0);
		assertEquals(View.GONE, visited.findViewById(R.id.signInImgBtn).getVisibility());
		// The customer's row counts its visit; the store's row, in that row's view reused, shows none.
		assertEquals("1次拜访", ((TextView) visited.findViewById(R.id.poi_mark_address)).getText().toString());
		ListView list = screen.findViewById(R.id.signin_list_view);
		TextView visits = list.getAdapter().getView(1, visited, list).findViewById(R.id.poi_mark_address);
		assertEquals("", visits.getText().toString());
		assertFalse(visits.hasOnClickListeners());
		db.open();
		Cursor c = db.findVisitMarkListByVisitID(plan);
		c.moveToFirst();
		assertNotEquals("null", c.getString(3));
		c.close();
		db.close();

		// Another point (a store mark) signs out directly.
		screen = click(screen, 1, R.id.signInImgBtn);
		screen = click(screen, 1, R.id.signOutImgBtn);
		assertEquals("O", sign(101).getString("status"));
		assertTrue(signed(screen, 101, "O"));

		// A customer asks first; without content it signs out at once.
		row(screen, 0).findViewById(R.id.signOutImgBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		screen = Host.nextActivity(10000);
		assertEquals("O", sign(1).getString("status"));
		assertTrue(signed(screen, 1, "O"));
		db.open();
		c = db.findVisitMarkListByVisitID(plan);
		c.moveToFirst();
		assertNotEquals("null", c.getString(4));
		c.close();
		db.close();
	}

	@Test
	public void visitContentGoesWithTheSignOut() throws Exception {
		upload().findViewById(R.id.maptoolQdImg).performClick();
		Activity screen = click(Host.nextActivity(5000), 0, R.id.signInImgBtn);
		row(screen, 0).findViewById(R.id.signOutImgBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity content = Host.nextActivity(5000);
		content.findViewById(R.id.titleSave).performClick();
		assertEquals("拜访内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) content.findViewById(R.id.worklog_handle_content_edit)).setText("店长说下周补货'饮料'");
		content.findViewById(R.id.titleSave).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(content::isFinishing, 10000));
		assertEquals("O", sign(1).getString("status"));
		List<JSONObject> notes = server.store.find("visitContents", "customId", 1);
		assertEquals("店长说下周补货'饮料'", notes.get(notes.size() - 1).getString("content"));
		assertTrue(signed(content, 1, "O"));
	}

	@Test
	public void signHistorySignsOut() throws Exception {
		upload().findViewById(R.id.maptoolQdImg).performClick();
		click(Host.nextActivity(5000), 1, R.id.signInImgBtn);
		upload().findViewById(R.id.titleSave).performClick();
		Host.nextActivity(5000).findViewById(R.id.titlecomment).performClick();
		Activity history = Host.nextActivity(5000);
		View first = row(history, 0);
		assertEquals("东方超市建国路店[门店]", ((TextView) first.findViewById(R.id.poi_mark_name)).getText().toString());
		first.findViewById(R.id.signOutImgBtn).performClick();
		assertTrue(Host.waitFor(history::isFinishing, 10000));
		assertEquals("O", sign(101).getString("status"));
		assertTrue(signed(history, 101, "O"));
	}
}
