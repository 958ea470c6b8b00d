// Stand-in for ksoap2's SoapEnvelope: the SOAP Envelope/Body frame (SOAP 1.1 or 1.2) written to an
// XmlSerializer and read from an XmlPullParser; subclasses write and read the body content.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A SOAP envelope holding the outgoing body (bodyOut) and, after a call, the incoming one
 * (bodyIn).
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** VER11 or VER12. */
	public final int version;
	/** Envelope namespace of this version. */
	public final String env;

	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
		this.env = version == VER12 ? ENV12 : ENV11;
	}

	/**
	 * Writes the whole request document.
	 */
	public void write(XmlSerializer xw) throws IOException {
		xw.startDocument("UTF-8", null);
		xw.setPrefix("v", env);
		xw.setPrefix("i", XSI);
		xw.setPrefix("d", XSD);
		xw.setPrefix("c", ENC);
		xw.startTag(env, "Envelope");
		xw.startTag(env, "Body");
		writeBody(xw);
		xw.endTag(env, "Body");
		xw.endTag(env, "Envelope");
		xw.endDocument();
	}

	/**
	 * Reads a reply document; a Header is skipped, the first Body child goes to parseBody.
	 */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, env, "Envelope");
		p.nextTag();
		if (env.equals(p.getNamespace()) && "Header".equals(p.getName())) {
			skipElement(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, env, "Body");
		if (p.nextTag() == XmlPullParser.START_TAG)
			parseBody(p);
	}

	/** Writes the content of the Body element. */
	protected abstract void writeBody(XmlSerializer xw) throws IOException;

	/** Reads the content of the Body element; the parser is on the start tag of its first child. */
	protected abstract void parseBody(XmlPullParser p) throws IOException, XmlPullParserException;

	/**
	 * Moves from a start tag to its matching end tag.
	 */
	protected static void skipElement(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG)
				depth++;
			else if (ev == XmlPullParser.END_TAG)
				depth--;
			else if (ev == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("Unexpected end of document", p, null);
		}
	}
}
