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
	 * On success, passes its stored value to removeTrackingEvent. The value is null unless
	 * setValue() was called. Errors are ignored.
	 */
	public static class ApiCallback implements RequestListener {
		private String value;

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public void onSuccess(JSONObject result) {
			Centrixlink.sharedInstance().removeTrackingEvent(value);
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
	void sendModelRequest(String trackingUrl, String requestID) {
		get(trackingUrl,new TrackingTask(trackingUrl, requestID));
	}
}
