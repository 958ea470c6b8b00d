/*
 * Runs one chat conversation: it resolves or creates the message group for the given terminal ids,
 * loads that group's stored messages into a list, and lets the user send text, hold-to-talk voice,
 * or camera and gallery images. Every send goes through an AsyncDataLoader callback. The callback
 * saves the message with DBService, updates the group's last-content text, appends the message to
 * imsgList for the ChatAdapter, and then writes a packet through SocketChannelUtil. Incoming
 * messages arrive as in-app broadcasts and are appended to the same list. The static messageID
 * names the group on screen, while groupID keeps this screen's own id so onResume, onStop and
 * onDestroy can tell whether another chat screen has taken over.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.adapter.ChatAdapter;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.tcp.SocketChannelUtil;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.BitmapUtil;
import com.briroro.waiqintong.tools.FileBase64;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.TimeUtil;
import com.briroro.waiqintong.tools.Windows;
import com.briroro.waiqintong.vo.IMessageVO;
import com.briroro.waiqintong.vo.MessageGroup;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ChatActivity extends BaseActivity {
	private Button messageTypeBtn;
	private Button sendimg_type_btn;
	private Button speakMessageBtn;
	private EditText printText;
	private Button speakTypeBtn;
	private Button textTypeBtn;
	private Button imageTypeBtn;
	private Button sendMsgBtn;
	private ListView messageListView;
	private LinearLayout sendMessageLayout;
	// 录音的popupWindow
	private PopupWindow recordMCWindow;
	private Button titleBack, rigthBtn;
	/**
	 * Length of the last recording in whole seconds, computed in sendVoiceMessage and sent as the
	 * packet's len value.
	 */
	private int timelength = 0;
	private MediaRecorder recorder;
	/**
	 * Wall-clock milliseconds taken when recording starts and stops; their difference gives
	 * timelength.
	 */
	private long startdate, enddate;
	/**
	 * Path of the file being recorded, or null when startRecording failed; it is Base64-encoded
	 * for sending and stored as the message content.
	 */
	private String voideName = "";
	/**
	 * Layout inflated for popupWindow, holding the speak, text and image mode buttons.
	 */
	private View typeSelectView;
	// 录音时的mc话筒图片
	private ImageView ampImg;
	private View recordWindowView;

	// 图片
	private String imageBaseStr;
	/**
	 * Picture from the camera or gallery; the image send step replaces it with a 400 by 400 copy
	 * before writing it out, and imageBaseStr then receives the Base64 of the saved JPEG.
	 */
	private Bitmap imageBit;

	/**
	 * Static: the group id of the chat at the front, which CommandExecute reads; each screen keeps
	 * its own in groupID and sets this again in onResume.
	 */
	public static Long messageID = null;
	/**
	 * Set from messageID only after initView has resolved the group, so it never holds the value
	 * read before the lookup.
	 */
	private Long groupID;
	/**
	 * Display size in pixels read in onCreate; the width goes to ChatAdapter and half of each
	 * dimension sizes the recording popup.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Mode-selection dropdown; each mode button in it dismisses it after switching.
	 */
	private PopupWindow popupWindow;
	private ChatAdapter adapter;

	/**
	 * Backing list of every message shown: the load step, all three send steps and the broadcast
	 * receiver append to it.
	 */
	private List<IMessageVO> imsgList = new ArrayList<IMessageVO>();

	// 语音
	private String voiceBasestr;
	/**
	 * Raw terminal id key from the intent; it is passed through Global.resetIMessageKEY for the
	 * contact lookup and the packet address, and used unchanged as the group key.
	 */
	private String terminalids = null;

	private DBService dbService;

	/**
	 * Format of stored ctime values, and the display time used whenever TimeUtil.DistanceOfTime
	 * returns the string "false".
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reference time fixed when the activity is constructed; every DistanceOfTime call compares
	 * against it, so it does not advance while the screen stays open.
	 */
	Date nowdate = new Date();

	/**
	 * Reads the intent extras, cancels the notification that opened the screen when notice_id is
	 * positive, then builds the views and listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbService = new DBService(this);

		Bundle bundle = this.getIntent().getExtras();
		// getInt returns 0 when notice_id is absent, so no notification is cancelled in that case.
		int noticeID = bundle.getInt("notice_id");
		if (noticeID > 0) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(noticeID);
		}

		System.out.println("----消息分组ID是:" + bundle.getString("message_id"));
		// message_id must be a decimal string; Long.valueOf throws NumberFormatException on null
		// or non-numeric text. A value of 0 or below makes initView look up or create the group.
		messageID = Long.valueOf(bundle.getString("message_id"));
		terminalids = bundle.getString("terminal_ids");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initView();
		// Copied only after initView, because initView may replace messageID with an existing or
		// newly saved group id.
		groupID = messageID;
		setListener();
	}

	private InputMethodManager inputMethodManager;

	/**
	 * Starts an AAC recording in an MPEG-4 container, written to a UUID-named file under
	 * waiqintong/wav on external storage, and returns that path. Any failure, such as prepare
	 * throwing, returns null, and the caller then shows the recording_exception toast.
	 */
	private String startRecording() {
		try {
			startdate = new Date().getTime();
			UUID uuid = UUID.randomUUID();
			String filename = uuid.toString() + ".mp3";
			String sdcard = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			String path = sdcard + "/" + "waiqintong/wav" + "/" + filename;
			String dir = sdcard + "/" + "waiqintong/wav";
			// The directory and an empty file are created first so setOutputFile has a target to
			// write to.
			if (!(new File(dir).exists())) {
				new File(dir).mkdirs();
			}
			if (!(new File(path).exists())) {
				new File(path).createNewFile();
			}
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Records the stop time first. The finally block releases the recorder and sets the field to
	 * null even if stop throws, and that null ends the amplitude polling loop. An exception from
	 * stop still reaches the caller.
	 */
	private void stopRecording() {
		enddate = new Date().getTime();
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Routes every button to clickListener and gives the speak button its own touch handler for
	 * hold-to-talk recording.
	 */
	private void setListener() {
		titleBack.setOnClickListener(clickListener);
		messageTypeBtn.setOnClickListener(clickListener);
		speakTypeBtn.setOnClickListener(clickListener);
		imageTypeBtn.setOnClickListener(clickListener);
		textTypeBtn.setOnClickListener(clickListener);
		sendMsgBtn.setOnClickListener(clickListener);
		printText.setOnClickListener(clickListener);
		rigthBtn.setOnClickListener(clickListener);
		sendimg_type_btn.setOnClickListener(clickListener);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping any list row sets the text field's input type to TYPE_NULL.
				printText.setInputType(InputType.TYPE_NULL);
			}
		});

		speakMessageBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Recording needs mounted external storage; otherwise each touch only shows the
				// not_sd toast.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							// On press this shows the recording popup, relabels the button and
							// starts the amplitude loop. The posted runnable runs later from the
							// handler's queue, after startRecording below has set recorder.
							recordMCWindow.showAtLocation(sendMessageLayout,
									Gravity.CENTER, 0, 0);
							speakMessageBtn
									.setText(getString(R.string.recording));
							updateBarHandler.post(updateThread);
							voideName = startRecording();
							if (voideName == null) {
								BriroroToast.show(ChatActivity.this,
										getString(R.string.recording_exception));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// On release it stops and then sends. If stopping throws, sendVoiceMessage is
					// skipped, and the finally block always closes the popup and restores the
					// label.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						try {
							stopRecording();
							sendVoiceMessage();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							recordMCWindow.dismiss();
							speakMessageBtn.setText(getString(R.string.press_speak));
						}
					}
				} else {
					BriroroToast.show(ChatActivity.this,
							getString(R.string.not_sd));
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

	}

	// 发送语音消息
	private void sendVoiceMessage() {
		// Whole seconds come from integer division: 1900 ms gives 1 and is rejected as too short,
		// while 2500 ms gives 2 and is sent.
		String timems = ((enddate - startdate) / 1000) + "";
		timelength = Integer.valueOf(timems);
		if (timelength < 2) {
			BriroroToast.show(ChatActivity.this,
					getString(R.string.recordingtime_short));
		} else {
			// The file is encoded now, before the loader runs, so the callbacks read voiceBasestr
			// rather than the file.
			this.voiceBasestr = FileBase64.encode(voideName);
			new AsyncDataLoader(asyncSendvoiceCallback).execute();
		}
	}

	/**
	 * Voice send: onPrepare saves an AUDIO row whose content is the local file path and shows it,
	 * and onStart sends the Base64 audio with its length.
	 */
	private AsyncDataLoader.Callback asyncSendvoiceCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			dbService.open();
			try {
				IMessageVO vo = new IMessageVO();
				vo.setContent(voideName);
				// Sets the group's last-content text to the voice marker before the message row is
				// saved.
				dbService.updateMessageGroupByID("我:[语音]", messageID);
				vo.setLength(timelength);
				vo.setCtime(sf.format(new Date()));
				vo.setGroupID(messageID);
				vo.setMsgType("AUDIO");
				vo.setReadStatus("Y");
				vo.setReseStatus("Y");
				vo.setReseType("SE");
				vo.setTerminalID(Global.getTerminalServerID());
				// saveIMessage returns the new row id, which is copied back into the vo so the
				// list entry matches the stored row.
				Long messageid = dbService.saveIMessage(vo);
				vo.setId(messageid);
				dbService.close();

				// The stored ctime stays the full timestamp. Only the displayed copy takes the
				// relative text, falling back to the same timestamp format when DistanceOfTime
				// returns "false".
				String timeresult = TimeUtil.DistanceOfTime(new Date(),
						nowdate);
				if (timeresult.equals("false")) {
					vo.setCtime(sf.format(new Date()));
				} else {
					vo.setCtime(timeresult);
				}
				System.out.println("-------添加到adapter之后的vo中内容是:"
						+ vo.getContent());

				imsgList.add(vo);
				adapter.notifyDataSetChanged();
				messageListView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// close is called again in finally so the database is also closed on the error
				// path; any exception from this second close is ignored.
				try {
					dbService.close();
				} catch (Exception e1) {
				}
			}

		}

		@Override
		public void onStart() {
			// Packet layout shared by all three send steps: single-quoted key-value text holding
			// len, a fixed id of '0', the resolved to address, an empty date, the type, the sender
			// id in fm and the Base64 body, followed by the literal eof.
			String sendContent = "{'len': "
					+ timelength
					+ ", 'id': '0', 'to': '"
					+ Global.setTOTerminal(Global
							.resetIMessageKEY(terminalids))
					+ "', 'date': '','type':'AUDIO','fm':'"
					+ Global.getTerminalServerID() + "','body':'"
					+ voiceBasestr + "'}eof";
			SocketChannelUtil.getInstance(ChatActivity.this).sendLongContent(
					sendContent);
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * One tick of the amplitude loop: it reads the peak amplitude since the previous call and
	 * hands it to updateBarHandler, which posts this runnable again. Once recorder is null no
	 * message is sent, so nothing reposts and the loop ends.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (recorder != null) {
				int x = recorder.getMaxAmplitude();
				Message msg = updateBarHandler.obtainMessage();
				msg.arg1 = x;
				updateBarHandler.sendMessage(msg);
			} else {
				updateBarHandler.removeCallbacks(updateThread);
			}
		}
	};

	/**
	 * Maps the amplitude to one of seven microphone images; for example, 3000 selects amp2 and
	 * 9000 selects amp4, and 0 leaves the image unchanged. It then reposts updateThread, so each
	 * tick schedules the next one with no delay.
	 */
	Handler updateBarHandler = new Handler() {
		public void handleMessage(Message msg) {
			int x = msg.arg1;
			if (x > 0) {
				if (x < 1000) {
					ampImg.setBackgroundResource(R.drawable.amp1);
				} else if (x < 5000 && x > 1000) {
					ampImg.setBackgroundResource(R.drawable.amp2);
				} else if (x < 8000 && x > 5000) {
					ampImg.setBackgroundResource(R.drawable.amp3);
				} else if (x < 10000 && x > 8000) {
					ampImg.setBackgroundResource(R.drawable.amp4);
				} else if (x < 12000 && x > 10000) {
					ampImg.setBackgroundResource(R.drawable.amp5);
				} else if (x < 13000 && x > 12000) {
					ampImg.setBackgroundResource(R.drawable.amp6);
				} else {
					ampImg.setBackgroundResource(R.drawable.amp7);
				}
			}
			updateBarHandler.post(updateThread);
		}
	};

	/**
	 * Points the static messageID back at this screen's group, so a screen resumed after another
	 * chat uses its own id, then reloads the stored messages. On the first resume adapter is still
	 * null, so nothing is cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		messageID = groupID;
		if (adapter != null) {
			adapter.clear();
		}
		new AsyncDataLoader(asyncMessageListCallback).execute();
	}

	/**
	 * Message load: onStart reads the group's rows through a cursor into imsgList, and onFinish
	 * binds a new ChatAdapter over that list.
	 */
	private AsyncDataLoader.Callback asyncMessageListCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {

		}

		@Override
		public void onStart() {
			dbService.open();
			Cursor c = null;
			try {
				// Reads the rows for the current messageID, with 1000 as the second argument.
				// Column 0 is id, 1 type, 2 ctime, 3 read status, 4 terminal id, 5 rese type, 6
				// rese status, 7 group id, 8 content and 9 length.
				c = dbService.findIMessageList(messageID, 1000);
				while (c.moveToNext()) {
					IMessageVO vo = new IMessageVO();
					System.out.println("-------------------------获取到的内容是:"
							+ c.getString(8));
					vo.setMsgType(c.getString(1));
					// TEXT rows hold Base64 of the message bytes, as the text send step stores
					// them, so they are decoded for display. Other types are used as stored; for
					// sent voice and image rows that is the local file path.
					if("TEXT".equals(vo.getMsgType())){
						vo.setContent(new String(Base64Util.decode(c
								.getString(8))));
					}else{
						vo.setContent(c.getString(8));
					}
					
					Date createdate = null;
					SimpleDateFormat format  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					// If ctime does not parse, createdate stays null and is still passed to
					// DistanceOfTime.
					try {
						createdate =format.parse(c.getString(2));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String timeresult = TimeUtil.DistanceOfTime(
							createdate, nowdate);
					// A result of "false" from DistanceOfTime keeps the stored timestamp text.
					if (timeresult.equals("false")) {
						vo.setCtime(c.getString(2));
					} else {
						vo.setCtime(timeresult);
					}

					vo.setGroupID(c.getLong(7));
					vo.setId(c.getLong(0));
					vo.setReadStatus(c.getString(3));
					vo.setReseStatus(c.getString(6));
					vo.setReseType(c.getString(5));
					vo.setTerminalID(c.getLong(4));
					vo.setLength(c.getInt(9));
					imsgList.add(vo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor and the database are closed on every path; close errors are ignored.
				if (c != null)
					c.close();
				try {
					dbService.close();
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onFinish() {
			// A new adapter is created on every load, and the send and receive callbacks use it; a
			// message that arrives before the first load finishes is only added to the list.
			adapter = new ChatAdapter(ChatActivity.this,
					R.layout.chat_list_view,
					imsgList, screenWidth);
			messageListView.setAdapter(adapter);
		}
	};

	/**
	 * Dispatches on view id. The three mode buttons inside popupWindow switch the input area
	 * between the text field, the hold-to-talk button and image picking. Other ids send text, show
	 * the keyboard, close the screen or open the group's member screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.message_type_btn:
				showDropDownMessageType();
				break;
			// Voice mode hides the text field and send button and shows the hold-to-talk button.
			case R.id.speak_type_btn:
				textTypeBtn.setBackgroundResource(R.drawable.msg_mode_btn_nor);
				speakTypeBtn
						.setBackgroundResource(R.drawable.voice_mode_btn_pressed);
				imageTypeBtn
						.setBackgroundResource(R.drawable.camera_btn_nor);
				sendMsgBtn.setVisibility(View.GONE);
				printText.setVisibility(View.GONE);
				speakMessageBtn.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
				break;
			case R.id.text_type_btn:
				textTypeBtn
						.setBackgroundResource(R.drawable.msg_mode_btn_pressed);
				speakTypeBtn
						.setBackgroundResource(R.drawable.voice_mode_btn_nor);
				imageTypeBtn
						.setBackgroundResource(R.drawable.camera_btn_nor);
				sendMsgBtn.setVisibility(View.VISIBLE);
				printText.setVisibility(View.VISIBLE);
				speakMessageBtn.setVisibility(View.GONE);
				popupWindow.dismiss();
				break;
			// Image mode shows the hold-to-talk button as voice mode does, and also opens the
			// picture source dialog.
			case R.id.image_types_btn:

				textTypeBtn.setBackgroundResource(R.drawable.msg_mode_btn_nor);
				speakTypeBtn
						.setBackgroundResource(R.drawable.voice_mode_btn_nor);
				imageTypeBtn
						.setBackgroundResource(R.drawable.camera_btn_pressed);
				sendMsgBtn.setVisibility(View.GONE);
				printText.setVisibility(View.GONE);
				speakMessageBtn.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
				new AlertDialog.Builder(ChatActivity.this)
						.setTitle(getString(R.string.choose_img_source))
						.setItems(R.array.picFrom, picListener).create()
						.show();
				break;
			// Opens the same source dialog without changing the input mode.
			case R.id.sendimg_type_btn:
				new AlertDialog.Builder(ChatActivity.this)
						.setTitle(getString(R.string.choose_img_source))
						.setItems(R.array.picFrom, picListener).create()
						.show();
				break;

			case R.id.send_message_btn:
				sendTextMessage();
				break;
			case R.id.print_message_text:
				inputMethodManager.showSoftInput(printText, 0);
				break;
			case R.id.titleBack:
				finish();
				break;
			case R.id.titleSave:
				Windows.getInstance().goGroupIMessageUserActivity(
						ChatActivity.this, messageID);
				break;
			default:
				break;
			}
		}
	};

	// 对话框监听事件
	DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Item 0 of R.array.picFrom is the camera and item 1 is the gallery; onActivityResult
			// dispatches on their request codes.
			if (which == 0) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, Global.XIANGJI);
			} else if (which == 1) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, Global.XIANGCE);
			}
		}
	};

	/**
	 * Only RESULT_OK results are handled; a cancelled camera or gallery leaves everything
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Global.XIANGJI:
				// The camera result carries the picture as a Bitmap under the data extra; with no
				// extras the user sees the takepicture_exception toast.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = (Bitmap) extras.get("data");
					imageBit = bitmap;
					sendImageMessage();
				} else {
					BriroroToast.show(ChatActivity.this,
							getString(R.string.takepicture_exception));
				}
				break;
			case Global.XIANGCE:
				Uri uri = data.getData();
				try {
					// Reads the chosen image fully into memory in 1024-byte chunks, then decodes
					// it with BitmapUtil; an unreadable URI is only logged.
					InputStream is = getContentResolver().openInputStream(uri);
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
							1024);
					byte[] buffer = new byte[1024];
					int length;
					// read returns -1 at end of stream; a 0-byte read keeps the loop going.
					while ((length = is.read(buffer)) >= 0) {
						outputStream.write(buffer, 0, length);
					}
					byte[] contentPicByte = outputStream.toByteArray();
					// If decoding yields null, sendImageMessage shows img_analyze_fail instead of
					// sending.
					imageBit = BitmapUtil.BytesToBimap(contentPicByte);
					sendImageMessage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		}
	}

	// 发送文本消息
	private void sendTextMessage() {
		// The prepare step reads the text before the field is cleared; the start step sends what it read.
		String textMessage = printText.getText().toString();
		// Empty text, meaning null or zero length for TextUtils, shows content_notnull and sends
		// nothing.
		if (!TextUtils.isEmpty(textMessage)) {
			new AsyncDataLoader(asyncSendtextCallback).execute();
			printText.setText("");
			printText.setInputType(InputType.TYPE_NULL);
		} else {
			BriroroToast.show(ChatActivity.this,
					getString(R.string.content_notnull));
		}
	}

	// 发送图片消息
	private void sendImageMessage() {
		if (imageBit != null) {
			new AsyncDataLoader(asyncSendimageCallback).execute();
		} else {
			BriroroToast.show(ChatActivity.this,
					getString(R.string.img_analyze_fail));
		}
	}

	/**
	 * Image send: onPrepare scales the picture, writes it as a JPEG file, encodes that file, saves
	 * an IMAGE row whose content is the path and shows it. onStart then sends the encoded image
	 * with len 0.
	 */
	private AsyncDataLoader.Callback asyncSendimageCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
			dbService.open();
			try {
				UUID uuid = UUID.randomUUID();
				String jpgname = uuid.toString() + ".jpg";
				String sdcard = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String path = sdcard + "/" + "waiqintong/img" + "/" + jpgname;
				System.out.println("11-------------文件路径是:" + path);
				String dir = sdcard + "/" + "waiqintong/img";
				if (!(new File(dir).exists())) {
					new File(dir).mkdirs();
				}
				if (!(new File(path).exists())) {
					new File(path).createNewFile();
				}
				// The bitmap is scaled to 400 by 400 regardless of its aspect ratio and written at
				// JPEG quality 100; imageBit is replaced by the scaled copy.
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(new File(path)));
				imageBit = Bitmap.createScaledBitmap(imageBit, 400, 400, false);
				imageBit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				// The Base64 of the saved file becomes the packet body in onStart.
				imageBaseStr = FileBase64.encode(path);
				System.out.println("22---------文件路径是:" + path);
				IMessageVO vo = new IMessageVO();
				vo.setContent(path);
				// The group's last-content text becomes the image marker.
				dbService.updateMessageGroupByID("我:[图片]", messageID);
				vo.setLength(0);
				vo.setCtime(sf.format(new Date()));
				vo.setGroupID(messageID);
				vo.setMsgType("IMAGE");
				vo.setReadStatus("Y");
				vo.setReseStatus("Y");
				vo.setReseType("SE");
				Long terminalId = Global.getTerminalServerID();
				vo.setTerminalID(terminalId);
				Long messageid = dbService.saveIMessage(vo);
				vo.setId(messageid);
				dbService.close();
				String timeresult = TimeUtil.DistanceOfTime(new Date(),
						nowdate);
				if (timeresult.equals("false")) {
					vo.setCtime(sf.format(new Date()));
				} else {
					vo.setCtime(timeresult);
				}
				System.out.println("-------添加到adapter之后的vo中内容是:"
						+ vo.getContent());

				imsgList.add(vo);
				adapter.notifyDataSetChanged();
				messageListView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dbService.close();
				} catch (Exception e1) {
				}
			}

		}

		@Override
		public void onStart() {
			System.out.println("333333");
			String sendContent = "{'len': 0, 'id': '0', 'to': '"
					+ Global.setTOTerminal(Global
							.resetIMessageKEY(terminalids))
					+ "', 'date': '','type':'IMAGE','fm':'"
					+ Global.getTerminalServerID()
					+ "','body':'"
					+ imageBaseStr
					+ "'}eof";
			System.out.println("444444");
			SocketChannelUtil.getInstance(ChatActivity.this).sendLongContent(
					sendContent);
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * Text send: onPrepare captures the field's text, stores its Base64 form in the database but
	 * shows the plain text. onStart then sends the same text, Base64-encoded again.
	 */
	private AsyncDataLoader.Callback asyncSendtextCallback = new AsyncDataLoader.Callback() {
		// Holds the text between onPrepare and onStart; each send overwrites it.
		private String textMessage;

		@Override
		public void onPrepare() {
			textMessage = printText.getText().toString();
			// getBytes uses the platform default charset, and the load step rebuilds the text with
			// new String in the same charset.
			String textBaster = Base64Util.encode(textMessage.getBytes());
			dbService.open();
			try {
				IMessageVO vo = new IMessageVO();
				vo.setContent(textBaster);
				// The group's last-content text is the plain message prefixed with 我:.
				dbService.updateMessageGroupByID("我:" + textMessage, messageID);
				vo.setLength(0);
				vo.setCtime(sf.format(new Date()));
				vo.setGroupID(messageID);
				vo.setMsgType("TEXT");
				vo.setReadStatus("Y");
				vo.setReseStatus("Y");
				vo.setReseType("SE");
				vo.setTerminalID(Global.getTerminalServerID());
				Long messageid = dbService.saveIMessage(vo);
				vo.setId(messageid);
				dbService.close();
				String timeresult = TimeUtil.DistanceOfTime(new Date(),
						nowdate);
				if (timeresult.equals("false")) {
					vo.setCtime(sf.format(new Date()));
				} else {
					vo.setCtime(timeresult);
				}
				// After saving, content is switched to the plain text so the list shows it, while
				// the stored row keeps the Base64.
				vo.setContent(textMessage);
				imsgList.add(vo);
				adapter.notifyDataSetChanged();
				messageListView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dbService.close();
				} catch (Exception e1) {
				}
			}

		}

		@Override
		public void onStart() {
			String sendContent = "{'len': 0, 'id': '0', 'to': '"
					+ Global.setTOTerminal(Global
							.resetIMessageKEY(terminalids))
					+ "', 'date': '','type':'TEXT','fm':'"
					+ Global.getTerminalServerID() + "','body':'"
					+ Base64Util.encode(textMessage.getBytes()) + "'}eof";
			SocketChannelUtil.getInstance(ChatActivity.this).sendLongContent(
					sendContent);
		}

		@Override
		public void onFinish() {
		}
	};

	// 点击下拉列表
	private void showDropDownMessageType() {
		// Toggles between the text field and the hold-to-talk button based on the field's current
		// visibility, and swaps the toggle button's background to match.
		int viewSttaus = printText.getVisibility();
		if (viewSttaus == View.GONE) {
			messageTypeBtn
					.setBackgroundResource(R.drawable.voice_message_comment);
			printText.setVisibility(View.VISIBLE);
			speakMessageBtn.setVisibility(View.GONE);
		} else {
			messageTypeBtn
					.setBackgroundResource(R.drawable.text_message_comment);
			printText.setVisibility(View.GONE);
			speakMessageBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears Global.WINDOW_STATUS only when the static messageID still equals this screen's group,
	 * so closing a screen that sits behind another chat leaves the flag set. A running recorder is
	 * stopped and released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (groupID.equals(messageID)) {
			Global.WINDOW_STATUS = false;
		}
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Unregisters the receiver that onStart registered, keeping the two calls paired. The flag and
	 * recorder handling matches onDestroy, and because recorder is nulled here, onDestroy skips
	 * its own release.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(iMessageReceiver);
		if (groupID.equals(messageID)) {
			Global.WINDOW_STATUS = false;
		}
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.IMESSAGE");
		// This receiver only accepts broadcasts from within the app: from API 33 it is not
		// exported, and below that only a sender holding the app's signature permission reaches it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(iMessageReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(iMessageReceiver, myIntentFilter, Global.IN_APP_BROADCAST, null);
		}
		// Set while the screen is visible and cleared in onStop and onDestroy, unless another chat
		// screen has come to the front.
		Global.WINDOW_STATUS = true;
	}

	/**
	 * Handles IMESSAGE broadcasts whose name extra is 1 by playing the alert sound and appending
	 * the serialized IMessageVO from the messagevo extra with a display time. Other name values,
	 * including the -1 default, are ignored.
	 */
	private BroadcastReceiver iMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("android.intent.IMESSAGE")) {
				int i = intent.getIntExtra("name", -1);
				switch (i) {
				case 1:
					soundPlay();
					IMessageVO messagevo = (IMessageVO) intent
							.getSerializableExtra("messagevo");
					String timeresult = TimeUtil.DistanceOfTime(new Date(),
							nowdate);
					if (timeresult.equals("false")) {
						messagevo.setCtime(sf.format(new Date()));
					} else {
						messagevo.setCtime(timeresult);
					}
					imsgList.add(messagevo);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						messageListView.setAdapter(adapter);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Plays R.raw.time_limit at the music stream's current volume ratio; for example, 6 of 15
	 * gives 0.4 for both channels. A new SoundPool is created on each call.
	 */
	public void soundPlay() {
		AudioManager mgr = (AudioManager) getApplication().getSystemService(
				Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;
		SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		int soundId = soundPool.load(getApplicationContext(),
				R.raw.time_limit, 1);
		soundPool.play(soundId, volume, volume, 1, 0, 1);
	}

	/**
	 * Resolves the group before building views. A positive messageID is used as is; otherwise the
	 * group keyed by terminalids is looked up and, when absent, created with unread 0, type
	 * IMESSAGE and the no_newmessage text. It then sets the title, resets the group's unread count
	 * to 0, and builds both popups.
	 */
	private void initView() {
		setView(R.layout.chat_list_view);
		dbService.open();
		try {
			if (messageID > 0) {
				System.out.println("----------消息分组已经存在,不需要重新新建");
			} else {
				MessageGroup mGroup = dbService
						.checkMessageGroupByKEY(terminalids);
				if (mGroup != null) {
					messageID = mGroup.getId();
				} else {
					MessageGroup mGroup1 = new MessageGroup();
					mGroup1.setCreatetime(sf.format(new Date()));
					mGroup1.setKey(terminalids);
					mGroup1.setLastContent(getString(R.string.no_newmessage));
					mGroup1.setNoread(0);
					mGroup1.setType("IMESSAGE");
					messageID = dbService.saveMessageGroup(mGroup1).getId();
				}
			}
			String name = dbService.findContactNameByID(Global
					.resetIMessageKEY(terminalids));
			if (name != null) {
				// A contact name containing a comma is treated as several members, and the right
				// title button gets the 组员 label; with a null name the title bar is not set here.
				if (name.split(",").length > 1) {
					setTitleBar(getString(R.string.title_back), name, "组员");
				} else {
					setTitleBar(getString(R.string.title_back), name, "");
				}
			}
			dbService.updateMessageGroupNoread(0, messageID, "IMESSAGE");
			dbService.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dbService.close();
			} catch (Exception e) {
			}
		}
		titleBack = baseLayout.leftButton;
		rigthBtn = baseLayout.rightButton;
		messageTypeBtn = (Button) findViewById(R.id.message_type_btn);
		sendimg_type_btn = (Button) findViewById(R.id.sendimg_type_btn);
		typeSelectView = getLayoutInflater().inflate(
				R.layout.dorpdown_message_type_select, null, false);

		// The true argument makes the mode popup focusable; it is as wide as its content and 120
		// pixels high.
		popupWindow = new PopupWindow(typeSelectView,
				WindowManager.LayoutParams.WRAP_CONTENT, 120, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_pop));
		speakMessageBtn = (Button) findViewById(R.id.speak_message_btn);
		printText = (EditText) findViewById(R.id.print_message_text);
		speakTypeBtn = (Button) typeSelectView.findViewById(R.id.speak_type_btn);
		textTypeBtn = (Button) typeSelectView.findViewById(R.id.text_type_btn);
		imageTypeBtn = (Button) typeSelectView
				.findViewById(R.id.image_types_btn);
		sendMsgBtn = (Button) findViewById(R.id.send_message_btn);
		messageListView = (ListView) findViewById(R.id.message_list);
		// New rows stack from the bottom, and the list always scrolls to the last row when its
		// data changes.
		messageListView.setStackFromBottom(true);
		messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		sendMessageLayout = (LinearLayout) findViewById(R.id.send_message_param_layout);
		recordWindowView = getLayoutInflater().inflate(
				R.layout.recorde_status_window, null, false);
		// The recording popup is half the screen in each dimension; for example, 540 by 960 on a
		// 1080 by 1920 display.
		int width = screenWidth / 2;
		int height = screenHeight / 2;
		recordMCWindow = new PopupWindow(recordWindowView, width, height, true);
		recordMCWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.rounded_corners_pop));
		ampImg = (ImageView) recordWindowView.findViewById(R.id.amp_val_img);
	}

}
