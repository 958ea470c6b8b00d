// Stand-in for ksoap2's HttpTransportSE: POSTs the serialized SoapEnvelope to a URL with
// HttpURLConnection (SOAPAction header for SOAP 1.1) and parses the reply into the same envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SOAP over HTTP(S) to one service URL.
 */
public class HttpTransportSE {
	/** When true, the last request and reply documents are kept in requestDump/responseDump. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	private final String url;
	private final int timeout;

	/**
	 * @param timeout connect and read timeout in milliseconds
	 */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * Sends envelope.bodyOut and fills envelope.bodyIn from the reply. An HTTP error status or a
	 * SOAP fault is thrown as IOException; a reply that is not a SOAP envelope as
	 * XmlPullParserException.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory xml = XmlPullParserFactory.newInstance();
		xml.setNamespaceAware(true);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xw = xml.newSerializer();
		xw.setOutput(request, "UTF-8");
		envelope.write(xw);
		xw.flush();
		byte[] requestData = request.toByteArray();
		if (debug)
			requestDump = new String(requestData, "UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (envelope.version == SoapEnvelope.VER12) {
				conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			} else {
				conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			conn.setFixedLengthStreamingMode(requestData.length);
			OutputStream out = conn.getOutputStream();
			out.write(requestData);
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + status);
			byte[] replyData = readAll(in);
			if (debug)
				responseDump = new String(replyData, "UTF-8");

			XmlPullParser p = xml.newPullParser();
			p.setInput(new ByteArrayInputStream(replyData), null);
			if (status >= 400) {
				// A SOAP fault body is thrown from parse with its text; anything else is reported
				// by status.
				try {
					envelope.parse(p);
				} catch (XmlPullParserException e) {
					// not a SOAP document
				}
				throw new IOException("HTTP " + status);
			}
			envelope.parse(p);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
