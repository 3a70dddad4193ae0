/*
 * Describes one splash ad parsed from server JSON, and also serves as the download descriptor for
 * its image. fromJson fills the fields from optional keys. The DownloadInfo methods expose the CDN
 * URL, the MD5 hash and a target file under the splash cache directory, and that file path is the
 * same for every ad. The campaign and creative IDs joined by an underscore serve as both the
 * unique key and the download request id. The server's requestID travels as the download extra.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import com.dratevia.SDK.download.DownloadInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash AD 广告对象
 */
class SplashAdInfo implements DownloadInfo, Serializable{
	private static final long serialVersionUID = 6954983767634330747L;
	private long campaignId;
	private String creativeId;
	private int splashType;
	private String cdnUrl;
	private String resourceMd5;
	private int height;
	/**
	 * Starts at 0 and rises only through incrementPlayCount; fromJson never sets it.
	 */
	private int playCount;
	private String actionUrl;
	private String clickTrackingUrl;
	private String impressionTrackingUrl;
	/**
	 * fromJson compares this with 1 to decide whether to read the click tracking URL.
	 */
	private int ifClientTracking;
	private String requestId;
	
	public String getActionUrl() {
		return actionUrl;
	}
	
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	
	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}

	public void setClickTrackingUrl(String clickTrackingUrl) {
		this.clickTrackingUrl = clickTrackingUrl;
	}
	
	public String getImpressionTrackingUrl() {
		return impressionTrackingUrl;
	}

	public void setImpressionTrackingUrl(String impressionTrackingUrl) {
		this.impressionTrackingUrl = impressionTrackingUrl;
	}

	public int getIfClientTracking() {
		return ifClientTracking;
	}

	public void setIfClientTracking(int ifClientTracking) {
		this.ifClientTracking = ifClientTracking;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * 广告当前的播放次数
	 */
	public int getPlayCount() {
		return playCount;
	}
	
	protected void incrementPlayCount() {
		playCount++;
	}
	
	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}
	
	public long getCampaignId() {
		return this.campaignId;
	}
	
	public void setCdnUrl(String cdnUrl) {
		this.cdnUrl = cdnUrl;
	}
	
	public void setSplashType(int splashType) {
		this.splashType = splashType;
	}
	
	public String getCreativeId() {
		return creativeId;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setResourceMd5(String resourceMd5) {
		this.resourceMd5 = resourceMd5;
	}
	
	/**
	 * Returns the server's request ID. getRequestId is different: it returns the campaign_creative
	 * key.
	 */
	public String getServerRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Joins the two IDs with an underscore: campaign 42 and creative abc give 42_abc, and a
	 * missing creative gives 42_null.
	 */
	public String getUniqueKey()
	{
		return getCampaignId() + "_" + getCreativeId();
	}
		
	/**
	 * A JSONException from a wrongly typed value stops parsing at that key, so later fields stay
	 * unset. The partly filled object is still returned, never null.
	 */
	public static SplashAdInfo fromJson(JSONObject json) {
		SplashAdInfo info = new SplashAdInfo();
		try {

			if (json.has("campaignID")) {
				info.setCampaignId(json.getLong("campaignID"));
			}
			if (json.has("creativeID")) {
				info.setCreativeId(json.getString("creativeID"));
			}

			if (json.has("splashType")) {
				info.setSplashType(json.getInt("splashType"));
			}

			if (json.has("cdnURL")) {
				info.setCdnUrl(json.getString("cdnURL"));
			}
			if (json.has("resouceMD5")) {
				info.setResourceMd5(json.getString("resouceMD5"));
			}

			if (json.has("height")) {
				info.setHeight(json.getInt("height"));
			}
			// The impression URL is read whatever the flag says. The block below reads it a second
			// time when the flag is 1, with the same result.
			if (json.has("impressionTrackingUrl"))
			{
				info.setImpressionTrackingUrl(json.getString("impressionTrackingUrl"));
			}
			if (json.has("ifClientTracking"))
			{
				info.setIfClientTracking(json.getInt("ifClientTracking"));
			}
			// ifClientTracking has to be read above before this check. If the key is absent, the
			// flag stays 0 and clickTrackingUrl stays null.
			if (info.ifClientTracking == 1)
			{
				if (json.has("clickTrackingUrl"))
				{
					info.setClickTrackingUrl(json.getString("clickTrackingUrl"));
				}
				if (json.has("impressionTrackingUrl"))
				{
					info.setImpressionTrackingUrl(json.getString("impressionTrackingUrl"));
				}
			}
			if (json.has("actionURL"))
			{
				info.setActionUrl(json.getString("actionURL"));
			}
			if (json.has("requestID"))
			{
				info.setRequestId(json.getString("requestID"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * Gives the same path for every ad: the splash cache directory plus /splash_img.
	 */
	public String getImagePath() {
		StringBuilder sb = new StringBuilder();
		sb.append(FileCache.getSplashDir().getAbsolutePath());
		sb.append("/splash_img");
		return sb.toString();
	}
	
	@Override
	public String toString() {
		// Uses the same rule as SplashAdEvent.toString: only a non-zero campaign ID with a
		// non-empty creative ID gets the key/value text.
		if(campaignId != 0 && !TextUtils.isEmpty(creativeId)){
			HashMap<String, Object> jo = new HashMap<String, Object>();
			jo.put("campaignID", campaignId);
			jo.put("creativeID", creativeId);
			jo.put("playCount", playCount);
			jo.put("requestID", requestId);			
			jo.put("ifClientTracking", ifClientTracking);
			jo.put("clickTrackingUrl", clickTrackingUrl);
			jo.put("impressionTrackingUrl", impressionTrackingUrl);
			
			return jo.toString();
		}else{
			return super.toString();
		}
	}
	
	/**
	 * Holds fewer entries than toString: only the two IDs and the play count.
	 */
	public Map toMap() {
		HashMap map = new HashMap();
		map.put("campaignID", campaignId);
		map.put("creativeID", creativeId);
		map.put("playCount", playCount);
		return map;
	}

	@Override
	public String getUrl() {
		return cdnUrl;
	}

	@Override
	public String getHash() {
		return resourceMd5;
	}

	@Override
	public File getFile() {
		return new File(getImagePath());
	}

	/**
	 * Returns the campaign_creative key, the same as getUniqueKey. The server request ID is
	 * returned by getExtra instead.
	 */
	@Override
	public String getRequestId() {
		return getCampaignId() + "_" + getCreativeId();
	}

	@Override
	public String getExtra() {
		return requestId;
	}

}
