package com.briroro.waiqintong.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.Host;
import com.briroro.waiqintong.vo.IMessageVO;
import com.briroro.waiqintong.vo.MobileTerminalVO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import replacement.ReplacementServer;

/**
 * Chat (ChatActivity) and its group members (GroupIMessageUserActivity). The phone under test is
 * terminal 1; the other phones are terminals 2 and 3 on the push channel (Phone), and every chat
 * frame goes through the push stand-in's relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private ReplacementServer server;
	private Application app;
	private final List<Phone> phones = new ArrayList<Phone>();

	@Before
	public void setUp() throws Exception {
		server = ReplacementServer.start();
		Host.setImei(Host.IMEI);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		for (Phone phone : phones) {
			phone.socket.close();
		}
	}

	@Test
	public void twoPhonesChatThroughTheRelay() throws Exception {
		Phone lina = phone("860000000000002", 2);
		Activity main = Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));
		// a phone that has had many conversations: the new one gets an id above 127
		SQLiteDatabase db = app.openOrCreateDatabase("waiqintong", Context.MODE_PRIVATE, null);
		db.execSQL("insert into t_message_group (type, key, noread) values ('IMESSAGE', '1,3', 0)");
		db.execSQL("update sqlite_sequence set seq = 200 where name = 't_message_group'");
		db.close();

		// contacts tab, 李娜, send a message: the 1:1 chat opens
		Activity contacts = Host.start(new Intent(main, ContactListActivity.class));
		ListView list = (ListView) contacts.findViewById(R.id.contact_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		int position = position(list.getAdapter(), "李娜");
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Activity detail = Host.nextActivity(5000);
		detail.findViewById(R.id.send_im_btn).performClick();
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ChatActivity chat = open.get();
		assertEquals("1,2", chat.getIntent().getStringExtra("terminal_ids"));
		assertEquals("李娜", ((TextView) chat.findViewById(R.id.titleText)).getText().toString());
		long group = ChatActivity.messageID;
		assertTrue(group > 127);

		// text goes out to the other phone through the relay
		((EditText) chat.findViewById(R.id.print_message_text)).setText("你好，明天见");
		chat.findViewById(R.id.send_message_btn).performClick();
		JSONObject text = lina.next("TEXT");
		assertEquals("你好，明天见", new String(Base64.getDecoder().decode(text.getString("body")), StandardCharsets.UTF_8));
		assertEquals("1", text.getString("fm"));
		assertEquals("2", text.getString("to"));
		assertEquals("我:你好，明天见", groupRow(group).get("last_content"));

		// its answer appears in the open chat, with no notification
		lina.send("{'len': 0, 'id': '0', 'to': '1', 'date': '','type':'TEXT','fm':'2','body':'" + b64("好的".getBytes()) + "'}eof");
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		assertTrue(Host.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2, 10000));
		assertEquals("好的", ((IMessageVO) messages.getAdapter().getItem(1)).getContent());
		assertEquals(0, notifications().size());

		// a camera picture goes out
		chat.findViewById(R.id.sendimg_type_btn).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
		JSONObject picture = lina.next("IMAGE");
		String sentPath = ((IMessageVO) messages.getAdapter().getItem(2)).getContent();
		assertArrayEquals(Files.readAllBytes(Paths.get(sentPath)), Base64.getDecoder().decode(picture.getString("body")));

		// with the chat closed, a picture from 李娜 comes as a notification that opens the chat
		open.pause().stop().destroy();
		byte[] jpeg = Files.readAllBytes(Paths.get(sentPath));
		lina.send("{'len': 0, 'id': '0', 'to': '1', 'date': '','type':'IMAGE','fm':'2','body':'" + b64(jpeg) + "'}eof");
		assertTrue(Host.waitFor(() -> notifications().size() == 1, 10000));
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(String.valueOf(group), tap.getStringExtra("message_id"));
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.message_list);
		assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4, 10000));
		assertEquals("0", groupRow(group).get("noread"));

		// the picture opens full size; the sender's portrait opens the contact
		View image = rows.getAdapter().getView(3, null, rows);
		image.findViewById(R.id.image_view).performClick();
		Intent full = shadowOf(app).getNextStartedActivity();
		assertEquals(IMessageImageViewActivity.class.getName(), full.getComponent().getClassName());
		assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(full.getStringExtra("image_url"))));
		assertEquals(IMessageImageViewActivity.class, Host.start(full).getClass());
		image.findViewById(R.id.image_user_top_icon).performClick();
		Intent contact = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(2, contact.getLongExtra("serverid", 0));
	}

	@Test
	public void groupChatFromThePickerWithVoiceAndItsMembers() throws Exception {
		Phone lina = phone("860000000000002", 2);
		Phone qiang = phone("860000000000003", 3);
		Activity main = Host.login("13800000001", "111111");
		Host.startServices();
		assertTrue(Host.waitFor(() -> server.push.isOnline(1), 10000));

		// contacts tab, group chat: pick 李娜 and 王强
		Activity contacts = Host.start(new Intent(main, ContactListActivity.class));
		contacts.findViewById(R.id.titleBack).performClick();
		Activity picker = Host.nextActivity(5000);
		ListView list = (ListView) picker.findViewById(R.id.contact_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		for (String name : new String[] { "李娜", "王强" }) {
			int position = position(list.getAdapter(), name);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		picker.findViewById(R.id.titleSave).performClick();
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		ChatActivity chat = open.get();
		assertEquals("1,2,3", chat.getIntent().getStringExtra("terminal_ids"));
		Button members = (Button) chat.findViewById(R.id.titleSave);
		assertEquals("组员", members.getText().toString());

		// the members, from the chat title
		members.performClick();
		Activity group = Host.nextActivity(5000);
		assertEquals(GroupIMessageUserActivity.class, group.getClass());
		ListView people = (ListView) group.findViewById(R.id.contact_list_view);
		assertTrue(Host.waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 3, 10000));

		// voice: held too briefly it is refused; held two seconds it goes to both
		chat.findViewById(R.id.message_type_btn).performClick();
		View speak = chat.findViewById(R.id.speak_message_btn);
		assertEquals(View.VISIBLE, speak.getVisibility());
		hold(speak, 100);
		assertEquals(chat.getString(R.string.recordingtime_short), ShadowToast.getTextOfLatestToast());
		hold(speak, 2100);
		JSONObject voiceOut = lina.next("AUDIO");
		assertEquals(2, voiceOut.getInt("len"));
		assertEquals("2|3", voiceOut.getString("to"));
		assertEquals(2, qiang.next("AUDIO").getInt("len"));

		// a gallery picture goes to both
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] png = Base64.getDecoder().decode(PNG);
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
		chat.findViewById(R.id.sendimg_type_btn).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(lina.next("IMAGE").getString("body").length() > 0);
		assertTrue(qiang.next("IMAGE").getString("body").length() > 0);

		// 王强's voice comes into the open group chat; its row plays and is then read
		byte[] voice = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A' };
		qiang.send("{'len': 3, 'id': '0', 'to': '1|2', 'date': '','type':'AUDIO','fm':'3','body':'" + b64(voice) + "'}eof");
		ListView rows = (ListView) chat.findViewById(R.id.message_list);
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 3, 10000));
		IMessageVO incoming = (IMessageVO) rows.getAdapter().getItem(2);
		assertEquals("N", incoming.getReadStatus());
		List<android.media.MediaPlayer> players = new ArrayList<android.media.MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(incoming.getContent()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		rows.getAdapter().getView(2, null, rows).performClick();
		assertTrue(players.get(0).isPlaying());
		assertEquals("Y", Host.rowMaps("select read_status from t_imessage where id = ?", String.valueOf(incoming.getId()))
				.get(0).get("read_status"));

		// 王强's portrait, "send message": back from that 1:1 chat, the group chat shows its own messages
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.voice_user_top_icon).performClick();
		open.pause().stop();
		Host.nextActivity(5000).findViewById(R.id.send_im_btn).performClick();
		ActivityController<ChatActivity> single = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("1,3", single.get().getIntent().getStringExtra("terminal_ids"));
		single.pause();
		open.restart().resume();
		single.stop().destroy();
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 3, 10000));
		qiang.send("{'len': 3, 'id': '0', 'to': '1|2', 'date': '','type':'AUDIO','fm':'3','body':'" + b64(voice) + "'}eof");
		assertTrue(Host.waitFor(() -> rows.getAdapter().getCount() == 4, 10000));
	}

	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

	/** Holds the button down for the time, as a finger does, then lets go. */
	private static void hold(View button, long ms) throws Exception {
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 10, 10, 0));
		Host.waitFor(() -> true, 0);
	}

	private static int position(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((MobileTerminalVO) adapter.getItem(i)).getTerminal_name())) {
				return i;
			}
		}
		throw new AssertionError("no " + name);
	}

	private static Map<String, String> groupRow(long id) {
		return Host.rowMaps("select * from t_message_group where id = ?", String.valueOf(id)).get(0);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String b64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	private Phone phone(String imei, long id) throws Exception {
		Phone phone = new Phone(imei);
		phones.add(phone);
		assertTrue(Host.waitFor(() -> server.push.isOnline(id), 5000));
		return phone;
	}

	/**
	 * Another phone on the push channel: it logs in with its IMEI, writes frames as the app writes
	 * them, and reads and acks the frames it gets.
	 */
	static class Phone {
		final Socket socket;
		private final OutputStream out;
		private final List<JSONObject> frames = new ArrayList<JSONObject>();

		Phone(String imei) throws Exception {
			socket = new Socket(Global.IP, Global.PORT);
			out = socket.getOutputStream();
			send("{'body':'','len':'0','id':'0','to': '0','date':'0','type':'OAUTH','fm':'" + imei + "'}eof");
			Thread reader = new Thread(() -> {
				try {
					InputStream in = socket.getInputStream();
					StringBuilder buffer = new StringBuilder();
					byte[] bytes = new byte[8192];
					for (int n; (n = in.read(bytes)) > 0;) {
						buffer.append(new String(bytes, 0, n, StandardCharsets.UTF_8));
						for (int end; (end = buffer.indexOf("}eof")) >= 0;) {
							JSONObject frame = new JSONObject(buffer.substring(0, end + 1));
							buffer.delete(0, end + 4);
							send("{'body':'','len':'0','bid':'" + frame.optString("bid") + "','id':'0','to':'0','date':'0','type':'MSGOK','fm':'0'}eof");
							synchronized (frames) {
								frames.add(frame);
								frames.notifyAll();
							}
						}
					}
				} catch (Exception e) {
					// the phone is switched off
				}
			}, "phone-" + imei);
			reader.setDaemon(true);
			reader.start();
		}

		synchronized void send(String frame) throws Exception {
			out.write(frame.getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		/** The next frame of the type that the phone got, waiting for it a while. */
		JSONObject next(String type) throws Exception {
			long end = System.currentTimeMillis() + 10000;
			synchronized (frames) {
				while (true) {
					for (JSONObject frame : frames) {
						if (frame.optString("type").equals(type)) {
							frames.remove(frame);
							return frame;
						}
					}
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						throw new AssertionError("no " + type + " frame");
					}
					frames.wait(left);
				}
			}
		}
	}
}
