/*
 * Form screen that builds and submits a new work log: the user picks a customer and a set of
 * specifications, each filling one of ten form rows, picks a goods item per row, sets radio
 * options and a display location, and attaches up to two pictures. Picker screens answer through
 * onActivityResult by request code. list_length, set from the specification pick, tells setView,
 * check and getText how many rows are live. Saving runs checkResIsNull, then check, then
 * asyncRefresh, which gathers rows with getText and posts param and the images; on failure it
 * keeps param in Settings and writes the images with saveImg.
 */
package com.briroro.waiqintong.plugin.jhyy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.activity.BaseActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.plugin.jhyy.vo.WorkLogVO;
import com.briroro.waiqintong.setting.Settings;
import com.briroro.waiqintong.tools.AsyncDataLoader;
import com.briroro.waiqintong.tools.BitmapUtil;
import com.briroro.waiqintong.tools.FileService;
import com.briroro.waiqintong.tools.FormFile;
import com.briroro.waiqintong.tools.BriroroToast;
import com.briroro.waiqintong.tools.HttpPostService;
import com.briroro.waiqintong.tools.JsonUtils;
import com.briroro.waiqintong.tools.LocalMemory;
import com.briroro.waiqintong.tools.Validate;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Row fields follow one naming scheme: an unsuffixed name belongs to row 0 and the suffixes 1 to 9
 * belong to rows 1 to 9. A change to one row's fields has to be repeated in that row's
 * setEditText, setVisible, checkIsNull and getObj methods, and in the matching onActivityResult
 * goods case.
 */
public class WorkLogAddActivity extends BaseActivity {

    /**
     * Both come from baseLayout's left and right title bar buttons; clickListener tells them apart
     * by the ids titleBack and titleSave, so back and save only act if the buttons carry those
     * ids.
     */
    private Button back, create;
    /**
     * Containers for the per-row fields. Rows 1 to 9 have one container per field, switched as a
     * group by setVisibleN. Row 0 has only specification_layout and goods_layout, and neither is
     * ever hidden, so row 0 stays visible. surface_labelN and layout_labelN are containers too,
     * despite their names.
     */
    private LinearLayout select_customer_layout, specification_layout,
            specification_layout1, specification_layout2,
            specification_layout3, specification_layout4,
            specification_layout5, specification_layout6,
            specification_layout7, specification_layout8,
            specification_layout9, channel_layout1, channel_layout2,
            channel_layout3, channel_layout4, channel_layout5,
            channel_layout6, channel_layout7, channel_layout8, channel_layout9,
            goods_layout, goods_layout1, goods_layout2, goods_layout3,
            goods_layout4, goods_layout5, goods_layout6, goods_layout7,
            goods_layout8, goods_layout9, purchasePrice_layout1,
            purchasePrice_layout2, purchasePrice_layout3,
            purchasePrice_layout4, purchasePrice_layout5,
            purchasePrice_layout6, purchasePrice_layout7,
            purchasePrice_layout8, purchasePrice_layout9, price_layout1,
            price_layout2, price_layout3, price_layout4, price_layout5,
            price_layout6, price_layout7, price_layout8, price_layout9,
            inventory_layout1, inventory_layout2, inventory_layout3,
            inventory_layout4, inventory_layout5, inventory_layout6,
            inventory_layout7, inventory_layout8, inventory_layout9,
            number_layout1, number_layout2, number_layout3, number_layout4,
            number_layout5, number_layout6, number_layout7, number_layout8,
            number_layout9, jpms_layout1, jpms_layout2, jpms_layout3,
            jpms_layout4, jpms_layout5, jpms_layout6, jpms_layout7,
            jpms_layout8, jpms_layout9, stock_layout1, stock_layout2,
            stock_layout3, stock_layout4, stock_layout5, stock_layout6,
            stock_layout7, stock_layout8, stock_layout9, surface_label1,
            surface_label2, surface_label3, surface_label4, surface_label5,
            surface_label6, surface_label7, surface_label8, surface_label9,
            layout_label1, layout_label2, layout_label3, layout_label4,
            layout_label5, layout_label6, layout_label7, layout_label8,
            layout_label9;

    /**
     * type_radio decides which popup display_text opens and whether onStart sends type on or off;
     * focuslevel_radio gives the focuslevel letter.
     */
    private RadioGroup type_radio, focuslevel_radio;
    /**
     * initData checks these from the WorkLogVO passed in. onStart compares the checked id against
     * a_radio, b_radio and c_radio to choose A, B or C.
     */
    private RadioButton type_radio_is, type_radio_no, a_radio, b_radio,
            c_radio;
    /**
     * Options inside typeView, shown by mPopupWindow when type_radio_is is checked; rarioListener
     * turns each one into a fixed display_text value.
     */
    private RadioButton checkout_button, external_button, breathing_button,
            other_button;
    /**
     * Options inside displayView, shown by nPopupWindow in every other type_radio state, including
     * when neither type button is checked.
     */
    private RadioButton category_button, checkout_btn, prescription_button,
            closet_button, ends_button;
    /**
     * Receives one ImageView per picture: one from initData when the log carries an image path,
     * and one for each successful imageCreate.
     */
    private LinearLayout imageLayout;// 图片布局
    /**
     * Tapping it opens the picture-source dialog, but only while bitmapList holds fewer than two
     * bitmaps.
     */
    private ImageView select_img;// 图片选择按钮
    /**
     * storename_text shows the picked customer. The specification labels show names from
     * specificationName, and the goods labels show picked goods names. display_text holds the
     * chosen display location; checkResIsNull requires it, and onStart sends it as dispaly1.
     */
    private TextView storename_text, specification_label, specification_label1,
            specification_label2, specification_label3, specification_label4,
            specification_label5, specification_label6, specification_label7,
            specification_label8, specification_label9, goods_label,
            goods_label1, goods_label2, goods_label3, goods_label4,
            goods_label5, goods_label6, goods_label7, goods_label8,
            goods_label9, display_text;
    /**
     * The per-row inputs use the same suffix scheme: checkIsNullN requires every one of them in
     * row N, and getObjN copies them into that row's JSON object. other and collaborative belong
     * to the log as a whole and are required by checkResIsNull.
     */
    private EditText channel, channel1, channel2, channel3, channel4, channel5,
            channel6, channel7, channel8, channel9, stock, stock1, stock2,
            stock3, stock4, stock5, stock6, stock7, stock8, stock9,
            purchasePrice, purchasePrice1, purchasePrice2, purchasePrice3,
            purchasePrice4, purchasePrice5, purchasePrice6, purchasePrice7,
            purchasePrice8, purchasePrice9, price, price1, price2, price3,
            price4, price5, price6, price7, price8, price9, inventory,
            inventory1, inventory2, inventory3, inventory4, inventory5,
            inventory6, inventory7, inventory8, inventory9, number, number1,
            number2, number3, number4, number5, number6, number7, number8,
            number9, jpms, jpms1, jpms2, jpms3, jpms4, jpms5, jpms6, jpms7,
            jpms8, jpms9, surface, surface1, surface2, surface3, surface4,
            surface5, surface6, surface7, surface8, surface9, layout, layout1,
            layout2, layout3, layout4, layout5, layout6, layout7, layout8,
            layout9, other, collaborative;
    /**
     * Popup holding typeView; rarioListener dismisses it after one of its options is picked.
     */
    private PopupWindow mPopupWindow;
    /**
     * Popup holding displayView, handled the same way as mPopupWindow.
     */
    private PopupWindow nPopupWindow;
    private View typeView;
    private View displayView;
    /**
     * Pictures attached in this session, in the order picked. imageCreate appends to it, the
     * select_img check stops new picks at two, onStart uploads each one as a form file, and
     * saveImg writes each one to storage.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Ids from the last specification pick, split from the comma list returned under request code
     * 9; entry i feeds row i through getObjN. list_length is set from this array's length, so the
     * rows handled stay within its range. Null until the first pick.
     */
    private String[] specificationID;
    /**
     * Names split from the same pick. setEditTextN and checkIsNullN read entry N, so the name list
     * is expected to split into as many parts as the id list. For example, a,,b splits into three
     * entries with an empty middle one, which fails checkIsNull1 once that row's other fields are
     * filled.
     */
    private String[] specificationName;
    // 屏幕宽度
    private int screenWidth = 0;
    // 服务操作
    private HttpPostService httpPostService = null;
    /**
     * Response text from the post in onStart, read by onFinish. When the post throws, the field
     * keeps whatever it held before, which is null on a first attempt.
     */
    private String submitResult;
    /**
     * Stays null until a customer comes with the log or is picked, and checkResIsNull asks for one
     * while it is null.
     */
    private Long customerID;
    /**
     * Request body built in onStart. It is stored with Settings.setWorkLog when the upload throws
     * or when its result fails Validate.
     */
    private String param;
    /**
     * Letter sent as focuslevel. onStart resets it to A before reading focuslevel_radio, so A is
     * sent when no button is checked.
     */
    private String focuslevel;
    /**
     * Sent as type. onStart sets it to off and switches it to on only when type_radio_is is
     * checked.
     */
    private String type;
    /**
     * Scratch map shared by getObj through getObj9. Each of them writes all eleven keys before
     * building its JSONObject, so a row never carries a value left over from the row built before
     * it.
     */
    HashMap<String, String> po = new HashMap<String, String>();
    /**
     * Rows for the request, refilled by getText. onStart concatenates the list into param through
     * List.toString, which wraps the JSON objects in brackets and joins them with a comma and a
     * space; with no rows it becomes [].
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Number of specifications in the last pick, 0 before any pick. setView, check and getText
     * switch on it and handle 1 to 10. Any other value makes all three skip every row, so a save
     * at 0 passes check and sends an empty list.
     */
    private int list_length = 0;
    /**
     * Latest decoded picture. It is set by the gallery and camera branches of onActivityResult and
     * by initData; imageCreate adds it to bitmapList.
     */
    private Bitmap imageBit;
    /**
     * Full path of the file saveImg is writing: the waiqintong/img folder under external storage
     * plus a UUID-named jpg.
     */
    private String path;
    /**
     * Comma-joined paths of the files written by saveImg, without a trailing comma; for two
     * pictures p1 and p2 it reads p1,p2.
     */
    private String filenames;
    /**
     * Log passed in under the extra key workLog, whose fields initData copies into the form;
     * otherwise an empty WorkLogVO.
     */
    private WorkLogVO work = new WorkLogVO();
    /**
     * goodsID to goodsID9 hold the goods picked for rows 0 to 9 through request codes 11 to 20.
     * They stay null until picked. checkIsNullN rejects a null id before getObjN calls toString on
     * it.
     */
    private Long goodsID;
    private Long goodsID1;
    private Long goodsID2;
    private Long goodsID3;
    private Long goodsID4;
    private Long goodsID5;
    private Long goodsID6;
    private Long goodsID7;
    private Long goodsID8;
    private Long goodsID9;
    /**
     * Raw bytes read from the gallery Uri, decoded into imageBit immediately after.
     */
    private byte[] contentPicByte;
    // loading
    private ProgressDialog longDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // screenWidth has to be measured before initView, which sizes labels, inputs and both
        // popups from it; left at 0, every computed width would be 0. On a 1080-pixel-wide screen,
        // half width is 540 and two thirds is 720.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        setView(R.layout.biz_jh_add_work_log_view);
        // Title bar with the back text on the left, 新增日志 (new log) as the title and 保存 (save) on
        // the right.
        setTitleBar(getString(R.string.title_back), "新增日志", "保存");
        initView();
        setListeners();
        Settings.setSettings(this);
        // Built last. It is first used when a save runs onStart, which posts against the server
        // root Global.S2M_SERVER_PATH.
        httpPostService = new HttpPostService(Global.S2M_SERVER_PATH, this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The left and right title bar buttons double as back and save; see clickListener's
        // titleBack and titleSave cases.
        back = baseLayout.leftButton;
        create = baseLayout.rightButton;
        select_customer_layout = (LinearLayout) findViewById(R.id.select_customer_layout);
        storename_text = (TextView) findViewById(R.id.storename_text);
        type_radio = (RadioGroup) findViewById(R.id.type_radio);
        focuslevel_radio = (RadioGroup) findViewById(R.id.focuslevel_radio);
        collaborative = (EditText) findViewById(R.id.collaborative);
        display_text = (TextView) findViewById(R.id.display_text);
        select_img = (ImageView) findViewById(R.id.select_img);
        imageLayout = (LinearLayout) findViewById(R.id.imageLayout);
        type_radio_is = (RadioButton) findViewById(R.id.type_radio_is);
        type_radio_no = (RadioButton) findViewById(R.id.type_radio_no);
        a_radio = (RadioButton) findViewById(R.id.a_radio);
        b_radio = (RadioButton) findViewById(R.id.b_radio);
        c_radio = (RadioButton) findViewById(R.id.c_radio);
        // Widths for the fixed fields: store name and display location get half the screen,
        // collaborative gets two thirds. At 720 pixels that is 360 and 480.
        storename_text.setWidth(screenWidth / 2);
        display_text.setWidth(screenWidth / 2);
        collaborative.setWidth(screenWidth * 2 / 3);
        // The popup's RadioButtons are looked up in typeView rather than through the activity's
        // findViewById, because the inflated popup content is not part of the activity layout.
        typeView = getLayoutInflater().inflate(
                R.layout.biz_jh_display_select_item, null, false);
        // Half the screen wide and as tall as its content; the true argument makes the popup
        // focusable.
        mPopupWindow = new PopupWindow(typeView, screenWidth / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.rounded_corners_pop));
        checkout_button = (RadioButton) typeView
                .findViewById(R.id.checkout_button);
        external_button = (RadioButton) typeView
                .findViewById(R.id.external_button);
        breathing_button = (RadioButton) typeView
                .findViewById(R.id.breathing_button);
        other_button = (RadioButton) typeView.findViewById(R.id.other_button);
        // Second popup, built the same way from displayView for the other type_radio state.
        displayView = getLayoutInflater().inflate(
                R.layout.biz_jh_display_off_select_item, null, false);
        nPopupWindow = new PopupWindow(displayView, screenWidth / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        nPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.rounded_corners_pop));
        category_button = (RadioButton) displayView
                .findViewById(R.id.category_button);
        checkout_btn = (RadioButton) displayView
                .findViewById(R.id.checkout_btn);
        prescription_button = (RadioButton) displayView
                .findViewById(R.id.prescription_button);
        closet_button = (RadioButton) displayView
                .findViewById(R.id.closet_button);
        ends_button = (RadioButton) displayView.findViewById(R.id.ends_button);
        // setListeners wires specification_layout and specification_layout9 to open the
        // specification picker; the other specification layouts are only shown and hidden.
        specification_layout = (LinearLayout) findViewById(R.id.specification_layout);
        specification_layout1 = (LinearLayout) findViewById(R.id.specification_layout1);
        specification_layout2 = (LinearLayout) findViewById(R.id.specification_layout2);
        specification_layout3 = (LinearLayout) findViewById(R.id.specification_layout3);
        specification_layout4 = (LinearLayout) findViewById(R.id.specification_layout4);
        specification_layout5 = (LinearLayout) findViewById(R.id.specification_layout5);
        specification_layout6 = (LinearLayout) findViewById(R.id.specification_layout6);
        specification_layout7 = (LinearLayout) findViewById(R.id.specification_layout7);
        specification_layout8 = (LinearLayout) findViewById(R.id.specification_layout8);
        specification_layout9 = (LinearLayout) findViewById(R.id.specification_layout9);

        specification_label = (TextView) findViewById(R.id.specification_label);
        specification_label1 = (TextView) findViewById(R.id.specification_label1);
        specification_label2 = (TextView) findViewById(R.id.specification_label2);
        specification_label3 = (TextView) findViewById(R.id.specification_label3);
        specification_label4 = (TextView) findViewById(R.id.specification_label4);
        specification_label5 = (TextView) findViewById(R.id.specification_label5);
        specification_label6 = (TextView) findViewById(R.id.specification_label6);
        specification_label7 = (TextView) findViewById(R.id.specification_label7);
        specification_label8 = (TextView) findViewById(R.id.specification_label8);
        specification_label9 = (TextView) findViewById(R.id.specification_label9);
        // Labels start at half width; setEditTextN widens the label of each row that receives a
        // name to two thirds.
        specification_label.setWidth(screenWidth / 2);
        specification_label1.setWidth(screenWidth / 2);
        specification_label2.setWidth(screenWidth / 2);
        specification_label3.setWidth(screenWidth / 2);
        specification_label4.setWidth(screenWidth / 2);
        specification_label5.setWidth(screenWidth / 2);
        specification_label6.setWidth(screenWidth / 2);
        specification_label7.setWidth(screenWidth / 2);
        specification_label8.setWidth(screenWidth / 2);
        specification_label9.setWidth(screenWidth / 2);
        specification_label1.setVisibility(View.VISIBLE);
        specification_label2.setVisibility(View.VISIBLE);
        // Surface inputs and their containers; setVisibleN switches the containers of rows 1 to 9.
        surface_label1 = (LinearLayout) findViewById(R.id.surface_label1);
        surface_label2 = (LinearLayout) findViewById(R.id.surface_label2);
        surface_label3 = (LinearLayout) findViewById(R.id.surface_label3);
        surface_label4 = (LinearLayout) findViewById(R.id.surface_label4);
        surface_label5 = (LinearLayout) findViewById(R.id.surface_label5);
        surface_label6 = (LinearLayout) findViewById(R.id.surface_label6);
        surface_label7 = (LinearLayout) findViewById(R.id.surface_label7);
        surface_label8 = (LinearLayout) findViewById(R.id.surface_label8);
        surface_label9 = (LinearLayout) findViewById(R.id.surface_label9);
        surface = (EditText) findViewById(R.id.surface);
        surface1 = (EditText) findViewById(R.id.surface1);
        surface2 = (EditText) findViewById(R.id.surface2);
        surface3 = (EditText) findViewById(R.id.surface3);
        surface4 = (EditText) findViewById(R.id.surface4);
        surface5 = (EditText) findViewById(R.id.surface5);
        surface6 = (EditText) findViewById(R.id.surface6);
        surface7 = (EditText) findViewById(R.id.surface7);
        surface8 = (EditText) findViewById(R.id.surface8);
        surface9 = (EditText) findViewById(R.id.surface9);
        surface.setWidth(screenWidth / 2);
        surface1.setWidth(screenWidth / 2);
        surface2.setWidth(screenWidth / 2);
        surface3.setWidth(screenWidth / 2);
        surface4.setWidth(screenWidth / 2);
        surface5.setWidth(screenWidth / 2);
        surface6.setWidth(screenWidth / 2);
        surface7.setWidth(screenWidth / 2);
        surface8.setWidth(screenWidth / 2);
        surface9.setWidth(screenWidth / 2);
        layout_label1 = (LinearLayout) findViewById(R.id.layout_label1);
        layout_label2 = (LinearLayout) findViewById(R.id.layout_label2);
        layout_label3 = (LinearLayout) findViewById(R.id.layout_label3);
        layout_label4 = (LinearLayout) findViewById(R.id.layout_label4);
        layout_label5 = (LinearLayout) findViewById(R.id.layout_label5);
        layout_label6 = (LinearLayout) findViewById(R.id.layout_label6);
        layout_label7 = (LinearLayout) findViewById(R.id.layout_label7);
        layout_label8 = (LinearLayout) findViewById(R.id.layout_label8);
        layout_label9 = (LinearLayout) findViewById(R.id.layout_label9);
        layout = (EditText) findViewById(R.id.layout);
        layout1 = (EditText) findViewById(R.id.layout1);
        layout2 = (EditText) findViewById(R.id.layout2);
        layout3 = (EditText) findViewById(R.id.layout3);
        layout4 = (EditText) findViewById(R.id.layout4);
        layout5 = (EditText) findViewById(R.id.layout5);
        layout6 = (EditText) findViewById(R.id.layout6);
        layout7 = (EditText) findViewById(R.id.layout7);
        layout8 = (EditText) findViewById(R.id.layout8);
        layout9 = (EditText) findViewById(R.id.layout9);
        layout.setWidth(screenWidth / 2);
        layout1.setWidth(screenWidth / 2);
        layout2.setWidth(screenWidth / 2);
        layout3.setWidth(screenWidth / 2);
        layout4.setWidth(screenWidth / 2);
        layout5.setWidth(screenWidth / 2);
        layout6.setWidth(screenWidth / 2);
        layout7.setWidth(screenWidth / 2);
        layout8.setWidth(screenWidth / 2);
        layout9.setWidth(screenWidth / 2);
        // Row 0 has no channel container, matching its always-visible state. The same holds for
        // stock, purchasePrice, price, inventory, number, jpms, surface and layout.
        channel = (EditText) findViewById(R.id.channel);
        channel1 = (EditText) findViewById(R.id.channel1);
        channel2 = (EditText) findViewById(R.id.channel2);
        channel3 = (EditText) findViewById(R.id.channel3);
        channel4 = (EditText) findViewById(R.id.channel4);
        channel5 = (EditText) findViewById(R.id.channel5);
        channel6 = (EditText) findViewById(R.id.channel6);
        channel7 = (EditText) findViewById(R.id.channel7);
        channel8 = (EditText) findViewById(R.id.channel8);
        channel9 = (EditText) findViewById(R.id.channel9);
        channel_layout1 = (LinearLayout) findViewById(R.id.channel_layout1);
        channel_layout2 = (LinearLayout) findViewById(R.id.channel_layout2);
        channel_layout3 = (LinearLayout) findViewById(R.id.channel_layout3);
        channel_layout4 = (LinearLayout) findViewById(R.id.channel_layout4);
        channel_layout5 = (LinearLayout) findViewById(R.id.channel_layout5);
        channel_layout6 = (LinearLayout) findViewById(R.id.channel_layout6);
        channel_layout7 = (LinearLayout) findViewById(R.id.channel_layout7);
        channel_layout8 = (LinearLayout) findViewById(R.id.channel_layout8);
        channel_layout9 = (LinearLayout) findViewById(R.id.channel_layout9);
        stock = (EditText) findViewById(R.id.stock);
        stock1 = (EditText) findViewById(R.id.stock1);
        stock2 = (EditText) findViewById(R.id.stock2);
        stock3 = (EditText) findViewById(R.id.stock3);
        stock4 = (EditText) findViewById(R.id.stock4);
        stock5 = (EditText) findViewById(R.id.stock5);
        stock6 = (EditText) findViewById(R.id.stock6);
        stock7 = (EditText) findViewById(R.id.stock7);
        stock8 = (EditText) findViewById(R.id.stock8);
        stock9 = (EditText) findViewById(R.id.stock9);
        stock_layout1 = (LinearLayout) findViewById(R.id.stock_layout1);
        stock_layout2 = (LinearLayout) findViewById(R.id.stock_layout2);
        stock_layout3 = (LinearLayout) findViewById(R.id.stock_layout3);
        stock_layout4 = (LinearLayout) findViewById(R.id.stock_layout4);
        stock_layout5 = (LinearLayout) findViewById(R.id.stock_layout5);
        stock_layout6 = (LinearLayout) findViewById(R.id.stock_layout6);
        stock_layout7 = (LinearLayout) findViewById(R.id.stock_layout7);
        stock_layout8 = (LinearLayout) findViewById(R.id.stock_layout8);
        stock_layout9 = (LinearLayout) findViewById(R.id.stock_layout9);
        purchasePrice = (EditText) findViewById(R.id.purchasePrice);
        purchasePrice1 = (EditText) findViewById(R.id.purchasePrice1);
        purchasePrice2 = (EditText) findViewById(R.id.purchasePrice2);
        purchasePrice3 = (EditText) findViewById(R.id.purchasePrice3);
        purchasePrice4 = (EditText) findViewById(R.id.purchasePrice4);
        purchasePrice5 = (EditText) findViewById(R.id.purchasePrice5);
        purchasePrice6 = (EditText) findViewById(R.id.purchasePrice6);
        purchasePrice7 = (EditText) findViewById(R.id.purchasePrice7);
        purchasePrice8 = (EditText) findViewById(R.id.purchasePrice8);
        purchasePrice9 = (EditText) findViewById(R.id.purchasePrice9);
        purchasePrice_layout1 = (LinearLayout) findViewById(R.id.purchasePrice_layout1);
        purchasePrice_layout2 = (LinearLayout) findViewById(R.id.purchasePrice_layout2);
        purchasePrice_layout3 = (LinearLayout) findViewById(R.id.purchasePrice_layout3);
        purchasePrice_layout4 = (LinearLayout) findViewById(R.id.purchasePrice_layout4);
        purchasePrice_layout5 = (LinearLayout) findViewById(R.id.purchasePrice_layout5);
        purchasePrice_layout6 = (LinearLayout) findViewById(R.id.purchasePrice_layout6);
        purchasePrice_layout7 = (LinearLayout) findViewById(R.id.purchasePrice_layout7);
        purchasePrice_layout8 = (LinearLayout) findViewById(R.id.purchasePrice_layout8);
        purchasePrice_layout9 = (LinearLayout) findViewById(R.id.purchasePrice_layout9);
        price = (EditText) findViewById(R.id.price);
        price1 = (EditText) findViewById(R.id.price1);
        price2 = (EditText) findViewById(R.id.price2);
        price3 = (EditText) findViewById(R.id.price3);
        price4 = (EditText) findViewById(R.id.price4);
        price5 = (EditText) findViewById(R.id.price5);
        price6 = (EditText) findViewById(R.id.price6);
        price7 = (EditText) findViewById(R.id.price7);
        price8 = (EditText) findViewById(R.id.price8);
        price9 = (EditText) findViewById(R.id.price9);
        price_layout1 = (LinearLayout) findViewById(R.id.price_layout1);
        price_layout2 = (LinearLayout) findViewById(R.id.price_layout2);
        price_layout3 = (LinearLayout) findViewById(R.id.price_layout3);
        price_layout4 = (LinearLayout) findViewById(R.id.price_layout4);
        price_layout5 = (LinearLayout) findViewById(R.id.price_layout5);
        price_layout6 = (LinearLayout) findViewById(R.id.price_layout6);
        price_layout7 = (LinearLayout) findViewById(R.id.price_layout7);
        price_layout8 = (LinearLayout) findViewById(R.id.price_layout8);
        price_layout9 = (LinearLayout) findViewById(R.id.price_layout9);
        inventory = (EditText) findViewById(R.id.inventory);
        inventory1 = (EditText) findViewById(R.id.inventory1);
        inventory2 = (EditText) findViewById(R.id.inventory2);
        inventory3 = (EditText) findViewById(R.id.inventory3);
        inventory4 = (EditText) findViewById(R.id.inventory4);
        inventory5 = (EditText) findViewById(R.id.inventory5);
        inventory6 = (EditText) findViewById(R.id.inventory6);
        inventory7 = (EditText) findViewById(R.id.inventory7);
        inventory8 = (EditText) findViewById(R.id.inventory8);
        inventory9 = (EditText) findViewById(R.id.inventory9);
        inventory_layout1 = (LinearLayout) findViewById(R.id.inventory_layout1);
        inventory_layout2 = (LinearLayout) findViewById(R.id.inventory_layout2);
        inventory_layout3 = (LinearLayout) findViewById(R.id.inventory_layout3);
        inventory_layout4 = (LinearLayout) findViewById(R.id.inventory_layout4);
        inventory_layout5 = (LinearLayout) findViewById(R.id.inventory_layout5);
        inventory_layout6 = (LinearLayout) findViewById(R.id.inventory_layout6);
        inventory_layout7 = (LinearLayout) findViewById(R.id.inventory_layout7);
        inventory_layout8 = (LinearLayout) findViewById(R.id.inventory_layout8);
        inventory_layout9 = (LinearLayout) findViewById(R.id.inventory_layout9);
        number = (EditText) findViewById(R.id.number);
        number1 = (EditText) findViewById(R.id.number1);
        number2 = (EditText) findViewById(R.id.number2);
        number3 = (EditText) findViewById(R.id.number3);
        number4 = (EditText) findViewById(R.id.number4);
        number5 = (EditText) findViewById(R.id.number5);
        number6 = (EditText) findViewById(R.id.number6);
        number7 = (EditText) findViewById(R.id.number7);
        number8 = (EditText) findViewById(R.id.number8);
        number9 = (EditText) findViewById(R.id.number9);
        number_layout1 = (LinearLayout) findViewById(R.id.number_layout1);
        number_layout2 = (LinearLayout) findViewById(R.id.number_layout2);
        number_layout3 = (LinearLayout) findViewById(R.id.number_layout3);
        number_layout4 = (LinearLayout) findViewById(R.id.number_layout4);
        number_layout5 = (LinearLayout) findViewById(R.id.number_layout5);
        number_layout6 = (LinearLayout) findViewById(R.id.number_layout6);
        number_layout7 = (LinearLayout) findViewById(R.id.number_layout7);
        number_layout8 = (LinearLayout) findViewById(R.id.number_layout8);
        number_layout9 = (LinearLayout) findViewById(R.id.number_layout9);
        // Goods labels first get text from setEditTextN. A goods result in onActivityResult
        // overwrites that text with the picked name.
        goods_label = (TextView) findViewById(R.id.goods_label);
        goods_label1 = (TextView) findViewById(R.id.goods_label1);
        goods_label2 = (TextView) findViewById(R.id.goods_label2);
        goods_label3 = (TextView) findViewById(R.id.goods_label3);
        goods_label4 = (TextView) findViewById(R.id.goods_label4);
        goods_label5 = (TextView) findViewById(R.id.goods_label5);
        goods_label6 = (TextView) findViewById(R.id.goods_label6);
        goods_label7 = (TextView) findViewById(R.id.goods_label7);
        goods_label8 = (TextView) findViewById(R.id.goods_label8);
        goods_label9 = (TextView) findViewById(R.id.goods_label9);

        goods_layout = (LinearLayout) findViewById(R.id.goods_layout);
        goods_layout1 = (LinearLayout) findViewById(R.id.goods_layout1);
        goods_layout2 = (LinearLayout) findViewById(R.id.goods_layout2);
        goods_layout3 = (LinearLayout) findViewById(R.id.goods_layout3);
        goods_layout4 = (LinearLayout) findViewById(R.id.goods_layout4);
        goods_layout5 = (LinearLayout) findViewById(R.id.goods_layout5);
        goods_layout6 = (LinearLayout) findViewById(R.id.goods_layout6);
        goods_layout7 = (LinearLayout) findViewById(R.id.goods_layout7);
        goods_layout8 = (LinearLayout) findViewById(R.id.goods_layout8);
        goods_layout9 = (LinearLayout) findViewById(R.id.goods_layout9);
        // Goods labels are two thirds wide from the start; setEditTextN sets the same width again.
        goods_label.setWidth(screenWidth * 2 / 3);
        goods_label1.setWidth(screenWidth * 2 / 3);
        goods_label2.setWidth(screenWidth * 2 / 3);
        goods_label3.setWidth(screenWidth * 2 / 3);
        goods_label4.setWidth(screenWidth * 2 / 3);
        goods_label5.setWidth(screenWidth * 2 / 3);
        goods_label6.setWidth(screenWidth * 2 / 3);
        goods_label7.setWidth(screenWidth * 2 / 3);
        goods_label8.setWidth(screenWidth * 2 / 3);
        goods_label9.setWidth(screenWidth * 2 / 3);
        jpms = (EditText) findViewById(R.id.jpms);
        jpms1 = (EditText) findViewById(R.id.jpms1);
        jpms2 = (EditText) findViewById(R.id.jpms2);
        jpms3 = (EditText) findViewById(R.id.jpms3);
        jpms4 = (EditText) findViewById(R.id.jpms4);
        jpms5 = (EditText) findViewById(R.id.jpms5);
        jpms6 = (EditText) findViewById(R.id.jpms6);
        jpms7 = (EditText) findViewById(R.id.jpms7);
        jpms8 = (EditText) findViewById(R.id.jpms8);
        jpms9 = (EditText) findViewById(R.id.jpms9);
        jpms_layout1 = (LinearLayout) findViewById(R.id.jpms_layout1);
        jpms_layout2 = (LinearLayout) findViewById(R.id.jpms_layout2);
        jpms_layout3 = (LinearLayout) findViewById(R.id.jpms_layout3);
        jpms_layout4 = (LinearLayout) findViewById(R.id.jpms_layout4);
        jpms_layout5 = (LinearLayout) findViewById(R.id.jpms_layout5);
        jpms_layout6 = (LinearLayout) findViewById(R.id.jpms_layout6);
        jpms_layout7 = (LinearLayout) findViewById(R.id.jpms_layout7);
        jpms_layout8 = (LinearLayout) findViewById(R.id.jpms_layout8);
        jpms_layout9 = (LinearLayout) findViewById(R.id.jpms_layout9);
        // other is a log-level field: checkResIsNull requires it, and onStart sends it escaped
        // inside param.
        other = (EditText) findViewById(R.id.other);
        other.setWidth(screenWidth * 2 / 3);
        // Runs last so that the views it fills are already bound.
        initData();
    }

    private void initData() {
        // getExtras is non-null only when the starting intent carried extras. In that case the
        // code expects a WorkLogVO under workLog and reads its type, focus level and image path
        // directly.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            work = (WorkLogVO) bundle.getSerializable("workLog");
            storename_text.setText(work.getStorename());

            // Taking the customer from the log lets checkResIsNull pass without opening the
            // customer picker.
            customerID = work.getServiceId();
            collaborative.setText(work.getCollaborative());
            // Any type other than on checks type_radio_no.
            if (work.getType().equals("on")) {
                type_radio_is.setChecked(true);
            } else {
                type_radio_no.setChecked(true);
            }
            // A focus level other than A, B or C leaves the group unchecked, and onStart then
            // sends A.
            if (work.getFocuslevel().equals("A")) {
                a_radio.setChecked(true);
            } else if (work.getFocuslevel().equals("B")) {
                b_radio.setChecked(true);
            } else if (work.getFocuslevel().equals("C")) {
                c_radio.setChecked(true);
            }
            System.out.println("路径--- "+work.getImgPath());
            // An empty path means the log has no picture, so loading is skipped.
            if (!work.getImgPath().equals("")) {
                String filePath = work.getImgPath();
                LocalMemory localMemory = new LocalMemory();
                // The path is split at its last slash into a file name and a directory for
                // LocalMemory.getDrawable; /a/b/c.jpg gives c.jpg and /a/b.
                BitmapDrawable bd = localMemory
                        .getDrawable(
                                filePath.substring(
                                        filePath.lastIndexOf("/") + 1,
                                        filePath.length()),
                                filePath.substring(0,
                                        filePath.lastIndexOf("/")));
                // When no drawable comes back, the image area stays as it was.
                if (bd != null) {
                    ImageView image = new ImageView(this);
                    imageBit = bd.getBitmap();
                    image.setImageDrawable(bd);
                    // Only this path sets imageLayout visible; imageCreate adds thumbnails without
                    // touching its visibility.
                    imageLayout.setVisibility(View.VISIBLE);
                    // This preview is 80 pixels wide and fills the layout's height, unlike the 80
                    // by 80 thumbnails from imageCreate.
                    imageLayout.addView(image, new ViewGroup.LayoutParams(80,
                            ViewGroup.LayoutParams.FILL_PARENT));
                }
            }
        }
    }

    private void setListeners() {
        // Controls registered here go to clickListener, except the popup options, which go to
        // rarioListener. Both listeners switch on the view id, so a new control needs a case in
        // its listener as well as a registration here.
        back.setOnClickListener(clickListener);
        create.setOnClickListener(clickListener);
        select_customer_layout.setOnClickListener(clickListener);
        specification_layout.setOnClickListener(clickListener);
        specification_layout9.setOnClickListener(clickListener);
        display_text.setOnClickListener(clickListener);
        checkout_button.setOnClickListener(rarioListener);
        external_button.setOnClickListener(rarioListener);
        breathing_button.setOnClickListener(rarioListener);
        other_button.setOnClickListener(rarioListener);
        category_button.setOnClickListener(rarioListener);
        checkout_btn.setOnClickListener(rarioListener);
        prescription_button.setOnClickListener(rarioListener);
        closet_button.setOnClickListener(rarioListener);
        ends_button.setOnClickListener(rarioListener);
        select_img.setOnClickListener(clickListener);
        goods_layout.setOnClickListener(clickListener);
        goods_layout1.setOnClickListener(clickListener);
        goods_layout2.setOnClickListener(clickListener);
        goods_layout3.setOnClickListener(clickListener);
        goods_layout4.setOnClickListener(clickListener);
        goods_layout5.setOnClickListener(clickListener);
        goods_layout6.setOnClickListener(clickListener);
        goods_layout7.setOnClickListener(clickListener);
        goods_layout8.setOnClickListener(clickListener);
        goods_layout9.setOnClickListener(clickListener);
    }

    /**
     * Handles the options from both popups. Each writes a fixed Chinese label into display_text;
     * options from displayView then dismiss nPopupWindow, and options from typeView dismiss
     * mPopupWindow. That label text, not an id, is what onStart sends as dispaly1.
     */
    private View.OnClickListener rarioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // displayView labels: category shelf, checkout counter, prescription cabinet, wall
            // cabinet and end cap.
            case R.id.category_button:// 品类货架
                display_text.setText("品类货架");
                nPopupWindow.dismiss();
                break;
            case R.id.checkout_btn:// 收银台
                display_text.setText("收银台");
                nPopupWindow.dismiss();
                break;
            case R.id.prescription_button:// 处方柜
                display_text.setText("处方柜");
                nPopupWindow.dismiss();
                break;
            case R.id.closet_button:// 壁柜
                display_text.setText("壁柜");
                nPopupWindow.dismiss();
                break;
            case R.id.ends_button:// 端头
                display_text.setText("端头");
                nPopupWindow.dismiss();
                break;
            // typeView labels: checkout area, external-use area, respiratory area and other.
            case R.id.checkout_button:// 收银台区域
                display_text.setText("收银台区域");
                mPopupWindow.dismiss();
                break;
            case R.id.external_button:// 外用
                display_text.setText("外用类区域");
                mPopupWindow.dismiss();
                break;
            case R.id.breathing_button:// 呼吸类
                display_text.setText("呼吸类区域");
                mPopupWindow.dismiss();
                break;
            case R.id.other_button:// 其他
                display_text.setText("其他");
                mPopupWindow.dismiss();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Routes taps by view id. The picker cases start another activity for a result, and each
     * request code chosen here must match a case in onActivityResult.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.select_customer_layout:
                Intent selectIntent = new Intent(WorkLogAddActivity.this,
                        CustomSelectActivity.class);
                // Request code 10 returns to the customer case of onActivityResult.
                startActivityForResult(selectIntent, 10);
                break;
            case R.id.select_img:
                // 最多选择2张图片
                if (bitmapList.size() < 2) {
                    new AlertDialog.Builder(WorkLogAddActivity.this)
                            .setTitle("选择图片来源")
                            .setItems(R.array.picFrom, picListener).create()
                            .show();
                }
                break;
            case R.id.specification_layout9:
                selectSpecification();
                break;
            case R.id.specification_layout:
                selectSpecification();
                break;
            case R.id.display_text:
                // When type_radio_is is checked, the typeView options open; any other state,
                // including no selection, opens the displayView options.
                if (type_radio.getCheckedRadioButtonId() == R.id.type_radio_is) {
                    mPopupWindow.showAsDropDown(display_text);
                } else {
                    nPopupWindow.showAsDropDown(display_text);
                }
                break;
            // Goods rows map to request codes 11 to 20: goods_layoutN uses 11 plus N and
            // goods_layout uses 11. For example, goods_layout3 returns as 14 and fills
            // goods_label3 and goodsID3.
            case R.id.goods_layout1:
                selectGoods(12);
                break;
            case R.id.goods_layout2:
                selectGoods(13);
                break;
            case R.id.goods_layout3:
                selectGoods(14);
                break;
            case R.id.goods_layout4:
                selectGoods(15);
                break;
            case R.id.goods_layout5:
                selectGoods(16);
                break;
            case R.id.goods_layout6:
                selectGoods(17);
                break;
            case R.id.goods_layout7:
                selectGoods(18);
                break;
            case R.id.goods_layout8:
                selectGoods(19);
                break;
            case R.id.goods_layout9:
                selectGoods(20);
                break;
            case R.id.goods_layout:
                selectGoods(11);
                break;
            case R.id.titleBack:// 返回
                finish();
                break;
            case R.id.titleSave:// 保存
                // && stops at the first failure, so check runs only after checkResIsNull passes
                // and at most one toast appears per tap. The upload starts only when both pass.
                if (checkResIsNull() && check()) {
                    new AsyncDataLoader(asyncRefresh).execute();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * 打开选择商品
     * 
     * @param code
     *            返回值的传递
     */
    private void selectGoods(int code) {
        // The code goes into both the code extra and the request code, so the result returns to
        // onActivityResult under the same number; onActivityResult has cases for 11 to 20.
        Intent selectIntent = new Intent(WorkLogAddActivity.this,
                GoodsSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        selectIntent.putExtras(bundle);
        startActivityForResult(selectIntent, code);
    }

    /**
     * Validates the visible specification rows according to list_length, row by row up to the
     * first that fails. Lengths outside 1 to 10, including 0, return true without running any row
     * check.
     */
    private boolean check() {
        boolean isThrough = true;
        // Case n runs checkIsNull through the check for row n minus 1, in order; with list_length
        // 3 that is rows 0, 1 and 2. A new row count needs a case here, in setView and in getText.
        switch (list_length) {
        case 1:
            if (!checkIsNull()) {
                isThrough = false;
            }
            break;
        case 2:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            }
            break;
        case 3:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            }
            break;
        case 4:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            }
            break;
        case 5:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            } else if (!checkIsNull4()) {
                isThrough = false;
            }
            break;
        case 6:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            } else if (!checkIsNull4()) {
                isThrough = false;
            } else if (!checkIsNull5()) {
                isThrough = false;
            }
            break;
        case 7:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            } else if (!checkIsNull4()) {
                isThrough = false;
            } else if (!checkIsNull5()) {
                isThrough = false;
            } else if (!checkIsNull6()) {
                isThrough = false;
            }
            break;
        case 8:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            } else if (!checkIsNull4()) {
                isThrough = false;
            } else if (!checkIsNull5()) {
                isThrough = false;
            } else if (!checkIsNull6()) {
                isThrough = false;
            } else if (!checkIsNull7()) {
                isThrough = false;
            }
            break;
        case 9:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            } else if (!checkIsNull4()) {
                isThrough = false;
            } else if (!checkIsNull5()) {
                isThrough = false;
            } else if (!checkIsNull6()) {
                isThrough = false;
            } else if (!checkIsNull7()) {
                isThrough = false;
            } else if (!checkIsNull8()) {
                isThrough = false;
            }
            break;
        case 10:
            if (!checkIsNull()) {
                isThrough = false;
            } else if (!checkIsNull1()) {
                isThrough = false;
            } else if (!checkIsNull2()) {
                isThrough = false;
            } else if (!checkIsNull3()) {
                isThrough = false;
            } else if (!checkIsNull4()) {
                isThrough = false;
            } else if (!checkIsNull5()) {
                isThrough = false;
            } else if (!checkIsNull6()) {
                isThrough = false;
            } else if (!checkIsNull7()) {
                isThrough = false;
            } else if (!checkIsNull8()) {
                isThrough = false;
            } else if (!checkIsNull9()) {
                isThrough = false;
            }
            break;
        default:
            break;
        }

        return isThrough;
    }

    /**
     * Row 0 setup from specificationName[0]. The label shows the name and each hint is the name
     * plus a fixed suffix: a name X makes the channel hint X的渠道 and the goods label X的竞品. Each
     * view is then set to two thirds of the screen. Running this after a goods pick replaces the
     * picked name in goods_label, while goodsID keeps the earlier pick. Needs at least one name.
     */
    private void setEditText() {
        specification_label.setText(specificationName[0]);
        channel.setHint(specificationName[0] + "的渠道");
        stock.setHint(specificationName[0] + "的本周进货量");
        purchasePrice.setHint(specificationName[0] + "的入货价格");
        price.setHint(specificationName[0] + "的销售价格");
        inventory.setHint(specificationName[0] + "的库存");
        number.setHint(specificationName[0] + "的批号");
        goods_label.setText(specificationName[0] + "的竞品");
        jpms.setHint(specificationName[0] + "的竞品描述");
        specification_label.setWidth(screenWidth * 2 / 3);
        channel.setWidth(screenWidth * 2 / 3);
        stock.setWidth(screenWidth * 2 / 3);
        purchasePrice.setWidth(screenWidth * 2 / 3);
        price.setWidth(screenWidth * 2 / 3);
        inventory.setWidth(screenWidth * 2 / 3);
        number.setWidth(screenWidth * 2 / 3);
        goods_label.setWidth(screenWidth * 2 / 3);
        jpms.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 1 counterpart of setEditText, called by setView for list_length 2 and up; needs at least
     * two names.
     */
    private void setEditText1() {
        specification_label1.setText(specificationName[1]);
        channel1.setHint(specificationName[1] + "的渠道");
        stock1.setHint(specificationName[1] + "的本周进货量");
        purchasePrice1.setHint(specificationName[1] + "的入货价格");
        price1.setHint(specificationName[1] + "的销售价格");
        inventory1.setHint(specificationName[1] + "的库存");
        number1.setHint(specificationName[1] + "的批号");
        goods_label1.setText(specificationName[1] + "的竞品");
        jpms1.setHint(specificationName[1] + "的竞品描述");
        specification_label1.setWidth(screenWidth * 2 / 3);
        channel1.setWidth(screenWidth * 2 / 3);
        stock1.setWidth(screenWidth * 2 / 3);
        purchasePrice1.setWidth(screenWidth * 2 / 3);
        price1.setWidth(screenWidth * 2 / 3);
        inventory1.setWidth(screenWidth * 2 / 3);
        number1.setWidth(screenWidth * 2 / 3);
        goods_label1.setWidth(screenWidth * 2 / 3);
        jpms1.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 2 counterpart, called by setView for list_length 3 and up; needs at least three names.
     */
    private void setEditText2() {
        specification_label2.setText(specificationName[2]);
        channel2.setHint(specificationName[2] + "的渠道");
        stock2.setHint(specificationName[2] + "的本周进货量");
        purchasePrice2.setHint(specificationName[2] + "的入货价格");
        price2.setHint(specificationName[2] + "的销售价格");
        inventory2.setHint(specificationName[2] + "的库存");
        number2.setHint(specificationName[2] + "的批号");
        goods_label2.setText(specificationName[2] + "的竞品");
        jpms2.setHint(specificationName[2] + "的竞品描述");
        specification_label2.setWidth(screenWidth * 2 / 3);
        channel2.setWidth(screenWidth * 2 / 3);
        stock2.setWidth(screenWidth * 2 / 3);
        purchasePrice2.setWidth(screenWidth * 2 / 3);
        price2.setWidth(screenWidth * 2 / 3);
        inventory2.setWidth(screenWidth * 2 / 3);
        number2.setWidth(screenWidth * 2 / 3);
        goods_label2.setWidth(screenWidth * 2 / 3);
        jpms2.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 3 counterpart, called for list_length 4 and up; needs at least four names.
     */
    private void setEditText3() {
        specification_label3.setText(specificationName[3]);
        channel3.setHint(specificationName[3] + "的渠道");
        stock3.setHint(specificationName[3] + "的本周进货量");
        purchasePrice3.setHint(specificationName[3] + "的入货价格");
        price3.setHint(specificationName[3] + "的销售价格");
        inventory3.setHint(specificationName[3] + "的库存");
        number3.setHint(specificationName[3] + "的批号");
        goods_label3.setText(specificationName[3] + "的竞品");
        jpms3.setHint(specificationName[3] + "的竞品描述");
        specification_label3.setWidth(screenWidth * 2 / 3);
        channel3.setWidth(screenWidth * 2 / 3);
        stock3.setWidth(screenWidth * 2 / 3);
        purchasePrice3.setWidth(screenWidth * 2 / 3);
        price3.setWidth(screenWidth * 2 / 3);
        inventory3.setWidth(screenWidth * 2 / 3);
        number3.setWidth(screenWidth * 2 / 3);
        goods_label3.setWidth(screenWidth * 2 / 3);
        jpms3.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 4 counterpart, called for list_length 5 and up; needs at least five names.
     */
    private void setEditText4() {
        specification_label4.setText(specificationName[4]);
        channel4.setHint(specificationName[4] + "的渠道");
        stock4.setHint(specificationName[4] + "的本周进货量");
        purchasePrice4.setHint(specificationName[4] + "的入货价格");
        price4.setHint(specificationName[4] + "的销售价格");
        inventory4.setHint(specificationName[4] + "的库存");
        number4.setHint(specificationName[4] + "的批号");
        goods_label4.setText(specificationName[4] + "的竞品");
        jpms4.setHint(specificationName[4] + "的竞品描述");
        specification_label4.setWidth(screenWidth * 2 / 3);
        channel4.setWidth(screenWidth * 2 / 3);
        stock4.setWidth(screenWidth * 2 / 3);
        purchasePrice4.setWidth(screenWidth * 2 / 3);
        price4.setWidth(screenWidth * 2 / 3);
        inventory4.setWidth(screenWidth * 2 / 3);
        number4.setWidth(screenWidth * 2 / 3);
        goods_label4.setWidth(screenWidth * 2 / 3);
        jpms4.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 5 counterpart, called for list_length 6 and up; needs at least six names.
     */
    private void setEditText5() {
        specification_label5.setText(specificationName[5]);
        channel5.setHint(specificationName[5] + "的渠道");
        stock5.setHint(specificationName[5] + "的本周进货量");
        purchasePrice5.setHint(specificationName[5] + "的入货价格");
        price5.setHint(specificationName[5] + "的销售价格");
        inventory5.setHint(specificationName[5] + "的库存");
        number5.setHint(specificationName[5] + "的批号");
        goods_label5.setText(specificationName[5] + "的竞品");
        jpms5.setHint(specificationName[5] + "的竞品描述");
        specification_label5.setWidth(screenWidth * 2 / 3);
        channel5.setWidth(screenWidth * 2 / 3);
        stock5.setWidth(screenWidth * 2 / 3);
        purchasePrice5.setWidth(screenWidth * 2 / 3);
        price5.setWidth(screenWidth * 2 / 3);
        inventory5.setWidth(screenWidth * 2 / 3);
        number5.setWidth(screenWidth * 2 / 3);
        goods_label5.setWidth(screenWidth * 2 / 3);
        jpms5.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 6 counterpart, called for list_length 7 and up; needs at least seven names.
     */
    private void setEditText6() {
        specification_label6.setText(specificationName[6]);
        channel6.setHint(specificationName[6] + "的渠道");
        stock6.setHint(specificationName[6] + "的本周进货量");
        purchasePrice6.setHint(specificationName[6] + "的入货价格");
        price6.setHint(specificationName[6] + "的销售价格");
        inventory6.setHint(specificationName[6] + "的库存");
        number6.setHint(specificationName[6] + "的批号");
        goods_label6.setText(specificationName[6] + "的竞品");
        jpms6.setHint(specificationName[6] + "的竞品描述");
        specification_label6.setWidth(screenWidth * 2 / 3);
        channel6.setWidth(screenWidth * 2 / 3);
        stock6.setWidth(screenWidth * 2 / 3);
        purchasePrice6.setWidth(screenWidth * 2 / 3);
        price6.setWidth(screenWidth * 2 / 3);
        inventory6.setWidth(screenWidth * 2 / 3);
        number6.setWidth(screenWidth * 2 / 3);
        goods_label6.setWidth(screenWidth * 2 / 3);
        jpms6.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 7 counterpart, called for list_length 8 and up; needs at least eight names.
     */
    private void setEditText7() {
        specification_label7.setText(specificationName[7]);
        channel7.setHint(specificationName[7] + "的渠道");
        stock7.setHint(specificationName[7] + "的本周进货量");
        purchasePrice7.setHint(specificationName[7] + "的入货价格");
        price7.setHint(specificationName[7] + "的销售价格");
        inventory7.setHint(specificationName[7] + "的库存");
        number7.setHint(specificationName[7] + "的批号");
        goods_label7.setText(specificationName[7] + "的竞品");
        jpms7.setHint(specificationName[7] + "的竞品描述");
        specification_label7.setWidth(screenWidth * 2 / 3);
        channel7.setWidth(screenWidth * 2 / 3);
        stock7.setWidth(screenWidth * 2 / 3);
        purchasePrice7.setWidth(screenWidth * 2 / 3);
        price7.setWidth(screenWidth * 2 / 3);
        inventory7.setWidth(screenWidth * 2 / 3);
        number7.setWidth(screenWidth * 2 / 3);
        goods_label7.setWidth(screenWidth * 2 / 3);
        jpms7.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 8 counterpart, called for list_length 9 and 10; needs at least nine names.
     */
    private void setEditText8() {
        specification_label8.setText(specificationName[8]);
        channel8.setHint(specificationName[8] + "的渠道");
        stock8.setHint(specificationName[8] + "的本周进货量");
        purchasePrice8.setHint(specificationName[8] + "的入货价格");
        price8.setHint(specificationName[8] + "的销售价格");
        inventory8.setHint(specificationName[8] + "的库存");
        number8.setHint(specificationName[8] + "的批号");
        goods_label8.setText(specificationName[8] + "的竞品");
        jpms8.setHint(specificationName[8] + "的竞品描述");
        specification_label8.setWidth(screenWidth * 2 / 3);
        channel8.setWidth(screenWidth * 2 / 3);
        stock8.setWidth(screenWidth * 2 / 3);
        purchasePrice8.setWidth(screenWidth * 2 / 3);
        price8.setWidth(screenWidth * 2 / 3);
        inventory8.setWidth(screenWidth * 2 / 3);
        number8.setWidth(screenWidth * 2 / 3);
        goods_label8.setWidth(screenWidth * 2 / 3);
        jpms8.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Row 9 counterpart, called only for list_length 10; needs ten names.
     */
    private void setEditText9() {
        specification_label9.setText(specificationName[9]);
        channel9.setHint(specificationName[9] + "的渠道");
        stock9.setHint(specificationName[9] + "的本周进货量");
        purchasePrice9.setHint(specificationName[9] + "的入货价格");
        price9.setHint(specificationName[9] + "的销售价格");
        inventory9.setHint(specificationName[9] + "的库存");
        number9.setHint(specificationName[9] + "的批号");
        goods_label9.setText(specificationName[9] + "的竞品");
        jpms9.setHint(specificationName[9] + "的竞品描述");
        specification_label9.setWidth(screenWidth * 2 / 3);
        channel9.setWidth(screenWidth * 2 / 3);
        stock9.setWidth(screenWidth * 2 / 3);
        purchasePrice9.setWidth(screenWidth * 2 / 3);
        price9.setWidth(screenWidth * 2 / 3);
        inventory9.setWidth(screenWidth * 2 / 3);
        number9.setWidth(screenWidth * 2 / 3);
        goods_label9.setWidth(screenWidth * 2 / 3);
        jpms9.setWidth(screenWidth * 2 / 3);
    }

    /**
     * Fills and shows the first list_length rows. It hides nothing itself: the specification
     * branch of onActivityResult hides rows 1 to 9 first, so a pick of 4 followed by a pick of 2
     * ends with only rows 0 and 1 shown. Text typed into rows that get hidden stays in their
     * inputs.
     */
    private void setView() {
        switch (list_length) {
        // Row 0 has no container to show, so case 1 only sets its text.
        case 1:
            setEditText();
            break;
        case 2:
            setEditText();
            setEditText1();
            setVisible1(View.VISIBLE);
            break;
        case 3:
            setEditText();
            setEditText1();
            setEditText2();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            break;
        case 4:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            break;
        case 5:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setEditText4();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            setVisible4(View.VISIBLE);
            break;
        case 6:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setEditText4();
            setEditText5();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            setVisible4(View.VISIBLE);
            setVisible5(View.VISIBLE);
            break;
        case 7:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setEditText4();
            setEditText5();
            setEditText6();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            setVisible4(View.VISIBLE);
            setVisible5(View.VISIBLE);
            setVisible6(View.VISIBLE);
            break;
        case 8:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setEditText4();
            setEditText5();
            setEditText6();
            setEditText7();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            setVisible4(View.VISIBLE);
            setVisible5(View.VISIBLE);
            setVisible6(View.VISIBLE);
            setVisible7(View.VISIBLE);
            break;
        case 9:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setEditText4();
            setEditText5();
            setEditText6();
            setEditText7();
            setEditText8();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            setVisible4(View.VISIBLE);
            setVisible5(View.VISIBLE);
            setVisible6(View.VISIBLE);
            setVisible7(View.VISIBLE);
            setVisible8(View.VISIBLE);
            break;
        case 10:
            setEditText();
            setEditText1();
            setEditText2();
            setEditText3();
            setEditText4();
            setEditText5();
            setEditText6();
            setEditText7();
            setEditText8();
            setEditText9();
            setVisible1(View.VISIBLE);
            setVisible2(View.VISIBLE);
            setVisible3(View.VISIBLE);
            setVisible4(View.VISIBLE);
            setVisible5(View.VISIBLE);
            setVisible6(View.VISIBLE);
            setVisible7(View.VISIBLE);
            setVisible8(View.VISIBLE);
            setVisible9(View.VISIBLE);
            break;

        default:
            break;
        }
    }

    /**
     * Switches all eleven containers of row 1 together. setView shows them for list_length 2 and
     * up, and every specification result hides them first.
     */
    private void setVisible1(int isVisible) {
        specification_layout1.setVisibility(isVisible);
        channel_layout1.setVisibility(isVisible);
        stock_layout1.setVisibility(isVisible);
        purchasePrice_layout1.setVisibility(isVisible);
        price_layout1.setVisibility(isVisible);
        inventory_layout1.setVisibility(isVisible);
        number_layout1.setVisibility(isVisible);
        goods_layout1.setVisibility(isVisible);
        jpms_layout1.setVisibility(isVisible);
        surface_label1.setVisibility(isVisible);
        layout_label1.setVisibility(isVisible);
    }

    /**
     * Row 2 containers, shown for list_length 3 and up and hidden by every specification result.
     */
    private void setVisible2(int isVisible) {
        specification_layout2.setVisibility(isVisible);
        channel_layout2.setVisibility(isVisible);
        stock_layout2.setVisibility(isVisible);
        purchasePrice_layout2.setVisibility(isVisible);
        price_layout2.setVisibility(isVisible);
        inventory_layout2.setVisibility(isVisible);
        number_layout2.setVisibility(isVisible);
        goods_layout2.setVisibility(isVisible);
        jpms_layout2.setVisibility(isVisible);
        surface_label2.setVisibility(isVisible);
        layout_label2.setVisibility(isVisible);
    }

    /**
     * Row 3 containers, shown for list_length 4 and up and hidden by every specification result.
     */
    private void setVisible3(int isVisible) {
        specification_layout3.setVisibility(isVisible);
        channel_layout3.setVisibility(isVisible);
        stock_layout3.setVisibility(isVisible);
        purchasePrice_layout3.setVisibility(isVisible);
        price_layout3.setVisibility(isVisible);
        inventory_layout3.setVisibility(isVisible);
        number_layout3.setVisibility(isVisible);
        goods_layout3.setVisibility(isVisible);
        jpms_layout3.setVisibility(isVisible);
        surface_label3.setVisibility(isVisible);
        layout_label3.setVisibility(isVisible);
    }

    /**
     * Row 4 containers, shown for list_length 5 and up and hidden by every specification result.
     */
    private void setVisible4(int isVisible) {
        specification_layout4.setVisibility(isVisible);
        channel_layout4.setVisibility(isVisible);
        stock_layout4.setVisibility(isVisible);
        purchasePrice_layout4.setVisibility(isVisible);
        price_layout4.setVisibility(isVisible);
        inventory_layout4.setVisibility(isVisible);
        number_layout4.setVisibility(isVisible);
        goods_layout4.setVisibility(isVisible);
        jpms_layout4.setVisibility(isVisible);
        surface_label4.setVisibility(isVisible);
        layout_label4.setVisibility(isVisible);
    }

    /**
     * Row 5 containers, shown for list_length 6 and up and hidden by every specification result.
     */
    private void setVisible5(int isVisible) {
        specification_layout5.setVisibility(isVisible);
        channel_layout5.setVisibility(isVisible);
        stock_layout5.setVisibility(isVisible);
        purchasePrice_layout5.setVisibility(isVisible);
        price_layout5.setVisibility(isVisible);
        inventory_layout5.setVisibility(isVisible);
        number_layout5.setVisibility(isVisible);
        goods_layout5.setVisibility(isVisible);
        jpms_layout5.setVisibility(isVisible);
        surface_label5.setVisibility(isVisible);
        layout_label5.setVisibility(isVisible);
    }

    /**
     * Row 6 containers, shown for list_length 7 and up and hidden by every specification result.
     */
    private void setVisible6(int isVisible) {
        specification_layout6.setVisibility(isVisible);
        channel_layout6.setVisibility(isVisible);
        stock_layout6.setVisibility(isVisible);
        purchasePrice_layout6.setVisibility(isVisible);
        price_layout6.setVisibility(isVisible);
        inventory_layout6.setVisibility(isVisible);
        number_layout6.setVisibility(isVisible);
        goods_layout6.setVisibility(isVisible);
        jpms_layout6.setVisibility(isVisible);
        surface_label6.setVisibility(isVisible);
        layout_label6.setVisibility(isVisible);
    }

    /**
     * Row 7 containers, shown for list_length 8 and up and hidden by every specification result.
     */
    private void setVisible7(int isVisible) {
        specification_layout7.setVisibility(isVisible);
        channel_layout7.setVisibility(isVisible);
        stock_layout7.setVisibility(isVisible);
        purchasePrice_layout7.setVisibility(isVisible);
        price_layout7.setVisibility(isVisible);
        inventory_layout7.setVisibility(isVisible);
        number_layout7.setVisibility(isVisible);
        goods_layout7.setVisibility(isVisible);
        jpms_layout7.setVisibility(isVisible);
        surface_label7.setVisibility(isVisible);
        layout_label7.setVisibility(isVisible);
    }

    /**
     * Row 8 containers, shown for list_length 9 and 10 and hidden by every specification result.
     */
    private void setVisible8(int isVisible) {
        specification_layout8.setVisibility(isVisible);
        channel_layout8.setVisibility(isVisible);
        stock_layout8.setVisibility(isVisible);
        purchasePrice_layout8.setVisibility(isVisible);
        price_layout8.setVisibility(isVisible);
        inventory_layout8.setVisibility(isVisible);
        number_layout8.setVisibility(isVisible);
        goods_layout8.setVisibility(isVisible);
        jpms_layout8.setVisibility(isVisible);
        surface_label8.setVisibility(isVisible);
        layout_label8.setVisibility(isVisible);
    }

    /**
     * Row 9 containers, shown only for list_length 10 and hidden by every specification result.
     */
    private void setVisible9(int isVisible) {
        specification_layout9.setVisibility(isVisible);
        channel_layout9.setVisibility(isVisible);
        stock_layout9.setVisibility(isVisible);
        purchasePrice_layout9.setVisibility(isVisible);
        price_layout9.setVisibility(isVisible);
        inventory_layout9.setVisibility(isVisible);
        number_layout9.setVisibility(isVisible);
        goods_layout9.setVisibility(isVisible);
        jpms_layout9.setVisibility(isVisible);
        surface_label9.setVisibility(isVisible);
        layout_label9.setVisibility(isVisible);

    }

    /**
     * Writes each picture in bitmapList as a JPEG in the waiqintong/img folder of external
     * storage, each under a new random UUID name, and records the joined paths with
     * Settings.setBizJhImg. An exception stops the loop at that picture and shows a toast; files
     * already written remain.
     */
    public void saveImg() {
        try {
            filenames = "";
            Bitmap imgBitmap;
            // length marks the last picture, which gets no trailing comma in filenames.
            int length = bitmapList.size();
            for (int i = 0; i < bitmapList.size(); i++) {
                imgBitmap = bitmapList.get(i);
                // 命名每次保存的图片
                UUID uuid = UUID.randomUUID();
                String jpgname = uuid.toString() + ".jpg";
                String sdcard = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                path = sdcard + "/" + "waiqintong/img" + "/" + jpgname;
                String dir = sdcard + "/" + "waiqintong/img";
                // mkdirs creates the whole folder chain when it is missing; createNewFile makes
                // the empty target before the stream opens it.
                if (!new File(dir).exists()) {
                    new File(dir).mkdirs();
                }
                if (!new File(path).exists()) {
                    new File(path).createNewFile();
                }
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(new File(path)));
                // Scaled to exactly 400 by 400 without filtering, so an 800 by 600 picture is
                // stretched to a square; it is then saved at JPEG quality 100.
                imgBitmap = Bitmap.createScaledBitmap(imgBitmap, 400, 400,
                        false);
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                // With two pictures, the first pass appends p1 and a comma and the second appends
                // p2, giving p1,p2.
                if (i == (length - 1)) {
                    filenames += path;
                } else {
                    filenames += path + ",";
                }
                System.out.println("-----------------------第一次图片的路径是:"
                        + path);
                // createScaledBitmap can return the same Bitmap when the size already matches. The
                // identity test recycles only a new copy, so the bitmap held in bitmapList stays
                // usable.
                if (imgBitmap != bitmapList.get(i)) imgBitmap.recycle();
                // Called on each pass with the paths so far, so after the loop the stored value
                // holds all of them. After an exception it holds the paths written before the
                // failure.
                Settings.setBizJhImg(filenames);
            }

        } catch (Exception e) {
            Toast.makeText(this, "图片保存出错", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Log-level check run before check. A missing customer is reported first, then an empty
     * collaborative, other or display_text field, each through a single toast. Returns true only
     * when a customer is set and all three fields have text.
     */
    private boolean checkResIsNull() {
        boolean isThrough = true;
        if (customerID != null) {
            if (TextUtils.isEmpty(collaborative.getText().toString())
                    || TextUtils.isEmpty(other.getText().toString())
                    || TextUtils.isEmpty(display_text.getText().toString())) {
                BriroroToast.show(WorkLogAddActivity.this, "所填字段不能为空");
                isThrough = false;
            }
        } else {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择客户");
        }
        return isThrough;
    }

    /**
     * Row 0's field check: the first empty field, in the form's order, is named in a toast and
     * fails the row. Rows 1 to 9 use the same structure in checkIsNull1 to checkIsNull9.
     */
    private boolean checkIsNull() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[0])) {
            // Row 0 needs a non-empty name from the last specification pick. This branch and the
            // null goodsID branch below show the same pick message, so the toast alone does not
            // tell which one failed.
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 1 runs the same checks on the suffix-1 fields, specificationName[1] and goodsID1. It is
     * reached only when list_length is at least 2 and row 0 passed.
     */
    private boolean checkIsNull1() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[1])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID1 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout1.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 2 checks, reached when list_length is at least 3 and rows 0 and 1 passed.
     */
    private boolean checkIsNull2() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[2])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID2 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout2.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 3 checks, reached when list_length is at least 4 and rows 0 to 2 passed.
     */
    private boolean checkIsNull3() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[3])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID3 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout3.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 4 checks, reached when list_length is at least 5 and rows 0 to 3 passed.
     */
    private boolean checkIsNull4() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[4])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID4 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout4.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 5 checks, reached when list_length is at least 6 and rows 0 to 4 passed.
     */
    private boolean checkIsNull5() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[5])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID5 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout5.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 6 checks, reached when list_length is at least 7 and rows 0 to 5 passed.
     */
    private boolean checkIsNull6() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[6])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID6 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout6.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 7 checks, reached when list_length is at least 8 and rows 0 to 6 passed.
     */
    private boolean checkIsNull7() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[7])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID7 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout7.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 8 checks, reached when list_length is at least 9 and rows 0 to 7 passed.
     */
    private boolean checkIsNull8() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[8])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID8 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout8.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Row 9 checks, reached only when list_length is 10 and rows 0 to 8 passed.
     */
    private boolean checkIsNull9() {
        boolean isThrough = true;
        // 判断所填字段是否为空
        if (TextUtils.isEmpty(channel9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货渠道不能为空");
        } else if (TextUtils.isEmpty(stock9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "本周进货量不能为空");
        } else if (TextUtils.isEmpty(purchasePrice9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "进货价格不能为空");
        } else if (TextUtils.isEmpty(price9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "销售价格不能为空");
        } else if (TextUtils.isEmpty(inventory9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "库存不能为空");
        } else if (TextUtils.isEmpty(number9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "编号不能为空");
        } else if (TextUtils.isEmpty(specificationName[9])) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(jpms9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "竞品描述不能为空");
        } else if (goodsID9 == null) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "请选择货品");
        } else if (TextUtils.isEmpty(surface9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列面不能为空");
        } else if (TextUtils.isEmpty(layout9.getText().toString())) {
            isThrough = false;
            BriroroToast.show(WorkLogAddActivity.this, "陈列层数不能为空");
        }
        return isThrough;
    }

    /**
     * Fills list with one JSONObject per visible row, in row order, in place of the rows of an
     * earlier save.
     */
    private void getText() {
        // list is a field reused by every save; without the clear, a second attempt with 3 rows
        // would send 6.
        list.clear();
        switch (list_length) {
        case 1:
            list.add(getObj());
            break;
        case 2:
            list.add(getObj());
            list.add(getObj1());
            break;
        case 3:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            break;
        case 4:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            break;
        case 5:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            list.add(getObj4());
            break;
        case 6:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            list.add(getObj4());
            list.add(getObj5());
            break;
        case 7:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            list.add(getObj4());
            list.add(getObj5());
            list.add(getObj6());
            break;
        case 8:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            list.add(getObj4());
            list.add(getObj5());
            list.add(getObj6());
            list.add(getObj7());
            break;
        case 9:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            list.add(getObj4());
            list.add(getObj5());
            list.add(getObj6());
            list.add(getObj7());
            list.add(getObj8());
            break;
        case 10:
            list.add(getObj());
            list.add(getObj1());
            list.add(getObj2());
            list.add(getObj3());
            list.add(getObj4());
            list.add(getObj5());
            list.add(getObj6());
            list.add(getObj7());
            list.add(getObj8());
            list.add(getObj9());
            break;

        default:
            break;
        }
    }

    /**
     * Row 0 object under the keys shared by every row. It needs specificationID entry 0 and a
     * non-null goodsID; check confirms the goods id for this row before each save, because the
     * save path runs check before getText.
     */
    private JSONObject getObj() {
        po.put("channel", channel.getText().toString());
        po.put("stock", stock.getText().toString());
        po.put("purchasePrice", purchasePrice.getText().toString());
        po.put("price", price.getText().toString());
        po.put("inventory", inventory.getText().toString());
        po.put("number", number.getText().toString());
        po.put("commoditySpecificationId", specificationID[0]);
        po.put("jpms", jpms.getText().toString());
        po.put("goodsId", goodsID.toString());
        po.put("surface", surface.getText().toString());
        po.put("layout", layout.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 1 object; calling toString on specificationID[1] yields the same String that the other
     * rows pass directly.
     */
    private JSONObject getObj1() {
        po.put("channel", channel1.getText().toString());
        po.put("stock", stock1.getText().toString());
        po.put("purchasePrice", purchasePrice1.getText().toString());
        po.put("price", price1.getText().toString());
        po.put("inventory", inventory1.getText().toString());
        po.put("number", number1.getText().toString());
        po.put("commoditySpecificationId", specificationID[1].toString());
        po.put("jpms", jpms1.getText().toString());
        po.put("goodsId", goodsID1.toString());
        po.put("surface", surface1.getText().toString());
        po.put("layout", layout1.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 2 object, built from the suffix-2 fields, specificationID[2] and goodsID2.
     */
    private JSONObject getObj2() {
        po.put("channel", channel2.getText().toString());
        po.put("stock", stock2.getText().toString());
        po.put("purchasePrice", purchasePrice2.getText().toString());
        po.put("price", price2.getText().toString());
        po.put("inventory", inventory2.getText().toString());
        po.put("number", number2.getText().toString());
        po.put("commoditySpecificationId", specificationID[2]);
        po.put("jpms", jpms2.getText().toString());
        po.put("goodsId", goodsID2.toString());
        po.put("surface", surface2.getText().toString());
        po.put("layout", layout2.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 3 object, built from the suffix-3 fields, specificationID[3] and goodsID3.
     */
    private JSONObject getObj3() {
        po.put("channel", channel3.getText().toString());
        po.put("stock", stock3.getText().toString());
        po.put("purchasePrice", purchasePrice3.getText().toString());
        po.put("price", price3.getText().toString());
        po.put("inventory", inventory3.getText().toString());
        po.put("number", number3.getText().toString());
        po.put("commoditySpecificationId", specificationID[3]);
        po.put("jpms", jpms3.getText().toString());
        po.put("goodsId", goodsID3.toString());
        po.put("surface", surface3.getText().toString());
        po.put("layout", layout3.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 4 object, built from the suffix-4 fields, specificationID[4] and goodsID4.
     */
    private JSONObject getObj4() {
        po.put("channel", channel4.getText().toString());
        po.put("stock", stock4.getText().toString());
        po.put("purchasePrice", purchasePrice4.getText().toString());
        po.put("price", price4.getText().toString());
        po.put("inventory", inventory4.getText().toString());
        po.put("number", number4.getText().toString());
        po.put("commoditySpecificationId", specificationID[4]);
        po.put("jpms", jpms4.getText().toString());
        po.put("goodsId", goodsID4.toString());
        po.put("surface", surface4.getText().toString());
        po.put("layout", layout4.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 5 object, built from the suffix-5 fields, specificationID[5] and goodsID5.
     */
    private JSONObject getObj5() {
        po.put("channel", channel5.getText().toString());
        po.put("stock", stock5.getText().toString());
        po.put("purchasePrice", purchasePrice5.getText().toString());
        po.put("price", price5.getText().toString());
        po.put("inventory", inventory5.getText().toString());
        po.put("number", number5.getText().toString());
        po.put("commoditySpecificationId", specificationID[5]);
        po.put("jpms", jpms5.getText().toString());
        po.put("goodsId", goodsID5.toString());
        po.put("surface", surface5.getText().toString());
        po.put("layout", layout5.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 6 object, built from the suffix-6 fields, specificationID[6] and goodsID6.
     */
    private JSONObject getObj6() {
        po.put("channel", channel6.getText().toString());
        po.put("stock", stock6.getText().toString());
        po.put("purchasePrice", purchasePrice6.getText().toString());
        po.put("price", price6.getText().toString());
        po.put("inventory", inventory6.getText().toString());
        po.put("number", number6.getText().toString());
        po.put("commoditySpecificationId", specificationID[6]);
        po.put("jpms", jpms6.getText().toString());
        po.put("goodsId", goodsID6.toString());
        po.put("surface", surface6.getText().toString());
        po.put("layout", layout6.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 7 object, built from the suffix-7 fields, specificationID[7] and goodsID7.
     */
    private JSONObject getObj7() {
        po.put("channel", channel7.getText().toString());
        po.put("stock", stock7.getText().toString());
        po.put("purchasePrice", purchasePrice7.getText().toString());
        po.put("price", price7.getText().toString());
        po.put("inventory", inventory7.getText().toString());
        po.put("number", number7.getText().toString());
        po.put("commoditySpecificationId", specificationID[7]);
        po.put("jpms", jpms7.getText().toString());
        po.put("goodsId", goodsID7.toString());
        po.put("surface", surface7.getText().toString());
        po.put("layout", layout7.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 8 object, built from the suffix-8 fields, specificationID[8] and goodsID8.
     */
    private JSONObject getObj8() {
        po.put("channel", channel8.getText().toString());
        po.put("stock", stock8.getText().toString());
        po.put("purchasePrice", purchasePrice8.getText().toString());
        po.put("price", price8.getText().toString());
        po.put("inventory", inventory8.getText().toString());
        po.put("number", number8.getText().toString());
        po.put("commoditySpecificationId", specificationID[8]);
        po.put("jpms", jpms8.getText().toString());
        po.put("goodsId", goodsID8.toString());
        po.put("surface", surface8.getText().toString());
        po.put("layout", layout8.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Row 9 object, built from the suffix-9 fields, specificationID[9] and goodsID9.
     */
    private JSONObject getObj9() {
        po.put("channel", channel9.getText().toString());
        po.put("stock", stock9.getText().toString());
        po.put("purchasePrice", purchasePrice9.getText().toString());
        po.put("price", price9.getText().toString());
        po.put("inventory", inventory9.getText().toString());
        po.put("number", number9.getText().toString());
        po.put("commoditySpecificationId", specificationID[9]);
        po.put("jpms", jpms9.getText().toString());
        po.put("goodsId", goodsID9.toString());
        po.put("surface", surface9.getText().toString());
        po.put("layout", layout9.getText().toString());
        JSONObject obj = new JSONObject(po);
        return obj;
    }

    /**
     * Answers the picture-source dialog; the camera result returns under Global.XIANGJI and the
     * gallery result under Global.XIANGCE.
     */
    DialogInterface.OnClickListener picListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 of R.array.picFrom starts the camera. Item 1 starts the gallery.
            if (which == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Without an output Uri, the camera app returns a small Bitmap in the data extra,
                // which the matching onActivityResult branch reads.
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
     * Save job run through AsyncDataLoader once both checks pass. onPrepare shows the progress
     * dialog, onStart gathers the form and posts it, and onFinish reads the submitResult that
     * onStart left to decide between closing the screen and keeping the log locally.
     */
    private AsyncDataLoader.Callback asyncRefresh = new AsyncDataLoader.Callback() {
        @Override
        public void onPrepare() {
            // Indeterminate and cancelable; onFinish dismisses it.
            longDlg = ProgressDialog.show(WorkLogAddActivity.this, "",
                    "正在保存数据，请稍等 …", true, true);
        }

        @Override
        public void onStart() {
            // getText has to run first so that list holds this save's rows when param embeds it.
            getText();
            // Both choices are read, and the values reset just below, on every save, so an earlier
            // attempt's choice never carries over.
            int focuslevel_checkID = focuslevel_radio.getCheckedRadioButtonId();
            int counters_checkID = type_radio.getCheckedRadioButtonId();
            // 设置重点的级别
            focuslevel = "A";
            type = "off";
            if (focuslevel_checkID == R.id.a_radio) {
                focuslevel = "A";
            } else if (focuslevel_checkID == R.id.b_radio) {
                focuslevel = "B";
            } else if (focuslevel_checkID == R.id.c_radio) {
                focuslevel = "C";
            }
            if (counters_checkID == R.id.type_radio_is) {
                type = "on";
            }
            // The device id from TelephonyManager is sent as imei. Any exception from here up to
            // the post lands in the catch below and stores the log locally.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try {
                // param uses single-quoted keys and values. User text goes through
                // JsonUtils.escape, while the device id, customerID, focuslevel and type are
                // inserted as they are. With customer 42, level B and one row it reads
                // {'imei':'...','clientInfoId':'42','focuslevel':'B',...,'list':[{...}]}. Key
                // names, including dispaly1, are sent exactly as written.
                param = "{'imei':'" + tm.getDeviceId() + "'," + "'clientInfoId':" + "'"
                        + customerID + "'," + "'focuslevel':" + "'"
                        + focuslevel + "'," + "'collaborative':" + "'"
                        + JsonUtils.escape(collaborative.getText().toString()) + "'," + "'type':"
                        + "'" + type + "'," + "'other':" + "'"
                        + JsonUtils.escape(other.getText().toString()) + "'," + "'dispaly1':"
                        + "'" + JsonUtils.escape(display_text.getText().toString()) + "',"
                        +"'list':"+ list + "}";
                System.out.println("参数" + param);
                HashMap<String, String> parameter = new HashMap<String, String>();
                parameter.put("param", param);
                // One FormFile per picture, each sent as field imageFile with file name
                // imageFile.jpg after FileService.imageZoom. If building one fails, its slot stays
                // null and is still passed to Post.
                FormFile[] ffs = new FormFile[bitmapList.size()];
                // 设置要上传的文件
                for (int i = 0; i < bitmapList.size(); i++) {
                    try {
                        ffs[i] = new FormFile("imageFile.jpg",
                                FileService.imageZoom(bitmapList.get(i)),
                                "imageFile", "application/x-jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The path is relative to Global.S2M_SERVER_PATH, which onCreate gave to
                // httpPostService.
                submitResult = httpPostService.Post(
                        "bizjh/bizjhworkdiary/save", parameter, ffs);
                System.out.println("返回结果 " + submitResult);
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the request string and the pictures are kept through
                // Settings.setWorkLog and saveImg.
                Settings.setWorkLog(param);
                saveImg();
            }
        }

        @Override
        public void onFinish() {
            // 关闭dlg
            longDlg.dismiss();
            // Validate decides whether submitResult counts as success. On failure, param and the
            // pictures are stored, and the toast says the log was saved and will upload when the
            // network is normal. On success, WorkLogListActivity.is_refresh is set to Y and this
            // screen closes.
            if (!Validate.getInstance().checkThrough(submitResult,
                    WorkLogAddActivity.this)) {
                 Settings.setWorkLog(param);
                 saveImg();
                 BriroroToast.show(WorkLogAddActivity.this, "日志已保存，网络正常时会自动上传");
            } else {
                BriroroToast.show(WorkLogAddActivity.this, "日志上传成功");
                WorkLogListActivity.is_refresh="Y";
                finish();
            }
        }
    };

    /**
     * Opens the specification picker under request code 9, whose result resets the rows.
     */
    private void selectSpecification() {
        Intent selectSpecificationIntent = new Intent(WorkLogAddActivity.this,
                SpecificationSelectActivity.class);
        startActivityForResult(selectSpecificationIntent, 9);
    }

    /**
     * Shows imageBit as an 80 by 80 thumbnail and appends it to bitmapList, so the preview count
     * and the upload list grow together. A null imageBit only shows a toast.
     */
    private void imageCreate() {
        if (null != imageBit) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(imageBit);
            imageLayout.addView(image, new ViewGroup.LayoutParams(80, 80));
            bitmapList.add(imageBit);
        } else {
            BriroroToast.show(WorkLogAddActivity.this, "选择的图片有问题,处理失败 !");
        }
    }

    /**
     * Dispatches picker results by request code without reading resultCode. When a picker returns
     * no data, the first dereference throws and the outer catch only prints the trace, leaving the
     * form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
            case Global.XIANGCE:// 选择相册图片
                Uri uri = data.getData();
                try {
                    // The whole picture is copied into memory in 1024-byte chunks before decoding.
                    InputStream is = getContentResolver().openInputStream(uri);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(
                            1024);
                    byte[] buffer = new byte[1024];// size 为1024的byte
                    int lenth = 0;
                    while ((lenth = is.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, lenth);
                    }
                    contentPicByte = outputStream.toByteArray();
                    // BitmapUtil.BytesToBimap decodes the bytes; imageCreate shows a toast if the
                    // result is null.
                    imageBit = BitmapUtil.BytesToBimap(contentPicByte);
                    imageCreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Global.XIANGJI:// 拍照
                Bundle extras = data.getExtras();
                if (null != extras) {
                    // The camera's small Bitmap sits in the data extra.
                    imageBit = (Bitmap) extras.get("data");
                    imageCreate();
                } else {
                    BriroroToast.show(WorkLogAddActivity.this, "拍照异常,未获取到照片信息!");
                }
                break;
            case 9:// 选择货品
                // Hides rows 1 to 9 before setView shows the new count, so a shorter pick leaves
                // no earlier rows visible; row 0 stays.
                setVisible1(View.GONE);
                setVisible2(View.GONE);
                setVisible3(View.GONE);
                setVisible4(View.GONE);
                setVisible5(View.GONE);
                setVisible6(View.GONE);
                setVisible7(View.GONE);
                setVisible8(View.GONE);
                setVisible9(View.GONE);
                String selectname = data.getExtras().getString("selectname");
                String selectid = data.getExtras().getString("selectid");
                // A reply of ids 7,8,9 splits into three entries, so list_length becomes 3 and
                // setView fills rows 0 to 2.
                specificationID = selectid.split(",");
                specificationName = selectname.split(",");
                System.out.println("所选择的货品" + selectname);
                System.out.println("所选择的ID" + selectid);
                System.out.println("长度" + specificationID.length);
                list_length = specificationID.length;
                setView();
                break;
            case 10:// 选择客户
                // Only a non-empty store name updates the customer. getLong gives 0 when
                // customerID is absent, and 0 still counts as a chosen customer in checkResIsNull.
                if (!TextUtils.isEmpty(data.getExtras().getString("storename"))) {
                    storename_text
                            .setText(data.getExtras().getString("storename"));
                    customerID = data.getExtras().getLong("customerID");
                }
                break;
            // Goods results: request code 11 plus N fills goods_labelN and goodsIDN, mirroring
            // selectGoods. An empty goodsName leaves the row as it was.
            case 11:// 选择商品1
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID=data.getExtras().getLong("goodsID");
                }
                break;
            case 12:// 选择商品2
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label1
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID1=data.getExtras().getLong("goodsID");
                }
                break;
            case 13:// 选择商品3
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label2
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID2=data.getExtras().getLong("goodsID");
                }
                break;
            case 14:// 选择商品4
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label3
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID3=data.getExtras().getLong("goodsID");
                }
                break;
            case 15:// 选择商品5
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label4
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID4=data.getExtras().getLong("goodsID");
                }
                break;
            case 16:// 选择商品6
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label5
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID5=data.getExtras().getLong("goodsID");
                }
                break;
            case 17:// 选择商品7
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label6
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID6=data.getExtras().getLong("goodsID");
                }
                break;
            case 18:// 选择商品8
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label7
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID7=data.getExtras().getLong("goodsID");
                }
                break;
            case 19:// 选择商品9
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label8
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID8=data.getExtras().getLong("goodsID");
                }
                break;
            // Code 20 is row 9, the last row.
            case 20:// 选择商品10
                if (!TextUtils.isEmpty(data.getExtras().getString("goodsName"))) {
                    goods_label9
                            .setText(data.getExtras().getString("goodsName"));
                    goodsID9=data.getExtras().getLong("goodsID");
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
