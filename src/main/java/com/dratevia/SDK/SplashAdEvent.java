/*
 * Holds one recorded splash ad event and stores it in SplashADEventTable through the IDataItem
 * operations on DbOperator. toMap supplies the row that insert writes. fromMap rebuilds an event
 * from a row read back, expecting most values as strings and eventType as a Long. toString
 * produces key=value text that SplashAdReportRequest parses into JSON for upload.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import com.dratevia.SDK.orm.DbOperator;
import com.dratevia.SDK.orm.IDataItem;

import java.util.HashMap;
import java.util.Map;

public class SplashAdEvent implements IDataItem {
	private long campaignId;
	private String creativeId;
	private String eventId;
	private long eventTime;
	private int eventType;
	private boolean actionResult;
	private String playId;
	
	public SplashAdEvent() {
		
	}
	
	/**
	 * The creationTime argument is stored as eventTime.
	 */
	public SplashAdEvent(long campaignId, String creativeId, String eventId, long creationTime, int eventType,
			boolean actionResult, String playId) {
		this.campaignId = campaignId;
		this.creativeId = creativeId;
		this.eventId = eventId;
		this.eventTime = creationTime;
		this.eventType = eventType;
		this.actionResult = actionResult;
		this.playId = playId;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getEventId() {
		return eventId;
	}

	public long getEventTime() {
		return eventTime;
	}

	public int getEventType() {
		return eventType;
	}

	public boolean getActionResult() {
		return actionResult;
	}

	public String getPlayId() {
		return playId;
	}
	
	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setActionResult(boolean actionResult) {
		this.actionResult = actionResult;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	/**
	 * Only an event with a non-zero campaign ID and a non-empty creative ID gets the key/value
	 * text; any other event falls back to Object.toString. The play key here is playid, while
	 * toMap uses playID.
	 */
	public String toString(){
		if(campaignId != 0 && !TextUtils.isEmpty(creativeId)){
			HashMap<String, Object> jo = new HashMap<String, Object>();
			jo.put("campaignID", campaignId);
			jo.put("creativeID", creativeId);
			jo.put("eventID", eventId);
			jo.put("eventTime", eventTime);
			jo.put("eventType", eventType);
			jo.put("actionResult", actionResult);
			jo.put("playid", playId);
			// HashMap.toString gives braces around key=value pairs in no fixed order, for example
			// {eventType=3, campaignID=12, ...}.
			return jo.toString();
		}else{
			return super.toString();
		}
	}
	
	/**
	 * Builds the column map that insert writes. Its keys are the ones fromMap reads back.
	 */
	Map toMap() {
		Map map = new HashMap();
		map.put("campaignID", campaignId);
		map.put("creativeID", creativeId);
		map.put("eventID", eventId);
		map.put("playID", playId);
		map.put("eventTime", eventTime);
		map.put("eventType", eventType);
		map.put("actionResult", actionResult);
		return map;
	}
	/**
	 * Every key is optional, and a missing key leaves the field at 0, null or false. campaignID,
	 * eventTime and actionResult must be strings and eventType a Long, or the casts throw
	 * ClassCastException. A non-numeric string throws NumberFormatException. The method never
	 * returns null.
	 */
	public static SplashAdEvent fromMap(HashMap<String, Object> hm){
		SplashAdEvent spe = new SplashAdEvent();
		
		if (hm.containsKey("campaignID")) {
			spe.setCampaignId(Long.parseLong((String) hm.get("campaignID")));
		}
		
		if (hm.containsKey("creativeID")) {
			spe.setCreativeId((String) hm.get("creativeID"));
		}
		
		if (hm.containsKey("eventID")) {
			spe.setEventId((String) hm.get("eventID"));
		}
		
		if (hm.containsKey("playID")) {
			spe.setPlayId((String) hm.get("playID"));
		}
		
		if (hm.containsKey("eventTime")) {
			spe.setEventTime(Long.parseLong((String) hm.get("eventTime")));
		}

		if (hm.containsKey("eventType")) {
			// Unboxes the Long and narrows it to int, so 3L becomes 3. A value outside the int
			// range wraps.
			spe.setEventType((int)(long)(Long)hm.get("eventType"));
		}	
		
		if (hm.containsKey("actionResult")) {
			spe.setActionResult(Boolean.parseBoolean((String)hm.get("actionResult")));
		}
		return spe;
	}
	
	@Override
	public void insert(DbOperator dbOperator, DbCallback callback) {
		dbOperator.insert("SplashADEventTable", (HashMap)this.toMap(), callback);
	}
	
	@Override
	public void multiInsert(DbOperator dbOperator, IDataItem[] dataItems,
			DbCallback callback) {
		
	}
	
	/**
	 * This and the remaining operations forward to DbOperator with the fixed table name
	 * SplashADEventTable.
	 */
	@Override
	public void delete(DbOperator dbOperator, String whereClause,
			String[] whereArgs, DbCallback callback) {
		dbOperator.delete("SplashADEventTable", whereClause, whereArgs, callback);
	}
	
	@Override
	public void deleteBeyondMaxCount(DbOperator dbOperator, String whereClause,
			String[] whereArgs, String[] whereColumn, String order,
			String column, DbCallback callback) {
		dbOperator.deleteBeyondMaxCount("SplashADEventTable", whereClause, whereArgs, whereColumn, order, column, callback);
		
	}

	@Override
	public void update(DbOperator dbOperator, Map map, String whereClause,
			String[] whereArgs, DbCallback callback) {
		dbOperator.update("SplashADEventTable", map, whereClause, whereArgs, callback);
	}
	
	@Override
	public void find(DbOperator dbOperator, String[] columns, String whereClause,
			String[] whereArgs, String order, DbCallback callback,
			boolean search) {
		dbOperator.find("SplashADEventTable", columns, whereClause, whereArgs, order, callback, search);
	}
	
	@Override
	public void getCount(DbOperator dbOperator, DbCallback callback) {
		dbOperator.getCount("SplashADEventTable", callback);
	}
}
