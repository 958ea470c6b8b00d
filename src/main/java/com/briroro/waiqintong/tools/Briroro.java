/*
 * Shared helper that shows and removes loading overlays, posts status-bar notifications, and
 * starts the app's screens with arguments packed into a Bundle. getInstance creates one instance
 * on first use, but the overlay map is static, so it is shared by all instances. addLoadingWin
 * hides a content view, places a centered progress overlay in its container and records it under
 * the container's id. removeLoadingWin must later be called with that same container to find the
 * overlay, detach it and show the content again. Each launcher method only builds an Intent and
 * calls startActivity, so the target screen reads the extras under the keys used here.
 */
package com.briroro.waiqintong.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroro.waiqintong.activity.ContactDetailActivity;
import com.briroro.waiqintong.activity.IMessageImageViewActivity;
import com.briroro.waiqintong.activity.ImageViewActivity;
import com.briroro.waiqintong.activity.LocusMapViewActivity;
import com.briroro.waiqintong.activity.LocusMapViewAllActivity;
import com.briroro.waiqintong.activity.MarkImageViewActivity;
import com.briroro.waiqintong.activity.MarkMapAddActivity;
import com.briroro.waiqintong.activity.MarkMapDetailActivity;
import com.briroro.waiqintong.activity.MyProfileEditActivity;
import com.briroro.waiqintong.activity.R;
import com.briroro.waiqintong.activity.TaskRemarkActivity;
import com.briroro.waiqintong.vo.DraftMarkVO;
import com.briroro.waiqintong.vo.MyProfileVO;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Overlays are looked up only by container id, so two containers with the same id, including two
 * with no id, share one map entry and the later add replaces the earlier one.
 */
public class Briroro {

    /** 全局使用Gotopweb对象 */
    private static Briroro gotop = null;
    
    /** 加载层视图，以容器的id为键 */
    private static HashMap<Integer, View> loadingViews = new HashMap<Integer, View>();
    
    /** 线性布局的 LayoutParams.FILL_PARENT */
    private LinearLayout.LayoutParams LP_FF = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    
    /** 通知id */
    public static int MESSAGE_NOTICE_CODE = 1000;

    /** 获取Gotopweb唯一实例 */
    public static synchronized Briroro getInstance() {
        // The method is synchronized on the class, so concurrent first calls still produce a
        // single instance.
        if (gotop == null) {
            gotop = new Briroro();
        }
        return gotop;
    }

    /** 添加加载层 */
    public void addLoadingWin(Activity context, ViewGroup viewGroup, View view, String text) {

        // GONE rather than INVISIBLE, so the content takes no space and the overlay fills the
        // container alone.
        view.setVisibility(View.GONE);

        LinearLayout myLayout = new LinearLayout(context);
        // The one LP_FF object is shared by every overlay this instance creates, and it makes the
        // overlay fill its container in both directions.
        myLayout.setLayoutParams(LP_FF);
        myLayout.setGravity(Gravity.CENTER);
        myLayout.setBackgroundColor(0xfff4f4f4);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own params are dropped and it is attached
        // only by the addView below.
        ProgressBar pDialog = (ProgressBar) inflater.inflate(R.layout.custom_progress, null);
        myLayout.addView(pDialog);

        // The label is added only for non-null, non-empty text; otherwise the overlay holds just
        // the spinner.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setText(text);
            myLayout.addView(textView);
        }

        // Call removeLoadingWin before adding a second overlay to the same container, since a new
        // put replaces the stored reference.
        loadingViews.put(viewGroup.getId(), myLayout);
        viewGroup.addView(myLayout);
        // This also turns on the activity window's progress indicator, which shows only if the
        // activity requested that window feature.
        context.setProgressBarVisibility(true);
    }
    
    
    /** 添加加载层 */
    public void addLoadingWin(Context context, ViewGroup viewGroup, View view, String text) {

        // Same steps as the Activity overload. context must still be an Activity, because the cast
        // at the end throws ClassCastException otherwise, and by then the overlay has already been
        // added and recorded.
        view.setVisibility(View.GONE);

        LinearLayout myLayout = new LinearLayout(context);
        myLayout.setLayoutParams(LP_FF);
        myLayout.setGravity(Gravity.CENTER);
        myLayout.setBackgroundColor(0xfff4f4f4);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ProgressBar pDialog = (ProgressBar) inflater.inflate(R.layout.custom_progress, null);
        myLayout.addView(pDialog);

        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setText(text);
            myLayout.addView(textView);
        }

        loadingViews.put(viewGroup.getId(), myLayout);
        viewGroup.addView(myLayout);
        ((Activity) context).setProgressBarVisibility(true);
    }

    /** 删除加载等待层 */
    public void removeLoadingWin(ViewGroup viewGroup, View view) {
        // The content is shown again first, and the overlay is then found by the same container id
        // used when it was added.
        view.setVisibility(View.VISIBLE);
        View lview = loadingViews.get(viewGroup.getId());
        viewGroup.removeView(lview);
        // Dropping the entry releases the map's reference to the overlay view and its context.
        loadingViews.remove(viewGroup.getId());
    }
    
    /** 显示状态栏通知 */
    public void showNotification(int icon, String tickertext, String title, String content,String classpath,Context context,NotificationManager nm,HashMap<String, String> parameter,int noticeID) {
		   try {
			   
			   // The posting time is the current clock; DEFAULT_ALL below turns on the default
			   // sound, vibration and lights.
			   Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
			   notification.defaults = Notification.DEFAULT_ALL;
			   
			   // classpath must be a fully qualified class name; if it cannot be loaded, the
			   // exception is caught at the end and no notification is posted.
			   Intent intent = new Intent(context,Class.forName(classpath));
		       // With a null parameter map the intent carries no extras at all, not even
		       // notice_id.
		       if (parameter != null) { 
		    	    Bundle bundle = new Bundle(); 
			        Iterator iter = parameter.keySet().iterator(); 
			        while (iter.hasNext()) { 
			            String key = iter.next().toString(); 
			            bundle.putString(key, parameter.get(key)); 
			        }  
			        // Put after the map entries, so a map key named notice_id is overwritten by
			        // this int.
			        bundle.putInt("notice_id", noticeID);
			        intent.putExtras(bundle);
		    }
			   // noticeID doubles as the request code, so each id gets its own PendingIntent, and
			   // FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id.
			   PendingIntent pt = PendingIntent.getActivity(context, noticeID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			   notification.setLatestEventInfo(context, title, content, pt);
			   // Notifying with an id that is already showing replaces that notification rather
			   // than adding another.
			   nm.notify(noticeID, notification); 
			 } catch (Exception e) {e.printStackTrace();} 
	}
    

    /** 通讯录详情 */
    public void showContactDetail(Context context, Long serverid, String terminal_name, String nicke,
            String topimg, String mobile,String autograph) {
        Intent i = new Intent(context, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // putLong unboxes serverid, so a null serverid throws NullPointerException before the
        // screen starts; the string extras accept null.
        bundle.putLong("serverid", serverid);
        bundle.putString("terminal_name", terminal_name);
        bundle.putString("nicke", nicke);
        bundle.putString("topimg", topimg);
        bundle.putString("mobile", mobile);
        bundle.putString("autograph", autograph); 
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    /** 查看轨迹地图 */
    public void showLocusMap(Context context,String key,String imei) {
        Intent i = new Intent(context, LocusMapViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", key); 
        bundle.putString("imei", imei); 
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    /** 查看轨迹地图 */
    public void showLocusMapAll(Context context,String key,String imei) {
        Intent i = new Intent(context, LocusMapViewAllActivity.class);
        Bundle bundle = new Bundle();
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    /** 查看标记点详情 */
    public void showMarkDetail(Context context,String mark_type,String mark_name,String mark_remark,String mark_address,String mark_imgpath,String createtime ) {
        Intent i = new Intent(context, MarkMapDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mark_type", mark_type); 
        bundle.putString("mark_name", mark_name); 
        bundle.putString("mark_remark", mark_remark); 
        bundle.putString("mark_address", mark_address); 
        bundle.putString("mark_imgpath", mark_imgpath); 
        bundle.putString("mark_createtime", createtime); 
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    /** 添加标记点*/
    public void addMark(Context context,String address,String lat,String lng,DraftMarkVO vo) {
        Intent i = new Intent(context, MarkMapAddActivity.class);
        Bundle bundle = new Bundle();
        
        // A non-null address selects a new point with its coordinates as strings, and vo is
        // ignored. A null address passes only the draft vo, serialized under "data". For example,
        // address "A", lat "1.5" and lng "2.5" give three string extras and no "data".
        if (address!=null) {
        	bundle.putString("address", address); 
            bundle.putString("lat", lat);
            bundle.putString("lng", lng);
		}else {
			bundle.putSerializable("data", vo);
        }
        
        i.putExtras(bundle);
        
        context.startActivity(i);
    }
    
    /** 查看我的详细资料 */
    public void showMyProfile(Context context,MyProfileVO vo) {
        Intent i = new Intent(context, MyProfileEditActivity.class); 
        context.startActivity(i);
    }
    
    /** 保存任务备注 */
    public void saveWorkTaskRemark(Context context,Long taskId) {
        Intent i = new Intent(context, TaskRemarkActivity.class); 
        Bundle bundle = new Bundle();
        // taskId is unboxed here, so a null taskId throws NullPointerException.
        bundle.putLong("taskId", taskId);
        i.putExtras(bundle);
        context.startActivity(i);
    }
    
    /*** 查看大图 */
    public void imageViewActivity(Context context,String imageui) {
        Intent i = new Intent(context, ImageViewActivity.class);
        Bundle bundle = new Bundle();
        // Both image viewers and the mark image screen read the picture location from the same
        // "image_url" key.
        bundle.putString("image_url", imageui); 
        i.putExtras(bundle); 
        context.startActivity(i);
    }
    
    /*** 查看大图 */
    public void iMessageImageViewActivity(Context context,String imageui) {
        Intent i = new Intent(context, IMessageImageViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("image_url", imageui); 
        i.putExtras(bundle); 
        context.startActivity(i);
    }
    
    /*** 查看大图 */
    public void imageViewActivity(Context context,String imageui,Long imageId) {
        Intent i = new Intent(context, ImageViewActivity.class);
        Bundle bundle = new Bundle();
        // This overload adds the image id beside the URL; a null imageId throws
        // NullPointerException on unboxing.
        bundle.putLong("imageId", imageId); 
        bundle.putString("image_url", imageui); 
        i.putExtras(bundle); 
        context.startActivity(i);
    }
    
    /** 查看任务点图片 */
    public void showMarkImg(Context context,String imageui) {
        Intent i = new Intent(context, MarkImageViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("image_url", imageui);  
        i.putExtras(bundle); 
        context.startActivity(i);
    }
}
