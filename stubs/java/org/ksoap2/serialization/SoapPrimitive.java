// Stand-in for ksoap2's SoapPrimitive: a simple (text) value together with its XML schema type
// (namespace and name).
package org.ksoap2.serialization;

/**
 * A typed text value; toString gives the text.
 */
public class SoapPrimitive {
	private final String namespace;
	private final String name;
	private final String value;

	/**
	 * @param namespace namespace of the value's type, e.g. the SOAP encoding namespace
	 * @param name      local name of the type, e.g. "base64Binary"
	 * @param value     the text
	 */
	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	String getNamespace() {
		return namespace;
	}

	String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
