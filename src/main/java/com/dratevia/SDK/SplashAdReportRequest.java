/*
 * Builds the body of the splash event report: the device info object plus a request entry holding
 * a new request ID, the user ID and one JSON object per stored event.
 */
package com.dratevia.SDK;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SplashAdReportRequest extends RequestBodyBuilder{
    private LocalStore reporter;
    public SplashAdReportRequest(LocalStore reporter){
    	this.reporter = reporter;
    }
    
	@Override
	public JSONObject buildRequest(ApiClient client, RequestListener callback) {
		JSONObject jo = client.buildAppDeviceInfo();

		JSONObject requestInfo = new JSONObject();
		try {
			requestInfo.putOpt("requestID", SdkUtils.generateRequestId(new Date()));
			requestInfo.putOpt("UDID", client.getUserId());
			try{
				JSONArray events = new JSONArray();
				for(SplashAdEvent event : reporter.getSplashEvents()){
					// Each event's toString text is parsed back into JSON. If one event fails to
					// parse, the loop stops and the events array is left out of the body.
					JSONObject ob = new JSONObject(event.toString());
					events.put(ob);
				}
				requestInfo.put("events", events);
			}catch(JSONException e){
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			jo.putOpt("request", requestInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
