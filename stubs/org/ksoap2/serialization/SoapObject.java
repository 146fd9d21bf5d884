/*
 * Replacement for the ksoap2 SOAP client: a call's method element in its namespace, with one
 * child element per property, in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String[]> properties = new ArrayList<String[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String propertyName, Object value) {
		properties.add(new String[] { propertyName, value == null ? null : value.toString() });
		return this;
	}

	/** Writes the method element; a null value is written as xsi:nil */
	public void write(StringBuilder xml) {
		xml.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
		for (String[] p : properties) {
			if (p[1] == null) {
				xml.append('<').append(p[0]).append(" i:nil=\"true\"/>");
			} else {
				xml.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
			}
		}
		xml.append("</n0:").append(name).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
