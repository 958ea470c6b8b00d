/*
 * Lets the user pick an application type, write text, submit it to the server in the background,
 * and record the outcome locally, with draft saving on the way out. The title save button hides
 * the keyboard and calls saveApply, which checks the text length and then runs asyncCallback
 * through AsyncDataLoader. onStart builds and posts the request and stores the reply in
 * submitResult, and onFinish reads that shared field. On success, onFinish saves an ApplyVO, bumps
 * the AUDIT message group and removes the source draft; otherwise it stores the request in the
 * cache table. The back button and back key both go through saveDraft.
 */
package com.briroro.waiqintong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.db.DBService;
import com.briroro.waiqintong.db.DraftDBService;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.Base64Util;
import com.briroro.waiqintong.tools.Briroro;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.vo.ApplyVO;
import com.briroro.waiqintong.vo.CacheVO;
import com.briroro.waiqintong.vo.DraftApplyVO;
import com.briroro.waiqintong.vo.MessageGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 写申请页
 * 
 */
public class WriteApplyActivity extends BaseActivity {
    private EditText contentEditView;
    private ImageView contentSpeakBtn;
    private Button back;
    private Button create;
    private RadioGroup typeRadio;
    private LinearLayout slayout;
    private LinearLayout playout;
    /**
     * Built in onCreate with the S2M server path and used only in onStart.
     */
    private HttpPostService httpPostService = null;// 请求service
    /**
     * Opened and closed around each onFinish run; it is not held open between uses.
     */
    private DBService dbService = null;// 本地数据库
    /**
     * Written by onStart and read by onFinish. It stays null if the post throws before the
     * assignment completes.
     */
    private String submitResult = null;// 数据提交之后的结果(json String)
    private int screenWidth = 0;
    /**
     * Non-null only when the page was opened with a draft. It is deleted after a successful
     * submit, or replaced when the draft is saved again.
     */
    private DraftApplyVO draftVO = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.setSettings(this);
        setView(R.layout.apply_write_view);
        setTitleBar(getString(R.string.title_back), getString(R.string.tianxieshenqing),
                getString(R.string.title_save));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be read before initView, because initView sizes the edit box from screenWidth;
        // otherwise the width would be 0.
        screenWidth = dm.widthPixels;

        initView();
        setListeners();

        dbService = new DBService(this);
        httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);

        Bundle bundle = this.getIntent().getExtras();
        // A serialized DraftApplyVO under "data" means the page reopens a draft. The radio id
        // stored by saveDraft is checked again so the type choice comes back with the text.
        if (bundle.containsKey("data")) {
            draftVO = (DraftApplyVO) bundle.getSerializable("data");

            contentEditView.setText(draftVO.getContent());
            System.out.println(draftVO.getType());
            typeRadio.check(draftVO.getTypeId());
        }
    }

    /**
     * 提交申请
     */
    private void saveApply() {
        String content = contentEditView.getText().toString();

        // checkLength gets 2000 and 5 as limits. When it returns false, no request is started and
        // the page stays open.
        boolean lengFlg = Validate.getInstance().checkLength(content, 2000, 5, this);

        if (lengFlg) {
            new AsyncDataLoader(asyncCallback).execute();
        }
    }

    private AsyncDataLoader.Callback asyncCallback = new AsyncDataLoader.Callback() {

        // param and url keep the last request built by onStart so onFinish can cache it on
        // failure; until onStart assigns them they are empty strings.
        String param = "";
        String url = "";
        // Shared by both failure paths in onFinish to hold the cache payload; the locals named
        // content shadow it, hence the this. prefix there.
        String content = "";

        @Override
        public void onPrepare() {
            Briroro.getInstance().addLoadingWin(WriteApplyActivity.this, playout, slayout,
                    getString(R.string.commiting_data));
        }

        @Override
        public void onStart() {
            try {
                int checkID = typeRadio.getCheckedRadioButtonId();
                // C出差 F费用、H活动、Q其他
                String type = "C";
                // No checked button (id -1) or an unknown id leaves the default "C".
                if (checkID == R.id.apply_type_radio_chuchai) {
                    type = "C";
                } else if (checkID == R.id.apply_type_radio_feiyong) {
                    type = "F";
                } else if (checkID == R.id.apply_type_radio_huodong) {
                    type = "H";
                } else if (checkID == R.id.apply_type_radio_qita) {
                    type = "Q";
                }

                // Base64 output uses only letters, digits, '+', '/' and '=', so it cannot contain
                // the single quotes that delimit the hand-built param string.
                String content = Base64Util.encode(contentEditView.getText().toString().getBytes());

                param = "{'key':'" + Global.KEY + "','imei':'" + Global.getImei() + "','type':'" + type + "','content':'"
                        + content + "'}";

                HashMap<String, String> parameter = new HashMap<String, String>();
                parameter.put("param", param);

                // Kept in the field so the failure path can cache the same endpoint alongside
                // param.
                url = "service/apply/submitbaseapply";

                submitResult = httpPostService.Post("service/apply/submitbaseapply", parameter);

            } catch (Exception e) {
                // The exception is swallowed, so onFinish still runs and decides success or
                // caching from submitResult as it stands.
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Removes the loading overlay added in onPrepare before any result handling, so it
            // goes away on every path.
            Briroro.getInstance().removeLoadingWin(playout, slayout);

            System.out.println("------------------服务器提交的数据是:" + submitResult);
            // Opened before the try so the finally block closes it whether the submit succeeds, is
            // cached, or throws.
            dbService.open();
            try {
                // A false result goes to the else branch and caches the request. An exception
                // anywhere in the success branch jumps to the catch, which caches as well.
                boolean submitFlg = Validate.getInstance().checkResult(submitResult, WriteApplyActivity.this);
                System.out.println("-------------------------返回的结果是:" + submitFlg);
                if (submitFlg) {
                    String content = Base64Util.encode(contentEditView.getText().toString().getBytes());
                    int checkID = typeRadio.getCheckedRadioButtonId();
                    // C出差 F费用、H活动、Q其他
                    String type = "C";
                    if (checkID == R.id.apply_type_radio_chuchai) {
                        type = "C";
                    } else if (checkID == R.id.apply_type_radio_feiyong) {
                        type = "F";
                    } else if (checkID == R.id.apply_type_radio_huodong) {
                        type = "H";
                    } else if (checkID == R.id.apply_type_radio_qita) {
                        type = "Q";
                    }

                    // The server reply's "data" object supplies the apply time, terminal id and
                    // name, and the server id for the local record.
                    JSONObject dataObj = JsonUtils.getJSONObject("data", submitResult);
                    String createtime = JsonUtils.getString("applytime", dataObj);
                    Long terminalId = JsonUtils.getLong("terminal_id", dataObj);
                    String terminalName = JsonUtils.getString("terminal_name", dataObj);
                    Long id = JsonUtils.getLong("id", dataObj);

                    MessageGroup group = dbService.checkMessageGroup("AUDIT");
                    // A new group starts with noread 0. An existing one gains one, so noread 3
                    // becomes 4, and its time and last text are replaced by this apply.
                    if (group == null) {
                        group = new MessageGroup();
                        group.setNoread(0);
                    } else {
                        group.setNoread(group.getNoread() + 1);
                    }
                    group.setCreatetime(createtime);
                    group.setLastContent(getString(R.string.apply_daishenpi));
                    group.setType("AUDIT");
                    dbService.saveMessageGroup(group);

                    ApplyVO vo = new ApplyVO();
                    // Stored Base64-encoded, the same form sent to the server, unlike drafts,
                    // which keep plain text.
                    vo.setContent(content);
                    vo.setCreatetime(createtime);
                    vo.setTerminalId(terminalId);
                    vo.setTerminalName(terminalName);
                    vo.setHandleStatus("W");
                    vo.setServerId(id);
                    vo.setApplyType(type);
                    vo.setUserType("Y");

                    dbService.saveApply(vo);

                    // Only a page opened from a draft removes that draft once the apply is on
                    // record.
                    if (draftVO != null) {
                        DraftDBService db = new DraftDBService(WriteApplyActivity.this);
                        db.open();
                        db.deleteApply(draftVO.getId());
                        db.close();
                    }

                    // The page finishes first, then the broadcast lets any receiver registered for
                    // "action_close_draft_page" close too.
                    WriteApplyActivity.this.finish();

                    Intent intent = new Intent();
                    intent.setAction("action_close_draft_page");
                    sendBroadcast(intent);
                } else {
                    // Failure path: the request is kept locally rather than lost, and the page
                    // still closes.
                    Toast.makeText(WriteApplyActivity.this, getString(R.string.date_savetocache), Toast.LENGTH_LONG)
                            .show();
                    String content = Base64Util.encode(contentEditView.getText().toString().getBytes());
                    int checkID = typeRadio.getCheckedRadioButtonId();
                    // C出差 F费用、H活动、Q其他
                    String type = "C";
                    if (checkID == R.id.apply_type_radio_chuchai) {
                        type = "C";
                    } else if (checkID == R.id.apply_type_radio_feiyong) {
                        type = "F";
                    } else if (checkID == R.id.apply_type_radio_huodong) {
                        type = "H";
                    } else if (checkID == R.id.apply_type_radio_qita) {
                        type = "Q";
                    }

                    // Local time with seconds, since the server apply time is not available when
                    // the submit failed.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Keys are setter names of the apply record, and the values match the literals
                    // the success path stores ("W", "Y").
                    this.content = "{'setContent':'" + content + "','setCreatetime':'" + f.format(new Date())
                            + "','setHandleStatus':'" + "W" + "','setApplyType':'" + type + "','setUserType':'"
                            + "Y" + "'}";

                    // Every single quote in param and in the payload becomes "{||}" before
                    // storage. For example, {'type':'C'} is stored as {{||}type{||}:{||}C{||}}, so
                    // any reader must reverse the swap.
                    CacheVO vo = new CacheVO(param.replace("'", "{||}"), url,
                            this.content.replace("'", "{||}"));
                    dbService.saveCache(vo);
                    WriteApplyActivity.this.finish();
                }
            } catch (Exception e) {
                // 保存到缓存中
                e.printStackTrace();
                // Same caching as the else branch, reached when checking or parsing the reply
                // throws. param and url are whatever onStart last set.
                Toast.makeText(WriteApplyActivity.this, getString(R.string.date_savetocache), Toast.LENGTH_LONG)
                        .show();
                String content = Base64Util.encode(contentEditView.getText().toString().getBytes());
                int checkID = typeRadio.getCheckedRadioButtonId();
                // C出差 F费用、H活动、Q其他
                String type = "C";
                if (checkID == R.id.apply_type_radio_chuchai) {
                    type = "C";
                } else if (checkID == R.id.apply_type_radio_feiyong) {
                    type = "F";
                } else if (checkID == R.id.apply_type_radio_huodong) {
                    type = "H";
                } else if (checkID == R.id.apply_type_radio_qita) {
                    type = "Q";
                }

                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                this.content = "{'setContent':'" + content + "','setCreatetime':'" + f.format(new Date())
                        + "','setHandleStatus':'" + "W" + "','setApplyType':'" + type + "','setUserType':'"
                        + "Y" + "'}";

                CacheVO vo = new CacheVO(param.replace("'", "{||}"), url,
                        this.content.replace("'", "{||}"));
                dbService.saveCache(vo);
                WriteApplyActivity.this.finish();
            } finally {
                // Runs after every branch, including the ones that already called finish.
                dbService.close();
            }
        }
    };

    // 说话
    public void speakContent() {
        // Asks the package manager for any activity that handles speech recognition. An empty list
        // shows a toast instead of starting an intent that nothing could receive.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
                0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            startActivityForResult(intent, Global.VOICE_RECOGNITION_REQUEST_CODE);
        } else {
            BriroroToast.show(this, getString(R.string.no_voice_device));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed recognitions are ignored; only the voice request code is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Global.VOICE_RECOGNITION_REQUEST_CODE:
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognition match is used, and it is appended to the existing
                    // text rather than replacing it.
                    String content = matches.get(0).toString();

                    if (!TextUtils.isEmpty(content)) {
                        String oldContent = contentEditView.getText().toString();
                        contentEditView.setText(oldContent + content);
                    } else {
                        BriroroToast.show(this, getString(R.string.recording_fail));
                    }

                    break;
            }
        }
    }

    // event listener
    private void setListeners() {
        back.setOnClickListener(clickListener);
        create.setOnClickListener(clickListener);
        contentSpeakBtn.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.apply_content_speak_btn:
                    speakContent();
                    break;
                // The title back button behaves like the hardware back key and may offer to save a
                // draft.
                case R.id.titleBack:
                    saveDraft();
                    break;
                case R.id.titleSave:
                    // The soft keyboard is hidden before validation so toasts and the loading
                    // overlay are not covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEditView.getWindowToken(), 0);
                    saveApply();
                    break;
            }
        }
    };

    /**
     * 初始化页面
     */
    private void initView() {
        // baseLayout's buttons exist only after setView and setTitleBar have run in onCreate,
        // which is why initView is called after them.
        back = baseLayout.leftButton;
        create = baseLayout.rightButton;
        playout = (LinearLayout) findViewById(R.id.write_apply_playout);
        slayout = (LinearLayout) findViewById(R.id.write_apply_slayout);
        typeRadio = (RadioGroup) findViewById(R.id.apply_type_radio);
        contentEditView = (EditText) findViewById(R.id.apply_content_edit);
        contentSpeakBtn = (ImageView) findViewById(R.id.apply_content_speak_btn);

        // Uses screenWidth, so it relies on onCreate measuring the display first.
        contentEditView.setWidth(screenWidth / 2);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int keyaction = event.getKeyCode();
        // The key code is taken from the event. Back is consumed here, so the default close does
        // not run; saveDraft decides whether and when the page finishes.
        if (keyaction == KeyEvent.KEYCODE_BACK) {
            saveDraft();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 保存到草稿箱
     */
    private void saveDraft() {
        // With no text there is nothing to keep, so the page closes without asking.
        if (0 < contentEditView.getText().toString().length()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.is_savetodraft))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                String content = WriteApplyActivity.this.contentEditView
                                        .getText().toString();

                                int checkID = typeRadio.getCheckedRadioButtonId();
                                // Drafts store a display label plus the raw radio id; the id is
                                // what onCreate uses to restore the selection.
                                String type = "出差";
                                if (checkID == R.id.apply_type_radio_chuchai) {
                                    type = "出差";
                                } else if (checkID == R.id.apply_type_radio_feiyong) {
                                    type = "费用";
                                } else if (checkID == R.id.apply_type_radio_huodong) {
                                    type = "活动";
                                } else if (checkID == R.id.apply_type_radio_qita) {
                                    type = "其他";
                                }

                                DraftApplyVO vo = new DraftApplyVO();
                                vo.setTypeId(checkID);
                                vo.setType(type);
                                vo.setContent(content);
                                // Always saved with typeFlag 0.
                                vo.setTypeFlag(0);
                                // Month, day, hour and minute only, without a year.
                                vo.setCreatetime(new SimpleDateFormat("MM-dd HH:mm")
                                        .format(new Date()));

                                DraftDBService db = new DraftDBService(WriteApplyActivity.this);
                                db.open();
                                // The old draft is deleted before the new one is added, so saving
                                // a reopened draft again replaces it instead of keeping both.
                                if (null != draftVO) {
                                    db.deleteApply(draftVO.getId());
                                }
                                db.addApply(vo);
                                db.close();

                                BriroroToast.show(WriteApplyActivity.this, getString(R.string.saved_todraft));
                                WriteApplyActivity.this.finish();
                            } catch (Exception e) {
                                // On failure the exception is only printed. No toast is shown and
                                // the page stays open.
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to save discards the text and closes the page.
                            WriteApplyActivity.this.finish();
                        }
                    });
            builder.create().show();
        } else {
            finish();
        }

    }

    DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            WriteApplyActivity.this.finish();
        }
    };
}
