// Stand-in for ksoap2's SoapObject: a named XML element (namespace, name) with an ordered list of
// named properties, used both for the outgoing call and for complex values of the reply.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with ordered properties; a property value is a String-able object, a SoapPrimitive,
 * a nested SoapObject or null.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/**
	 * The value of the first property with this name, or null if there is none.
	 */
	public Object getProperty(String name) {
		int i = propertyNames.indexOf(name);
		return i < 0 ? null : propertyValues.get(i);
	}

	/**
	 * The named property's value as text, or null if it is missing or nil.
	 */
	public String getPropertyAsString(String name) {
		Object v = getProperty(name);
		return v == null ? null : v.toString();
	}

	String getNamespace() {
		return namespace;
	}

	String getName() {
		return name;
	}

	String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	/**
	 * For example "getTreeResponse{id=1; name=abc; }".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyValues.size(); i++)
			sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		return sb.append('}').toString();
	}
}
