/*
 * String pair that is read-only from outside the package: the getters are public, while the
 * setters are package-private.
 */
package com.brimemex.utility.utils.generalisedClasses;

/**
 * This is name value pair object.
 */
public class NameValuePairObject {

	private String Name;
	private String Value;

	public NameValuePairObject(String name, String value) {
		Name = name;
		Value = value;
	}

	public String getName() {
		return Name;
	}

	void setName(String name) {
		Name = name;
	}

	public String getValue() {
		return Value;
	}

	void setValue(String value) {
		Value = value;
	}
}
