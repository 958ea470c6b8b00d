package com.briroro.waiqintong.tools;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.briroro.waiqintong.activity.R;

/**
 * <P>Description: 验证工具 </P>
 */

public class Validate {
	/**
	 * Characters rejected by checkCrux; only the first one found is named in the toast.
	 */
	private String[] cruxchart = new String[]{",","{","}",":","'"};
	
	private static Validate validate;
	
	/**
	 * 同步实例化
	 * @return
	 */
	public static synchronized Validate getInstance(){
		// Synchronized, so concurrent callers share one instance.
		if(validate == null){
			validate = new Validate();
		}
		return validate;
	}
	
	
	/**
	 * <p> checkResultNomsg </p>
	 * <p> 判断访问服务器的结果 没有反馈数据</p>
	 *
	 * @param submitResult		提交过去的访问结果
	 * @param ctx				要访问的窗体
	 * @return  boolean 成功返回true,否则为false
	 */  
	public boolean checkResultNomsg(String submitResult,Context ctx){
		boolean ok = false;
		try {
			// A null or empty reply is treated as a network failure and shows the network message.
			if(submitResult!=null&&!"".equals(submitResult)){
				String result = JsonUtils.getString("result", submitResult);
				String msg = JsonUtils.getString("msg", submitResult);
				// Unlike checkResult, only "success" counts here, and no message is shown on
				// success.
				if("success".equalsIgnoreCase(result)){
					if(!TextUtils.isEmpty(msg)){
					}
					ok = true;
				}else {
					if(!TextUtils.isEmpty(msg)){
						BriroroToast.show(ctx, msg);
					}
				}
				
			}else{
				BriroroToast.show(ctx, ctx.getString(R.string.check_network));
				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	
	/**
	 * <p>checkResult </p>
	 * <p>判断访问服务器的结果方法</p>
	 *
	 * @param submitResult    提交过去的访问结果
	 * @param ctx             要访问的窗体
	 * @return    boolean		  成功返回true,否则为false
	 */
	public boolean checkResult(String submitResult,Context ctx){
		boolean ok = false;
		try {
			if(submitResult!=null&&!"".equals(submitResult)){
				String result = JsonUtils.getString("result", submitResult);
				String msg = JsonUtils.getString("msg", submitResult);
				// Either "success" or "true" counts as success; msg is shown in both outcomes
				// whenever it is non-empty.
				if("success".equalsIgnoreCase(result)||"true".equalsIgnoreCase(result)){
					if(!TextUtils.isEmpty(msg)){
						BriroroToast.show(ctx, msg);
					}
					ok = true;
				}else {
					if(!TextUtils.isEmpty(msg)){
						BriroroToast.show(ctx, msg);
					}
				}
				
			}else{
				BriroroToast.show(ctx, ctx.getString(R.string.check_network));
				ok = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * 检测String中是否包含关键字
	 * @param content
	 * @return
	 */
	public boolean checkCrux(String content,Context ctx){
		boolean cruxFlg = true;
 		for(int i=0;i<this.cruxchart.length;i++){
			String chart = cruxchart[i];
			if(content.indexOf(chart)>-1){
				cruxFlg = false;
				BriroroToast.show(ctx, ctx.getString(R.string.include_key)+chart);
				break;
			}
		}
 		return cruxFlg;
	}
	
	//---------------------------------------检测长度返回布尔型---------------------------------------
	/**
	 * <p>checkLength(检测长度返回布尔型) </p>
	 *
	 * @param content		//拟验证的内容
	 * @param max			//内容的最大长度
	 * @param min			//内容的最小长度
	 * @param ctx			//要验证的窗体
	 * @return boolean		//返回的验证结果 
	 */
	public boolean checkLength(String content,int max,int min,Context ctx){
		boolean ok=false;
		int length = content.length();
		// min is exclusive and max inclusive: with min=2 and max=10, lengths 3 to 10 pass.
		if(length> min){
			if(length<= max){
				ok = true;
			}else {
				BriroroToast.show(ctx, ctx.getString(R.string.content_max)
						+max+ctx.getString(R.string.gezi));
			}
		}else {
			BriroroToast.show(ctx, ctx.getString(R.string.content_min)
					+min+ctx.getString(R.string.morethan_gezi));
		}
		return ok;
	}
	
	/**
	 * <p>checkLength(检测长度返回布尔型) </p>
	 *
	 * @param content		//拟验证的内容
	 * @param name			//提示中显示的内容名称
	 * @param max			//内容的最大长度
	 * @param min			//内容的最小长度
	 * @param ctx			//要验证的窗体
	 * @return boolean		//返回的验证结果 
	 */
	public boolean checkLength(String content,String name,int max,int min,Context ctx){
		boolean ok=false;
		int length = content.length();
		if(length> min){
			if(length<= max){
				ok = true;
			}else {
				BriroroToast.show(ctx, name+"最多输入"+max+"个字");
			}
		}else {
			BriroroToast.show(ctx, name+"至少输入"+min+"个字");
		}
		return ok;
	}
	
	
	
	//---------------------------------检测输入的内容是否为空---------------------------------------
	/**
	 * <p>checkIsNull(检测输入的内容是否为空) </p>
	 *
	 * @param content		拟验证的内容
	 * @param ctx			要验证的窗体
	 * @return boolean		返回的验证结果
	 */
	public boolean checkIsNull(String content,Context ctx){
		boolean ok=false;
		if(content!=null&&!content.equals("")){
			ok=true;
		}else {
			BriroroToast.show(ctx, ctx.getString(R.string.inputcontent_notnull));
		}
		return ok;
	}
	
	
	/**
	 * <p>checkResultIsNull(检测返回的内容是否为空) </p>
	 *
	 * @param content		拟验证的内容
	 * @param ctx			要验证的窗体
	 * @return boolean		返回的验证结果
	 */
	public boolean checkResultIsNull(String content,Context ctx){
		boolean ok=false;
		if(content!=null&&!content.equals("")){
			ok=true;
		}else {
			BriroroToast.show(ctx, ctx.getString(R.string.connect_notsucess));
		}
		return ok;
	}
	
	
	/**
	 * No toast on a failed result; only an empty reply gives feedback.
	 */
	public boolean checkThrough(String submitResult,Context ctx){
		boolean ok = false;
		try {
			if(submitResult!=null&&!"".equals(submitResult)){
				String result = JsonUtils.getString("result", submitResult);
				if("success".equalsIgnoreCase(result)){
					ok = true;
				}
			}else{
				BriroroToast.show(ctx, ctx.getString(R.string.check_network));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	
	/**
	 * 检测GPS是否开启
	 * @return
	 */
	public boolean checkGps(Context ctx){
		boolean fla = false;
		LocationManager locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location does not count.
		fla = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return fla;
	}
	
}
