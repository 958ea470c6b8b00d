// Stand-in for ksoap2's SoapSerializationEnvelope: writes the outgoing SoapObject as the Body's
// method element with one child element per property, and reads the reply Body into
// SoapObject/SoapPrimitive values. Only plain elements and xsi:type/xsi:nil are understood (no
// SOAP-encoding multi-refs, no arrays).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Envelope whose bodyOut is a SoapObject. After a call, bodyIn is the reply's response element as
 * a SoapObject, and getResponse() its first property.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * true: properties are written in the method's namespace (document/literal style, as .NET
	 * services expect); false: properties are written without a namespace.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first property of the response element, or null if the reply had none.
	 */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject))
			return null;
		SoapObject response = (SoapObject) bodyIn;
		return response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		String ns = call.getNamespace();
		String propNs = dotNet ? ns : "";
		if (dotNet)
			xw.setPrefix("", ns);
		else
			xw.setPrefix("n0", ns);
		xw.startTag(ns, call.getName());
		for (int i = 0; i < call.getPropertyCount(); i++) {
			Object value = call.getProperty(i);
			String typePrefix = null;
			if (value instanceof SoapPrimitive)
				typePrefix = xw.getPrefix(((SoapPrimitive) value).getNamespace(), true);
			xw.startTag(propNs, call.getPropertyName(i));
			if (value == null) {
				xw.attribute(XSI, "nil", "true");
			} else {
				if (value instanceof SoapPrimitive)
					xw.attribute(XSI, "type", typePrefix + ":" + ((SoapPrimitive) value).getName());
				xw.text(value.toString());
			}
			xw.endTag(propNs, call.getPropertyName(i));
		}
		xw.endTag(ns, call.getName());
	}

	/**
	 * Reads the first Body child into bodyIn; a SOAP Fault is thrown as an IOException carrying
	 * the fault's content.
	 */
	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		boolean fault = env.equals(p.getNamespace()) && "Fault".equals(p.getName());
		SoapObject body = readObject(p);
		if (fault)
			throw new IOException("SOAP fault: " + body);
		bodyIn = body;
	}

	/**
	 * Reads the element at the current start tag as a SoapObject of its child elements.
	 */
	private SoapObject readObject(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject o = new SoapObject(p.getNamespace(), p.getName());
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				String name = p.getName();
				o.addProperty(name, readValue(p));
			} else if (ev == XmlPullParser.END_TAG) {
				return o;
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document", p, null);
			}
		}
	}

	/**
	 * Reads the element at the current start tag: a SoapObject if it has child elements, null if
	 * it is xsi:nil, otherwise a SoapPrimitive of its text typed by xsi:type (xsd:string if
	 * untyped).
	 */
	private Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		String ns = p.getNamespace();
		String elementName = p.getName();
		boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
		String typeNs = XSD;
		String typeName = "string";
		String type = p.getAttributeValue(XSI, "type");
		if (type != null) {
			int colon = type.indexOf(':');
			typeNs = p.getNamespace(colon < 0 ? null : type.substring(0, colon));
			typeName = type.substring(colon + 1);
		}

		StringBuilder text = new StringBuilder();
		SoapObject complex = null;
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (ev == XmlPullParser.START_TAG) {
				if (complex == null)
					complex = new SoapObject(ns, elementName);
				String name = p.getName();
				complex.addProperty(name, readValue(p));
			} else if (ev == XmlPullParser.END_TAG) {
				break;
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document", p, null);
			}
		}
		if (complex != null)
			return complex;
		if (nil)
			return null;
		return new SoapPrimitive(typeNs, typeName, text.toString());
	}
}
