// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo, written for this project: a named
// parameter of a SOAP request (the type is stored but every value is written as its text).
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	public Object value;
	public Object type;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
