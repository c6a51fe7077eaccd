package com.drarono.lecargemproj.request;

import java.io.Serializable;

/**
 * One key/value pair of a signed request. A list of them goes under the request's "Data" key;
 * JsonParseUtil writes each as {"Key": key, "Value": value}.
 */
public class Params implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final String value;

	public Params(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// A debug form such as "id=5". The request body uses JsonParseUtil's Key/Value form
		// instead.
		return key + "=" + value;
	}
}
