/*
 * Serializable holder pairing a token with the JSON text of an exposure item; fromMap fills one
 * from a map of stored values.
 */
package com.dratevia.SDK;

import java.io.Serializable;
import java.util.HashMap;

/**
 * data model
 */
public class ExposeItem implements Serializable{

	private static final long serialVersionUID = -1788300747228623259L;

	private String token;

	private String exposeItemJson;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExposeItemJson() {
		return exposeItemJson;
	}

	public void setExposeItemJson(String exposeItemJson) {
		this.exposeItemJson = exposeItemJson;
	}

	@SuppressWarnings("unchecked")
	public static ExposeItem fromMap(HashMap map) {
		ExposeItem exposeItem = new ExposeItem();
		// A key absent from the map leaves its field null, and a present value that is not a
		// String throws ClassCastException. The JSON is read from the key "exposeitem_json".
		if (map.containsKey("token"))
			exposeItem.setToken((String) map.get("token"));
		if (map.containsKey("exposeitem_json"))
			exposeItem.setExposeItemJson((String) map.get("exposeitem_json"));
		return exposeItem;
	}

	
}
