package com.briroro.waiqintong.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.activity.*;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.db.DraftDBService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Marks: adding one (with photos, or as a draft), the list, the detail with its photos. */
@RunWith(RobolectricTestRunner.class)
public class MarkTest {
	private ReplacementServer server;
	private Activity apps;

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		Host.setLocation(39.9087, 116.4345);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apps = Host.tab(Host.login("13800000001", "111111"), R.id.radio_meassage);
	}

	/** A button of the attendance screen (opened from the apps tab, once located); gives the screen it opens. */
	private Activity fromUpload(int button) throws Exception {
		apps.findViewById(R.id.location_upload_Layout).performClick();
		Host.nextActivity(5000).findViewById(button).performClick();
		return Host.nextActivity(5000);
	}

	/** Picks a picture from the gallery for the mark; the first is 400×400, the size a draft keeps. */
	private void pickPhoto(Activity add, int n) throws Exception {
		add.findViewById(R.id.photo_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/media/" + n);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 400 + n, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Adds a channel mark with the photos through the add-mark screen. */
	private Activity addMark(String name, int photos) throws Exception {
		Activity add = fromUpload(R.id.maptoolBiaozhuImg);
		((EditText) add.findViewById(R.id.mark_name)).setText(name);
		((EditText) add.findViewById(R.id.mark_remark)).setText("每周二到货");
		((Spinner) add.findViewById(R.id.mark_type)).setSelection(1);
		for (int i = 0; i < photos; i++) {
			pickPhoto(add, i);
		}
		add.findViewById(R.id.titleSave).performClick();
		assertTrue(Host.waitFor(add::isFinishing, 10000));
		return add;
	}

	/** The mark list, by the history screen's 标注 tab. */
	private Activity markList() throws Exception {
		fromUpload(R.id.titleSave).findViewById(R.id.titlemessage).performClick();
		return Host.nextActivity(5000);
	}

	@Test
	public void addMarkPostsPhotosRefusesNoNameOffersDraft() throws Exception {
		Activity add = fromUpload(R.id.maptoolBiaozhuImg);
		((EditText) add.findViewById(R.id.mark_remark)).setText("没有名称");
		add.findViewById(R.id.titleSave).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.titleBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> "已保存到草稿箱".equals(ShadowToast.getTextOfLatestToast()), 5000));
		DraftDBService drafts = new DraftDBService(add);
		drafts.open();
		assertEquals("没有名称", drafts.getAllMark().get(0).getRemark());
		drafts.close();
		assertEquals(2, server.store.table("marks").size());

		add = addMark("新渠道商", 4);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject mark = server.store.first("marks", "name", "新渠道商");
		assertEquals("QD", mark.getString("type"));
		assertEquals(4, mark.getInt("images"));
		assertTrue(server.store.first("files", "name", "poi_" + mark.getLong("id") + "_3.jpg") != null);
		DBService db = new DBService(add);
		db.open();
		Cursor c = db.findMarkList(0);
		assertTrue(c.moveToFirst());
		assertEquals("渠道", c.getString(2));
		assertEquals(4, c.getString(8).split(",").length);
		db.close();
	}

	@Test
	public void markListShowsTypeIconAndLongPressDeletes() throws Exception {
		addMark("新渠道商", 0);
		Activity list = markList();
		ListView view = list.findViewById(R.id.mark_list_view);
		assertTrue(Host.waitFor(() -> view.getAdapter() != null, 5000));
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		assertEquals("渠道", ((TextView) row.findViewById(R.id.mark_type)).getText().toString());
		assertEquals(R.drawable.qd_max, shadowOf(row.findViewById(R.id.mark_img).getBackground()).getCreatedFromResId());
		view.getOnItemLongClickListener().onItemLongClick(view, row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Host.waitFor(() -> view.getAdapter().getCount() == 0, 5000));
	}

	@Test
	public void markDetailShowsPhotosAndOpensOne() throws Exception {
		addMark("新渠道商", 2);
		ListView view = markList().findViewById(R.id.mark_list_view);
		assertTrue(Host.waitFor(() -> view.getAdapter() != null, 5000));
		view.performItemClick(null, 0, 0);
		Activity detail = Host.nextActivity(5000);
		assertEquals("新渠道商", ((TextView) detail.findViewById(R.id.mark_detail_name)).getText().toString());
		assertEquals("2", ((TextView) detail.findViewById(R.id.mark_detail_imgscount)).getText().toString());
		Gallery gallery = detail.findViewById(R.id.mark_detail_imgs);
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		Activity image = Host.nextActivity(5000);
		assertEquals(MarkImageViewActivity.class, image.getClass());
		assertTrue(image.getIntent().getStringExtra("image_url").endsWith(".jpg"));
	}

	/** A mark without photos: its detail gives its text half the screen, and a swipe on the empty gallery is harmless. */
	@Test
	public void markDetailWithoutPhotosTakesASwipe() throws Exception {
		addMark("新渠道商", 0);
		ListView view = markList().findViewById(R.id.mark_list_view);
		assertTrue(Host.waitFor(() -> view.getAdapter() != null, 5000));
		view.performItemClick(null, 0, 0);
		Activity detail = Host.nextActivity(5000);
		TextView name = detail.findViewById(R.id.mark_detail_name);
		assertEquals(detail.getResources().getDisplayMetrics().widthPixels / 2, name.getMaxWidth());
		Gallery gallery = detail.findViewById(R.id.mark_detail_imgs);
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 40, 20, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 40, 20, 0));
		assertEquals("新渠道商", name.getText().toString());
		assertTrue(!detail.isFinishing());
	}
}
