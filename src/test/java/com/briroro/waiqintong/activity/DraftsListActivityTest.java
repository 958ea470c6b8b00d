package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroro.waiqintong.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.ReplacementServer;

/** Drafts: back on a writing screen keeps the text as a draft; the draft box counts, reopens and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class DraftsListActivityTest {

	/** Opens a writing screen from the apps tab, types, goes back and keeps the text as a draft. */
	private static void keepDraft(Activity apps, int entry, int edit, String text) throws Exception {
		apps.findViewById(entry).performClick();
		Host.nextActivity(5000).findViewById(R.id.titleSave).performClick();
		Activity write = Host.nextActivity(5000);
		((EditText) write.findViewById(edit)).setText(text);
		write.findViewById(R.id.titleBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void longPressFirst(ListView list) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
	}

	@Test
	public void draftsAreCountedReopenedAndDeleted() throws Exception {
		ReplacementServer.start();
		Activity main = Host.login(Host.IMEI, "13800000001", "111111");
		Activity apps = Host.start(new Intent(main, AppActivity.class));
		keepDraft(apps, R.id.apply_Layout, R.id.apply_content_edit, "申请购买一台打印机");
		keepDraft(apps, R.id.work_log_Layout, R.id.worklog_content_edit, "本周走访客户十家");

		Host.start(new Intent(main, SettingActivity.class)).findViewById(R.id.draftsLayout).performClick();
		Activity drafts = Host.nextActivity(5000);
		assertEquals("申请(1)", ((TextView) drafts.findViewById(R.id.apply_text)).getText().toString());
		assertEquals("日志(1)", ((TextView) drafts.findViewById(R.id.log_text)).getText().toString());

		drafts.findViewById(R.id.apply_parent).performClick();
		Activity detail = Host.nextActivity(5000);
		ListView list = (ListView) detail.findViewById(R.id.draft_lsit);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity write = Host.nextActivity(5000);
		assertEquals(WriteApplyActivity.class, write.getClass());
		assertEquals("申请购买一台打印机", ((EditText) write.findViewById(R.id.apply_content_edit)).getText().toString());
		longPressFirst(list);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.one_layout).performClick();
		assertEquals(0, list.getAdapter().getCount());

		drafts.findViewById(R.id.log_parent).performClick();
		ListView logs = (ListView) Host.nextActivity(5000).findViewById(R.id.draft_lsit);
		longPressFirst(logs);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.all_layout).performClick();
		assertEquals(0, logs.getAdapter().getCount());
	}

	/** A finger held on a draft shows the delete popup and does not open the draft as well. */
	@Test
	public void longPressOnADraftOnlyOffersDelete() throws Exception {
		ReplacementServer.start();
		Activity main = Host.login(Host.IMEI, "13800000001", "111111");
		keepDraft(Host.start(new Intent(main, AppActivity.class)), R.id.apply_Layout, R.id.apply_content_edit, "申请购买一台打印机");
		shadowOf(Looper.getMainLooper()).idle();
		Activity detail = Host.start(new Intent(main, DraftDetailActivity.class).putExtra("type", 1));
		ListView list = (ListView) detail.findViewById(R.id.draft_lsit);
		assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 5000));
		View row = list.getChildAt(0);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
