/*
 * Calls SOAP 1.1 operations through ksoap2. Each call builds a request named after the method and
 * adds the map entries as properties. It then posts the request to the service URL with a
 * ten-second timeout and returns the response, either as a SoapObject or as its string form. The
 * request, envelope and transport live in fields that each call replaces and clears in its finally
 * block. The Activity given to the constructor is used only by showAbout to show a message dialog.
 */
package com.briroro.waiqintong.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.briroro.waiqintong.activity.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <P>Description:访问WebService的工具类</P>
 */

public class WebService {

    private String nameSpace = null;
    private String serviceURL = null;

	/**
	 * Per-call state, set at the start of ReceiveObject or Receive; ht and envelope, and in
	 * Receive also request, are nulled again in the finally blocks.
	 */
	private String SOAP_ACTION = null;
	private SoapObject request; 
	/**
	 * Milliseconds, passed to HttpTransportSE as its timeout.
	 */
	private int TimeOut = 10*1000;
	private HttpTransportSE ht;
	private SoapSerializationEnvelope envelope;
	
	
	public WebService(String namespace,String url,Activity ctx){
    	this.nameSpace = namespace;
    	this.serviceURL = url;
		this.activity = ctx;
    }
	
	public SoapObject ReceiveObject(String methodName, HashMap<String, Object> parameter) {
		SoapObject result = null;
		try {
			// Namespace and method name are joined with no separator: namespace "urn:svc/" and
			// method "Login" give "urn:svc/Login".
			this.SOAP_ACTION = nameSpace + methodName;

			this.request = new SoapObject(nameSpace,methodName);
			
			Iterator<Map.Entry<String, Object>> iter = parameter.entrySet().iterator();
			Map.Entry<String, Object> entry;
			while(iter.hasNext()){
				entry = iter.next();
				// byte[] values are Base64-encoded and sent typed as SOAP-encoding base64Binary;
				// every other value is added as it is and left to ksoap2 to serialize.
				if(entry.getValue() instanceof byte[]){
					byte[] d = (byte[])entry.getValue();
					String data = new String(Base64.encode(d));
					request.addProperty(entry.getKey().toString(),new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/","base64Binary",data));
				}
				else{
					request.addProperty(entry.getKey().toString(), entry.getValue());
					
					System.out.println(entry.getKey().toString()+"---------------------"+entry.getValue());
				}
			}
			
			
			this.ht = new HttpTransportSE(serviceURL,TimeOut);
			this.ht.debug = true;
			
			
			this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			this.envelope.bodyOut = request;
			// Turns on ksoap2's .NET-compatible encoding of the request.
			this.envelope.dotNet = true;
			this.envelope.setOutputSoapObject(request);
			
			
			try {
				this.ht.call(SOAP_ACTION, envelope);
				
				// On any failure null is returned instead of a response.
				result = (SoapObject)this.envelope.getResponse();
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally{
			// Runs after both success and failure; the request field is left set here, unlike in
			// Receive.
			this.ht = null;
			this.envelope = null;
			System.gc();
		}
		return result;
	}
	
	
	/**
	 * 将参数列表作为键值对传过去，并接收返回结果字符串
	 * @param methodName
	 * @param parameter 参数map
	 * @return 返回的json字符串
	 */
	public String Receive(String methodName, HashMap<String,Object> parameter) {
		// Returns the response's string form, or null when the call or its parsing throws; the
		// exception message is only printed.
		String ret = null; 
		try {
			this.SOAP_ACTION = nameSpace + methodName;

			this.request = new SoapObject(nameSpace,methodName);
			
			Iterator<Map.Entry<String, Object>> iter = parameter.entrySet().iterator();
			Map.Entry<String, Object> entry;
			while(iter.hasNext()){
				entry = iter.next();
				if(entry.getValue() instanceof byte[]){
					byte[] d = (byte[])entry.getValue();
					String data = new String(Base64.encode(d));
					request.addProperty(entry.getKey().toString(),new SoapPrimitive("http://schemas.xmlsoap.org/soap/encoding/","base64Binary",data));
				}
				else
					request.addProperty(entry.getKey().toString(), entry.getValue());
			}
			
			
			this.ht = new HttpTransportSE(serviceURL,TimeOut);
			this.ht.debug = true;
			
			
			this.envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			this.envelope.bodyOut = request;
			this.envelope.dotNet = true;
			this.envelope.setOutputSoapObject(request);
			
			
			try {
				this.ht.call(SOAP_ACTION, envelope);
				
				ret = this.envelope.getResponse().toString();
				if(ret==null)
					ret = "ERROR";
				
			} catch (IOException e) {
				System.out.println("Receive------------------"+e.getMessage());
			} catch (XmlPullParserException e) {
				System.out.println("Receive------------------"+e.getMessage());
			}

		} catch (Exception ex) {
			System.out.println("Receive------------------"+ex.getMessage());
		} finally{
			this.ht = null;
			this.envelope = null;
			this.request = null;
			System.gc();
		}
		return ret;
	}

	
	
	/**
	 * Set by the constructor; only showAbout reads it.
	 */
	private Activity activity = null;
	
	/**
	 * Shows the text in a titled dialog whose links can be clicked through LinkMovementMethod; the
	 * OK listener is empty, so the button only closes the dialog.
	 */
	public void showAbout(String test) {
		TextView textAbout = new TextView(this.activity);
		textAbout.setText(test);
		textAbout.setMovementMethod(LinkMovementMethod.getInstance());
		Dialog dlg =
		new AlertDialog.Builder(this.activity)
	        .setTitle(activity.getString(R.string.wenxintishi))
	        .setView(textAbout)
	        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
		    })
	        .create();
		dlg.show();
	}
 
}
