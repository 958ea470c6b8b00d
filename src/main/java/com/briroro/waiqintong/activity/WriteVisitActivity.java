/*
 * Collects a visit's start date, end date and text, then hands them to the client selection page
 * through Windows. One date dialog serves both date fields; flg, set by the click that opens it,
 * decides which field onDateSet writes. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy closes this page when another page sends "action_close_visit_page".
 * Dates start as today and are kept as yyyy-MM-dd text, then widened to full-day bounds on submit.
 */
package com.briroro.waiqintong.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.Validate;
import com.briroro.waiqintong.tools.Windows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新增拜访页
 * 
 */
public class WriteVisitActivity extends BaseActivity {

    private ImageView contentSpeakBtn;
    private EditText contentEditView;
    private DatePickerDialog datePickerDialog;
    /**
     * Hold the chosen dates as yyyy-MM-dd text. The click handler reads them back from these views
     * rather than from separate fields.
     */
    private TextView startTime, endTime;

    private Button back, next;

    /** 判断是开始时间还是结束时间 */
    private boolean flg = true;
    /**
     * Measured before initView, which sets the edit box to half of it.
     */
    private int screenWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        initView();

        setListeners();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_close_visit_page");
        
        // Paired with unregisterReceiver in onDestroy, so the receiver lives only while this page
        // does.
        registerReceiver(closeReceiver, filter);
    }
    
    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Only the close action finishes the page; the filter registers no other action.
            if (intent.getAction().equals("action_close_visit_page")) {
                System.out.println("=========成功=========");
                WriteVisitActivity.this.finish();
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    // event listener
    private void setListeners() {
        back.setOnClickListener(clickListener);
        next.setOnClickListener(clickListener);
        contentSpeakBtn.setOnClickListener(clickListener);
        startTime.setOnClickListener(clickListener);
        endTime.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.visit_content_speak_btn:
                    speakContent();
                    break;
                case R.id.titleBack:
                    // Leaves without any draft prompt, and the entered text is discarded.
                    WriteVisitActivity.this.finish();
                    break;
                case R.id.titleSave:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEditView.getWindowToken(), 0);
                    // Nothing is passed on unless checkLength accepts the text with the limits
                    // 2000 and 5.
                    if (checkWrite()) {
                        // The start date becomes the beginning of its day and the end date the
                        // last second of its day, so a single-day range covers the whole day.
                        String starttime = startTime.getText().toString() + " 00:00:00";
                        String endtime = endTime.getText().toString() + " 23:59:59";
                        String content = contentEditView.getText().toString();
                        // The final argument is passed as null.
                        Windows.getInstance().goSelectClientsListActivity(WriteVisitActivity.this, starttime,
                                endtime, content, null);
                    }
                    break;
                case R.id.startView:
                    // flg must be set before show so onDateSet knows which field the picked date
                    // belongs to.
                    flg = true;
                    datePickerDialog.show();
                    break;
                case R.id.endView:
                    flg = false;
                    datePickerDialog.show();
                    break;

            }
        }
    };

    // 时间选择事件
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        // The picker gives a zero-based month, so 1 is added, and month and day are zero-padded.
        // For example, monthOfYear 2 and dayOfMonth 7 produce "03" and "07", giving year-03-07.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String month = "";
            if (monthOfYear + 1 >= 10) {
                month = (monthOfYear + 1) + "";
            } else {
                month = "0" + (monthOfYear + 1);
            }
            String day = "";
            if (dayOfMonth >= 10) {
                day = dayOfMonth + "";
            } else {
                day = "0" + dayOfMonth;
            }
            if (flg) {
                startTime.setText(year + "-" + month + "-" + day);
            } else {
                endTime.setText(year + "-" + month + "-" + day);
            }
        }
    };

    /**
     * check用户输入
     */
    private boolean checkWrite() {
        String content = contentEditView.getText().toString();

        boolean lengFlg = Validate.getInstance().checkLength(content, 2000, 5, this);
        return lengFlg;
    }

    /**
     * 初始化页面
     */
    private void initView() {
        setView(R.layout.write_visit);
        setTitleBar(getString(R.string.title_back), getString(R.string.xinzengbaifang), getString(R.string.title_next));

        back = baseLayout.leftButton;
        next = baseLayout.rightButton;
        startTime = (TextView) findViewById(R.id.startView);
        endTime = (TextView) findViewById(R.id.endView);
        contentEditView = (EditText) findViewById(R.id.visit_content_edit);
        contentSpeakBtn = (ImageView) findViewById(R.id.visit_content_speak_btn);
        contentEditView.setWidth(screenWidth / 2);

        // Both dates default to today, in the same format onDateSet writes.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String time = sf.format(new Date());

        startTime.setText(time);
        endTime.setText(time);

        // Today's text is split back into numbers so the dialog opens on today; 1 is subtracted
        // from the month because the picker counts months from zero.
        String[] array = time.split("-");
        int y = Integer.valueOf(array[0]);
        int m = Integer.valueOf(array[1]);
        int d = Integer.valueOf(array[2]);
        datePickerDialog = new DatePickerDialog(this, dateListener, y, m - 1, d);

    }

    // 说话
    public void speakContent() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
                0);
        // With no speech recognizer installed, only a toast is shown and no intent is started.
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

        // Only successful results for the voice request code are handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Global.VOICE_RECOGNITION_REQUEST_CODE:
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first match is appended to whatever text is already in the box.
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

}
