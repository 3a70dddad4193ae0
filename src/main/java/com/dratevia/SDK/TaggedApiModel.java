package com.dratevia.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Tag value "1", readable at runtime through ApiModelTag.
 */
@ApiModelTag(tag = "1")
public class TaggedApiModel extends BaseApi {
	TaggedApiModel(Centrixlink sdk) {
		super(sdk);
	}

	/**
	 * On success, passes its stored event time to removeTrackingEvent. The time is null unless
	 * setEventTime() was called. Errors are ignored.
	 */
	public static class ApiCallback implements RequestListener {
		private String eventTime;

		public void setEventTime(String eventTime) {
			this.eventTime = eventTime;
		}

		@Override
		public void onSuccess(JSONObject result) {
			Centrixlink.sharedInstance().removeTrackingEvent(eventTime);
		}

		@Override
		public void onError(Error error) {
		}
	}

	@Override
	public RequestListener createCallback() {
		return new ApiCallback();
	}

	/**
	 * No handler is created; results go straight through the callback.
	 */
	@Override
	public void initHandler(Context context) {

	}

	/**
	 * Sends a GET to the tracking URL.
	 */
	void sendModelRequest(String trackingUrl, String eventTime) {
		get(trackingUrl,new TrackingTask(trackingUrl, eventTime));
	}
}
