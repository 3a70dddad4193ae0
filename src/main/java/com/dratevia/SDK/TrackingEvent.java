/*
 * Serializable pair of an event time and a tracking URL, both strings; fromMap fills them from a
 * map of stored values.
 */
package com.dratevia.SDK;

import java.io.Serializable;
import java.util.HashMap;

/**
 * data model
 */
public class TrackingEvent implements Serializable {
	private static final long serialVersionUID = -7730380269488445881L;

	private String time;

	private String trackingUrl;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTrackingUrl() {
		return trackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	@SuppressWarnings("unchecked")
	public static TrackingEvent fromMap(HashMap map) {
		TrackingEvent trackingEvent = new TrackingEvent();
		if (map.containsKey("time"))
			trackingEvent.setTime((String) map.get("time"));
		// The map key is "trackingURL". A key that is absent leaves its field null, and a value
		// that is not a String throws ClassCastException.
		if (map.containsKey("trackingURL"))
			trackingEvent.setTrackingUrl((String) map.get("trackingURL"));
		return trackingEvent;
	}

}
