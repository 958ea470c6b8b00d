/*
 * Sends POST and GET requests, and for the two POST methods adds the bytes sent and received to
 * running counters kept in Settings, split between Wi-Fi and mobile. The constructor records the
 * network that is active at that moment and hands the context to Settings. That single snapshot
 * decides which counter every later POST on the instance updates, and no counter is touched when
 * there was no network. The form POST uses HttpClient with a URL-encoded body, the file POST
 * writes a multipart body by hand over HttpURLConnection, and get fetches a full URL with no
 * counting. Both POST methods return null on failure, while get returns an empty string.
 */
package com.briroro.waiqintong.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.briroro.waiqintong.setting.Settings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostService {
	 /**
	  * Base address. Each POST appends the method name directly with no separator added, so any
	  * slash must already be at the end of this value or the start of the name.
	  */
	 String uriAPI;
	 
	 private Context context;
	 
	 private NetworkInfo networkInfo;
	 
	 public HttpPostService(String uriAPI,Context ctx) {
		    ConnectivityManager connectionManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // This is null when no network is connected, and every counter update below is then
		    // skipped.
		    networkInfo = connectionManager.getActiveNetworkInfo();
        	context = ctx;
        	// Settings receives the context here, before any POST reads or writes the traffic
        	// counters.
        	Settings.setSettings(context);
        	this.uriAPI = uriAPI;
	 }
	 
	 /**
	  * parameter must be non-null and hold no null keys or values, since each is read with
	  * toString.
	  */
	 public synchronized String Post(String methodName,HashMap<String, String> parameter) {
		String strResult = null;
 		HttpPost httpRequest =new HttpPost(uriAPI+methodName); 
 		System.out.println(httpRequest.getURI());
        List <NameValuePair> params=new ArrayList <NameValuePair>(); 
        
        Iterator iter = parameter.entrySet().iterator(); 
        int sendSizeData = 0; 
        while (iter.hasNext()) { 
            Map.Entry entry = (Map.Entry) iter.next(); 
            params.add(new BasicNameValuePair(entry.getKey().toString(),entry.getValue().toString()));
            // The tally is the raw key and value bytes in the platform charset, not the encoded
            // body, so '=', '&' and percent-escapes are left out; {"a":"bc"} adds 1 + 2 = 3.
            sendSizeData = sendSizeData + entry.getKey().toString().getBytes().length;
            sendSizeData = sendSizeData + entry.getValue().toString().getBytes().length;
        } 
   	    
        
      
        // Upload is counted before the request is sent, so it is counted even if the request then
        // fails. This block is outside the try, so a stored counter that is not a decimal integer
        // makes parseInt throw out of Post.
        if(networkInfo!=null) {
	        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        	int wifiSize = Integer.parseInt(Settings.getUploadWiFiFlow()); 
	        	Settings.setUploadWiFiFlow(String.valueOf(sendSizeData+wifiSize));
	        }
	        
	        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	        	int gprsSize = Integer.parseInt(Settings.getUploadGPRSFlow()); 
	        	Settings.setUploadGPRSFlow(String.valueOf(sendSizeData+gprsSize));
	        }
        }
        
        try {  
	        httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	       
	        HttpParams hps = new BasicHttpParams(); 
			// Only the socket read timeout is set, at 10 seconds; connecting uses the client
			// default.
			HttpConnectionParams.setSoTimeout(hps, 10000);
			
			HttpClient client = new DefaultHttpClient(hps);
			
	        HttpResponse httpResponse = client.execute(httpRequest); 
	        // Any status other than 200 leaves strResult null and the download counters unchanged.
	        if(httpResponse.getStatusLine().getStatusCode()==200){  
	             strResult =EntityUtils.toString(httpResponse.getEntity()); 
	             
	             // The download size is the decoded response re-encoded in the platform charset,
	             // so it can differ from the bytes actually received.
	             int requestData = strResult.getBytes().length;

	         if(networkInfo!=null) {
		             if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
			        	int wifiSize = Integer.parseInt(Settings.getDownWiFiFlow()); 
			        	Settings.setDownWiFiFlow(String.valueOf(requestData+wifiSize));
			         }
			         
			         if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
			        	int gprsSize = Integer.parseInt(Settings.getDownGPRSFlow()); 
			        	Settings.setDownGPRSFlow(String.valueOf(requestData+gprsSize));
			        }
		      }
	        } 
	        client.getConnectionManager().shutdown();
      } catch (Exception e) { 
            e.printStackTrace(); 
      }
      // Returns null for a non-200 status or for any exception caught inside the try.
      return strResult;
	 }
	 
	 
	 /**
	  * The body is every text field as its own part, then each file part, then the closing
	  * delimiter. files must be non-null, and an empty array sends only the text parts.
	  */
	 public synchronized String Post(String methodName,HashMap<String, String> parameter,FormFile[] files) {  
		try{  
			 // The boundary must not occur in any field value or file content, or the body is
			 // split at that point.
			 String BOUNDARY = "---------7d4a6d158c9"; 
		     String MULTIPART_FORM_DATA = "multipart/form-data";
		     System.out.println("------------------------------------------------请求到的数据是:"+uriAPI+methodName);
	         URL uri = new URL(uriAPI+methodName); 
	         HttpURLConnection conn = (HttpURLConnection) uri.openConnection(); 
	        
	         // Connecting may take up to 60 seconds and each read up to 30.
	         conn.setConnectTimeout(60 * 1000);
	         conn.setReadTimeout(30 * 1000);
	         conn.setDoInput(true);// 允许输入流  
	         conn.setDoOutput(true);// 允许输出流  
	         conn.setUseCaches(false); // 不允许使用缓存  
	         conn.setRequestMethod("POST"); // 请求方式  
	         conn.setRequestProperty("Connection", "Keep-Alive"); // 保持联接  
	         conn.setRequestProperty("Charset", "UTF-8"); //设置编码  
	         conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
	        
	       
	         DataOutputStream outStream = null;  
	         StringBuilder sb = new StringBuilder(); 
	         int sendDataSize = 0;
	         int requestDataSize = 0;
	         
	         Iterator iter = parameter.entrySet().iterator(); 
	         while (iter.hasNext()) { 
	             Map.Entry entry = (Map.Entry) iter.next(); 
	             sb.append("--"); 
	             sb.append(BOUNDARY); 
	             sb.append("\r\n"); 
	             // The field header is followed by a blank line and then the raw value; names and
	             // values are not escaped.
	             sb.append("Content-Disposition: form-data;name=\"" + entry.getKey() + "\"\r\n\r\n"); 
	             sb.append(entry.getValue()); 
	             sb.append("\r\n");
	        } 
	         
	         
         
        	outStream = new DataOutputStream(conn.getOutputStream());
        	// All text parts go out in one write, encoded with the platform charset.
        	outStream.write(sb.toString().getBytes());
        	
        	sendDataSize = sendDataSize + sb.toString().getBytes().length;
        	
	        for (FormFile file : files) {
		         StringBuilder split = new StringBuilder(); 
		         split.append("--");
		         split.append(BOUNDARY);
		         split.append("\r\n"); 
		         split.append("Content-Disposition: form-data;name=\"" + file.getFormname() + "\";filename=\""+ file.getFilname() + "\"\r\n"); 
		         split.append("Content-Type: "+file.getContentType()+"\r\n\r\n"); 
		         outStream.write(split.toString().getBytes());
		         
		         sendDataSize = sendDataSize + split.toString().getBytes().length;
		         
		         System.out.println("............................" + file.getContentType() + "...........................");
		         System.out.println("............................" + file.getData().length + "...........................");
		         // The whole data array is written, then CRLF ends the part before the next
		         // boundary.
		         outStream.write(file.getData(), 0, file.getData().length);  
		         
		         sendDataSize = sendDataSize + file.getData().length;
		       
		         outStream.write("\r\n".getBytes());  
	        }
	         
         // The closing delimiter is the boundary with a trailing "--", which marks the end of the
         // multipart body.
         byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
         outStream.write(end_data);
         outStream.flush();
             
         // Upload is counted once the full body has been flushed, before the status is known, so a
         // rejected request still adds to the counter.
         if(networkInfo!=null) {
	         if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
	        	int wifiSize = Integer.parseInt(Settings.getUploadWiFiFlow()); 
	        	Settings.setUploadWiFiFlow(String.valueOf(sendDataSize+wifiSize));
	         }
	         
	         if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	        	int gprsSize = Integer.parseInt(Settings.getUploadGPRSFlow()); 
	        	Settings.setUploadGPRSFlow(String.valueOf(sendDataSize+gprsSize));
	         }
         }
         
         // Reading the status waits for the server's reply. A code other than 200 throws, and the
         // catch turns that into null.
         int cah = conn.getResponseCode();
         System.out.println("------------------------------------------------请求的状态CODE是:"+cah);
         if (cah != 200)
        	throw new RuntimeException("请求url失败");
         
        	 
         InputStream is = conn.getInputStream();
         BufferedReader did = new BufferedReader(new InputStreamReader(is, "UTF-8"));
         // Only the first line of the response is read and returned. An empty response makes
         // readLine return null, so the length call below throws, which the catch also turns into
         // null.
         String result = did.readLine();
            
         requestDataSize = requestDataSize + result.getBytes().length;
         
         if(networkInfo!=null) {
	         if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
		        	int wifiSize = Integer.parseInt(Settings.getDownWiFiFlow()); 
		        	Settings.setDownWiFiFlow(String.valueOf(requestDataSize+wifiSize));
		     }
		         
		     if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
		        	int gprsSize = Integer.parseInt(Settings.getDownGPRSFlow()); 
		        	Settings.setDownGPRSFlow(String.valueOf(requestDataSize+gprsSize));
		      }
         }
         return result;  
       } catch (Exception e) {  
    	    // Every failure, including timeouts and counter parse errors, ends here and returns
    	    // null, and counters already updated stay updated.
    	    System.out.println("............................" + e.getMessage() + "...........................");
            return null;
      }
     
  }
	 
	 /** GET请求，返回响应内容，失败时返回空字符串 */ 
	 public String get(String mothedUrl) {
		 String result = "";
		 // An invalid URL makes HttpGet throw IllegalArgumentException, which the catch clauses
		 // below do not handle.
		 HttpGet httpGet = new HttpGet(mothedUrl);  
	     try {
	    	    HttpParams hps = new BasicHttpParams(); 
				// This uses the same 10-second read timeout as the form POST; get is not
				// synchronized and never updates the traffic counters.
				HttpConnectionParams.setSoTimeout(hps, 10000);
				 
				HttpClient client = new DefaultHttpClient(hps);
				
		        HttpResponse httpResponse = client.execute(httpGet); 
		        // A status other than 200 leaves the empty string in place.
		        if(httpResponse.getStatusLine().getStatusCode()==200){ 
		        	result =EntityUtils.toString(httpResponse.getEntity()); 
		        }
	        
	      } catch (ClientProtocolException e) {
	            e.printStackTrace();
	      } catch (IOException e) {
	            e.printStackTrace();
	      } 
		 return result;
	  }
}
