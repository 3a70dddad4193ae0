/*
 * Models one ad held by the SDK: campaign and creative ids, media URLs and cache names, the click
 * action, play counts and an optional parsed VAST document. Items come from an RTB bid
 * (fromRtbResponse), a campaign JSON object (fromJson) or a stored row (fromMap), and toMap turns
 * an item back into the row written by the ADDownloadedTable operations at the end. adType steers
 * the file layout: for 2, the video and end card are named after requestId, otherwise after the
 * MD5 fields. The DownloadInfo objects, isDownloaded and whenReady all resolve paths through the
 * same getters, so they agree on where files live.
 */
package com.dratevia.SDK;

import org.jdom2.JDOMException;

import android.text.TextUtils;

import com.dratevia.SDK.c.response.Bid;
import com.dratevia.SDK.c.vast.Creative;
import com.dratevia.SDK.c.vast.CompanionAd;
import com.dratevia.SDK.c.vast.Linear;
import com.dratevia.SDK.c.vast.MediaFile;
import com.dratevia.SDK.c.vast.Tracking;
import com.dratevia.SDK.c.vast.VastResponse;
import com.dratevia.SDK.download.DownloadInfo;
import com.dratevia.SDK.orm.DbOperator;
import com.dratevia.SDK.orm.IDataItem;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem implements IDataItem, Serializable {
	private static final long serialVersionUID = 4653717019870473406L;

	private int videoHeight;
	private int videoWidth;
	private long campaignId;
	private String creativeId;
	private String videoUrl;
	private String endCardMd5;
	private String videoMd5;
	private String endCardUrl;
	private int playCount;
	/**
	 * Stays -1 until a bid or row sets it; fromRtbResponse uses 3 for an installed deep link,
	 * otherwise the value AppLauncher returns for the ad URL.
	 */
	private int actionType = -1;
	private long score;
	private long createTime;
	private long expireTime;
	private int iecOrientionType;
	private String actionUrl;
	/**
	 * For RTB items this becomes part of the video and end-card file names, and every DownloadInfo
	 * returns it as its extra.
	 */
	private String requestId;
	private String marketName;
	private String impressionId;
	private String clickId;
	private TrackingInfo trackingInfo;
	/**
	 * Raw JSON text of the campaign's tracking object; fromMap parses it again into trackingInfo.
	 */
	private String tpat;
	/**
	 * 2 marks an item built from a VAST bid and switches file lookups to the rtb naming; 1 lets
	 * isDownloaded skip the video check.
	 */
	private int adType;
	private VastResponse vastDocument;
	/**
	 * Copied from the last Linear creative seen by fromRtbResponse, in whatever unit Linear
	 * reports it.
	 */
	private long skipOffset;
	/**
	 * Id of the current play; not stored by toMap.
	 */
	private String playId;

	public VastResponse getVastDocument() {
		return vastDocument;
	}

	public void setVastDocument(VastResponse vastDocument) {
		this.vastDocument = vastDocument;
	}
	
	/**
	 * Walks every creative's companions and assigns each companion's click-tracking list in turn,
	 * so the result is the list of the last companion reached. Returns null when there is no
	 * inline ad or no companion at all.
	 */
	public ArrayList<String> getVastClickUrls(){
		ArrayList<String> clickUrls = null;
		if(vastDocument != null && vastDocument.getAd() != null &&vastDocument.getAd().getInLine() != null){
			List<Creative> creatives = vastDocument.getAd().getInLine().getCreatives();
			if(creatives!= null && creatives.size() > 0){
				for(Creative creative : creatives){
					List<CompanionAd> companionAds=creative.getCompanions();
					if(companionAds!= null && companionAds.size() > 0){
						for(CompanionAd companionAd : companionAds){
							clickUrls = (ArrayList<String>) companionAd.getCompanionClickTracking();
						}
					}
				}
			}
		}
		return clickUrls;
	}
	
	/**
	 * Collects URLs whose tracking event is exactly "skip". A new list is started for each
	 * companion that has tracking events, so only the last such companion's skip URLs come back;
	 * the list is empty when that companion has no skip event, and null when no companion has
	 * events.
	 */
	public ArrayList<String> getSkipUrls(){
		ArrayList<String> skipUrls = null;
		if(vastDocument != null && vastDocument.getAd() != null &&vastDocument.getAd().getInLine() != null){
			List<Creative> creatives = vastDocument.getAd().getInLine().getCreatives();
			if(creatives!= null && creatives.size() > 0){
				for(Creative creative : creatives){
					List<CompanionAd> companionAds=creative.getCompanions();
					if(companionAds!= null && companionAds.size() > 0){
						for(CompanionAd companionAd : companionAds){
							List<Tracking> trackings = companionAd.getTrackingEvents();
							if(trackings!= null && trackings.size() > 0){
								skipUrls = new ArrayList<String>(0);
								for(Tracking tracking : trackings){
									String event = tracking.getEvent();
									if("skip".equals(event)){
										skipUrls.add(tracking.getUrl());
									}
								}
							}
						}
					}
				}
			}
		}
		return skipUrls;
	}
	
	/**
	 * Copies the inline ad's impression URLs into a new list. It returns null rather than an empty
	 * list when there are no impressions, so callers must check for null.
	 */
	public ArrayList<String> getTrackingUrls(){
		ArrayList<String> trackingUrls = null;
		if(this.getVastDocument() != null && this.getVastDocument().getAd() != null &&this.getVastDocument().getAd().getInLine() != null){
			List<String> vastTrackingUrls = this.getVastDocument().getAd().getInLine().getImpressions();
			if(vastTrackingUrls!= null && vastTrackingUrls.size() > 0){
				trackingUrls = new ArrayList<String>(0);
				for(String url : vastTrackingUrls){
					trackingUrls.add(url);
				}
			}
			
		}
		return trackingUrls;
	}

	/**
	 * Scans the linear tracking events of every creative, ignoring companions, and asks
	 * findEventUrl whether each one matches. The list is created on the first match, so a null
	 * result means nothing matched.
	 */
	public ArrayList<String> getTrackingUrlsByEvent(AdEventType eventType){
		ArrayList<String> trackingUrls = null;
		if(this.getVastDocument() != null && this.getVastDocument().getAd() != null &&this.getVastDocument().getAd().getInLine() != null){
			List<Creative> creatives = this.getVastDocument().getAd().getInLine().getCreatives();
			if(creatives!= null && creatives.size() > 0){
				for(Creative creative : creatives){
					if(creative.getLinear() != null){
						List<Tracking> trackings = creative.getLinear().getTrackingEvents();
						if(trackings!= null && trackings.size() > 0){
							for(Tracking tracking : trackings){
								String trackingUrl = findEventUrl(eventType, tracking);
								if(trackingUrl != null){
									if(trackingUrls==null)
										trackingUrls = new ArrayList<String>(0);
									trackingUrls.add(trackingUrl);
								}
							}
						}
					}	
				}
			}
		}
		return trackingUrls;
	}
	
	/**
	 * Only AD_EVENT_TYPE_Skip is mapped, to trackings whose event is "skip". Every other event
	 * type yields null, so getTrackingUrlsByEvent returns null for it.
	 */
	private String findEventUrl(AdEventType eventType, Tracking tracking)
	{
		String url = null;

		switch(eventType){
		case AD_EVENT_TYPE_Skip :
			String event = tracking.getEvent();
			if("skip".equals(event)){
				url = tracking.getUrl();
			}
			break;
		default:
			break;
		}
		
		return url;
	}

	public long getSkipOffset() {
		return skipOffset;
	}

	public void setSkipOffset(long skipOffset) {
		this.skipOffset = skipOffset;
	}

	/**
	 * Filled only by parseTrackingInfo from the tpat text; it has setters but no getters.
	 */
	public static class TrackingInfo implements Serializable {
		private static final long serialVersionUID = 967582233603297554L;
		private ArrayList<PlayPercentage> playPercentages;
		private ArrayList<String> postrollClickUrls;

		public void setPlayPercentages(ArrayList<PlayPercentage> playPercentages) {
			this.playPercentages = playPercentages;
		}

		public void setPostrollClickUrls(ArrayList<String> postrollClickUrls) {
			this.postrollClickUrls = postrollClickUrls;
		}
	}

	public static class PlayPercentage implements Serializable {
		private static final long serialVersionUID = 2146608191319733713L;
		/**
		 * Read from the JSON "checkpoint" number; an entry without one keeps 0.
		 */
		private float checkpoint;
		private ArrayList<String> urls;

		public float getCheckpoint() {
			return checkpoint;
		}

		public void setCheckpoint(float checkpoint) {
			this.checkpoint = checkpoint;
		}

		public ArrayList<String> getUrls() {
			return urls;
		}

		public void setUrls(ArrayList<String> urls) {
			this.urls = urls;
		}
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getAdType() {
		return adType;
	}

	public void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
	}

	public void setClickId(String clickId) {
		this.clickId = clickId;
	}

	public void setTrackingInfo(TrackingInfo trackingInfo) {
		this.trackingInfo = trackingInfo;
	}

	public void setTpat(String tpat) {
		this.tpat = tpat;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getPlayId() {
		return playId;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	/**
	 * The anonymous DownloadInfo reads the outer fields when each getter is called, so changes
	 * made to the item after this call are seen. Its request id joins campaign and creative ids,
	 * e.g. 42 and "c7" give "42_c7", the same key getCacheKey builds.
	 */
	public DownloadInfo getVideoDownloadInfo() {
		return new DownloadInfo() {

			@Override
			public String getUrl() {
				return videoUrl;
			}

			@Override
			public String getHash() {
				return videoMd5;
			}

			@Override
			public File getFile() {
				return getVideoFile();
			}

			@Override
			public String getRequestId() {
				return getCampaignId() + "_" + getCreativeId();
			}

			@Override
			public String getExtra() {
				return requestId;
			}
		};
	}

	public DownloadInfo getEndCardDownloadInfo() {
		return new DownloadInfo() {
			@Override
			public String getUrl() {
				return endCardUrl;
			}

			@Override
			public String getHash() {
				return endCardMd5;
			}

			@Override
			public File getFile() {
				// A type-2 end card is downloaded straight to its index.html; other end cards
				// arrive as a zip that whenReady later unpacks.
				if(getAdType() == 2)
					return getEndCardFile();
				else
					return getZipFile();
			}

			@Override
			public String getRequestId() {
				return getCampaignId() + "_" + getCreativeId();
			}

			@Override
			public String getExtra() {
				return requestId;
			}
		};
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setEndCardMd5(String endCardMd5) {
		this.endCardMd5 = endCardMd5;
	}

	public String getEndCardMd5() {
		return endCardMd5;
	}

	public void setVideoMd5(String videoMd5) {
		this.videoMd5 = videoMd5;
	}

	public String getVideoMd5() {
		return videoMd5;
	}

	public int getIecOrientionType() {
		return iecOrientionType;
	}

	public void setIecOrientionType(int iecOrientionType) {
		this.iecOrientionType = iecOrientionType;
	}

	public void setEndCardUrl(String endCardUrl) {
		this.endCardUrl = endCardUrl;
	}

	public String getEndCardUrl() {
		return endCardUrl;
	}

	/**
	 * Same "campaignId_creativeId" form as the download request ids, e.g. "42_c7".
	 */
	public String getCacheKey() {
		return getCampaignId() + "_" + getCreativeId();
	}

	/**
	 * Parse and IO errors are only logged, and null is returned, as it is for a missing adm.
	 */
	private static org.jdom2.Document parseVast(String adm) {
		org.jdom2.Document adDocument = null;
		if (adm == null)
			return null;
		org.jdom2.input.SAXBuilder p = new org.jdom2.input.SAXBuilder();
		try {
			adDocument = p.build(new StringReader(adm));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return adDocument;
	}
	
	/**
	 * A deep link wins only when its app is installed, giving actionType 3. Otherwise the ad URL
	 * is used and its type comes from AppLauncher. If the adm is not parseable VAST, or holds no
	 * Ad, the item keeps only its action fields, and adType stays 0.
	 */
	public static AdItem fromRtbResponse(JSONObject seatBid , JSONObject context){
		if (seatBid == null)
			return null;
		AdItem item = new AdItem();
		// Stamped with the parse time in milliseconds.
		item.setCreateTime(System.currentTimeMillis());
		Bid bid = new Bid();
		bid.fromJson(seatBid);
		if(!TextUtils.isEmpty(bid.getDeepLink()) && AppLauncher.isAppInstalled(bid.getDeepLink())){
			item.setActionUrl(bid.getDeepLink());
			item.setActionType(3);
		}else if(!TextUtils.isEmpty(bid.getAdUrl())){
			item.setActionUrl(bid.getAdUrl());
			item.setActionType(AppLauncher.getUrlType(item.getActionUrl()));
		}

		// Everything below needs a parseable adm; when it fails, only createTime and the action
		// fields set above remain.
		org.jdom2.Document adDocument = parseVast(bid.getAdm());
		if(adDocument != null){
			org.jdom2.Element vastElement = adDocument.getRootElement();
			VastResponse vastResponse = new VastResponse(vastElement, bid.getAdm());
			try {
				// Video size comes from the request context, not the VAST. A JSON error is logged
				// and leaves width and height at 0, or only width set if height fails.
				if(context != null && context.has("video")) {
					JSONObject videoObject = context.getJSONObject("video");
					if (videoObject.has("w")) {
						item.setVideoWidth(videoObject.getInt("w"));
					}
					if (videoObject.has("h")) {
						item.setVideoHeight(videoObject.getInt("h"));
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			if(vastResponse.getAd() != null){
				item.setCreativeId(vastResponse.getAd().getId());//get creativeId form vastDocument
				List<Creative> creatives = vastResponse.getAd().getInLine().getCreatives();
				if(creatives != null){
					// Each creative overwrites the skip offset, video URL and end-card URL, so the
					// last creative holding a Linear or a companion wins. Within one creative the
					// first media file and the first companion's HTML resource are used.
					for(Creative creative : creatives){
						Linear linear = creative.getLinear();
						if(linear != null){
							item.setSkipOffset(linear.getSkipOffset());
							List<MediaFile> mediafiles = linear.getMediaFiles();
							if(mediafiles != null && mediafiles.size() > 0){
								item.setVideoUrl(mediafiles.get(0).getUrl());
							}
						}
						List<CompanionAd> companionAds = creative.getCompanions();
						if (companionAds != null && companionAds.size() > 0){
							item.setEndCardUrl(companionAds.get(0).getHtmlResource());
						}
					}
				}
				try {
					// responsedRid becomes requestId only if both file names built from it resolve
					// inside their directories. For example "r1" gives rtbVideor1.mp4 and the
					// folder rtbEndCardr1 and is accepted, while a value with "/../" segments that
					// leaves a directory is dropped and requestId stays unset.
					if(seatBid.has("responsedRid")) {
						String responsedRid = seatBid.getString("responsedRid");
						File videoDir = FileCache.getVideoDir();
						File endCardDir = FileCache.getEndCardDir();
						if (isInsideDir(videoDir, new File(videoDir, "rtbVideo" + responsedRid + ".mp4"))
								&& isInsideDir(endCardDir, new File(endCardDir, "rtbEndCard" + responsedRid))) {
							item.setRequestId(responsedRid);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The endCardMd5 field holds the end-card folder name here, e.g. "rtbEndCardr1",
				// not a hash; getIndexHtmlFile and getZipFile build their paths from it.
				item.setEndCardMd5("rtbEndCard" + item.getRequestId());//set endCard file's name
				// Setting 2 makes getVideoFile and getEndCardFile use the requestId-based names
				// from now on.
				item.setAdType(2);
				item.setVastDocument(vastResponse);
			}
		}
		return item;
	}

	/**
	 * Each key is optional. A value of the wrong type throws JSONException, which skips the
	 * remaining keys but keeps those already set. tpat is kept as JSON text, and trackingInfo is
	 * not built here.
	 */
	public static AdItem fromJson(JSONObject object) {
		if (object == null)
			return null;
		AdItem item = new AdItem();
		try {
			if (object.has("campaignID"))
				item.setCampaignId(object.getLong("campaignID"));
			if (object.has("score"))
				item.setScore(object.getLong("score"));
			if (object.has("impressionID"))
				item.setImpressionId(object.getString("impressionID"));
			if (object.has("clickID"))
				item.setClickId(object.getString("clickID"));
			if (object.has("actionURL"))
				item.setActionUrl(object.getString("actionURL"));
			if (object.has("expireTime"))
				item.setExpireTime(object.getLong("expireTime"));
			if (object.has("tpat"))
				item.setTpat(object.getJSONObject("tpat").toString());
			if (object.has("adType"))
				item.setAdType(object.getInt("adType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	/**
	 * The new count is not written anywhere until the item is saved again through toMap.
	 */
	protected void incrementPlayCount() {
		this.playCount++;
	}

	/**
	 * Type 2 maps to rtbVideo<requestId>.mp4; any other type maps to <videoMd5>.mp4 in the video
	 * directory, e.g. "ab12" gives ab12.mp4.
	 */
	protected File getVideoFile() {
		if(this.adType == 2)
			return getRtbVideoFile();
		else
			return new File(FileCache.getVideoDir().getAbsolutePath() + File.separator + getVideoMd5() + ".mp4");
	}

	/**
	 * Other types use <endCardDir>/<endCardMd5>/index.html, the same folder into which whenReady
	 * unzips the downloaded archive.
	 */
	protected File getEndCardFile() {
		if(this.adType == 2)
			return getIndexHtmlFile();
		else
			return new File(FileCache.getEndCardDir().getAbsolutePath()
					+ File.separator + getEndCardMd5() + File.separator + "index.html");
	}

	protected File getRtbVideoFile() {
		return new File(FileCache.getVideoDir().getAbsolutePath() + File.separator + "rtbVideo" + getRequestId() + ".mp4");
	}

	/**
	 * Builds the folder <endCardDir>/<endCardMd5>/ and returns null when that path resolves
	 * outside the end-card directory. As a side effect it creates the folder and its parents, so
	 * even an existence check through getEndCardFile creates directories. Any exception is logged
	 * and yields null.
	 */
	private File getIndexHtmlFile(){
		File file = null;
		File tmpFile;
		try {
			String fileName = FileCache.getEndCardDir().getAbsolutePath() + File.separator + getEndCardMd5() + File.separator;
			tmpFile = new File(fileName);
			if (!isInsideDir(FileCache.getEndCardDir(), tmpFile)) {
				return null;
			}
			if (!tmpFile.getParentFile().exists()){
				tmpFile.getParentFile().mkdirs();
			}
			if(!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			file = new File(tmpFile + File.separator + "index.html");
		}catch(Exception e){
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Canonical paths resolve ".." segments and links before the comparison. The trailing
	 * separator keeps /c/video2/x from counting as inside /c/video, and the base directory itself
	 * is not inside. An IO error counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The archive sits beside its folder: <endCardDir>/<endCardMd5>.zip.
	 */
	protected File getZipFile() {
		return new File(FileCache.getEndCardDir().getAbsolutePath()
				+ File.separator + getEndCardMd5() + ".zip");
	}

	/**
	 * Type 1 needs only the end card; every other type also needs the video file. For example, an
	 * adType 0 item with its end card present but the video missing returns false.
	 */
	protected boolean isDownloaded() {
		if (adType == 1 || getVideoFile().exists()) {
			if (getEndCardFile().exists()) {
				return true;
			}
		}
		return false;
	}

	protected boolean hasEndCardFile() {
		return getEndCardFile().exists();
	}

	/**
	 * Keys must match the ones fromMap reads. TrackingInfo is not stored; fromMap rebuilds it from
	 * tpat. An item without VAST stores a null vast.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap toMap() {
		HashMap map = new HashMap();
		map.put("videoHeight", videoHeight);
		map.put("campaignID", campaignId);
		map.put("videoWidth", videoWidth);
		map.put("creativeID", creativeId);
		map.put("videoURL", videoUrl);
		map.put("endCardMD5", endCardMd5);
		map.put("videoMD5", videoMd5);
		map.put("endCardURL", endCardUrl);
		map.put("playCount", playCount);
		map.put("actionType", actionType);
		map.put("score", score);
		map.put("createTime", createTime);
		map.put("iecOrientionType", iecOrientionType);
		map.put("expireTime", expireTime);
		map.put("requestID", requestId);
		map.put("actionURL", actionUrl);
		map.put("marketName", marketName);
		map.put("tpat", tpat);
		map.put("impressionID", impressionId);
		map.put("clickID", clickId);
		map.put("adType", adType);
		// The VAST is stored as its original XML text and rebuilt by fromMap through parseVast.
		map.put("vast", vastDocument == null ? null : vastDocument.getXml());
		// The lowercase key "skipoffset" must match the one fromMap reads.
		map.put("skipoffset", skipOffset);
		return map;
	}

    /**
     * Expects int and long columns as Long, narrowed to int where the field is an int, campaignID
     * as a decimal string, and the other fields as strings. A missing key leaves the field at its
     * default, e.g. actionType -1. Outside the skipoffset block a wrong type throws
     * ClassCastException to the caller.
     */
    public static AdItem fromMap(HashMap map) {
        AdItem item = new AdItem();
        if(map.containsKey("videoHeight")) item.setVideoHeight(((Long) map.get("videoHeight")).intValue());
        if(map.containsKey("campaignID")) item.setCampaignId(Long.parseLong((String)map.get("campaignID")));
        if(map.containsKey("createTime")) item.setCreateTime((Long) map.get("createTime"));
        if(map.containsKey("videoWidth")) item.setVideoWidth(((Long) map.get("videoWidth")).intValue());
        if(map.containsKey("creativeID")) item.setCreativeId((String) map.get("creativeID"));
        if(map.containsKey("videoURL")) item.setVideoUrl((String) map.get("videoURL"));
        if(map.containsKey("playCount")) item.setPlayCount(((Long)map.get("playCount")).intValue());
        if(map.containsKey("endCardMD5")){
            item.setEndCardMd5((String)map.get("endCardMD5"));
        }
        if (map.containsKey("videoMD5")) {
            item.setVideoMd5((String) map.get("videoMD5"));
        }
        if (map.containsKey("endCardURL")) {
            item.setEndCardUrl((String) map.get("endCardURL"));}
        if (map.containsKey("actionType")) {
            item.setActionType(((Long) map.get("actionType")).intValue());
        }
        if (map.containsKey("score")) {
            item.setScore((Long) map.get("score"));
        }
        if (map.containsKey("iecOrientionType")) {
            item.setIecOrientionType(((Long) map.get("iecOrientionType")).intValue());
        }
        if (map.containsKey("expireTime")) {
            item.setExpireTime((Long) map.get("expireTime"));
        }
        if (map.containsKey("requestID")) {
            item.setRequestId((String) map.get("requestID"));
        }
        if (map.containsKey("actionURL")) {
            item.setActionUrl((String) map.get("actionURL"));
        }
        if (map.containsKey("marketName")) {
            item.setMarketName((String) map.get("marketName"));
        }
		if (map.containsKey("impressionID")) {
            item.setImpressionId((String) map.get("impressionID"));
        }	
		if (map.containsKey("clickID")) {
            item.setClickId((String) map.get("clickID"));
        }
		if (map.containsKey("tpat")) {
            item.setTpat((String) map.get("tpat"));
        }
		// The tpat text is also parsed into TrackingInfo; invalid JSON is logged, leaving
		// trackingInfo null while the text stays set.
		if (map.containsKey("tpat")) {
			try {
                item.setTrackingInfo(parseTrackingInfo(new JSONObject((String) map.get("tpat"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		if (map.containsKey("adType")) {
            item.setAdType(Integer.parseInt(((Long) map.get("adType")).toString()));
        }
		// An unparseable or missing VAST leaves vastDocument null, so the VAST URL getters return
		// null for this item.
		if (map.containsKey("vast")) {
			String adm = (String)map.get("vast");
			org.jdom2.Document adDocument = parseVast(adm);
			if(adDocument != null){
				org.jdom2.Element vastElement = adDocument.getRootElement();
	            item.setVastDocument(new VastResponse(vastElement, adm));
			}
		}
		try {
			if (map.containsKey("skipoffset")){
				// The cast sits inside the try, so a wrong type is logged and the offset stays 0.
				item.setSkipOffset((long)map.get("skipoffset"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * An error inside postroll_click drops the whole postroll list. An error inside
	 * play_percentage keeps the entries parsed before it. An entry without urls keeps null urls.
	 */
	private static TrackingInfo parseTrackingInfo(JSONObject tpatJson) {
		TrackingInfo trackingInfo = new TrackingInfo();
		if (tpatJson.has("postroll_click")) {
            try {
                JSONArray postrollClickArray = tpatJson.getJSONArray("postroll_click");
                ArrayList<String> trackingUrls = new ArrayList<String>();
                int len = postrollClickArray.length();
                for (int i=0;i<len;i++){
                    trackingUrls.add(postrollClickArray.getString(i));
                }
                trackingInfo.setPostrollClickUrls(trackingUrls);
            } catch (Exception e){
                e.printStackTrace();
            }
		}
		if (tpatJson.has("play_percentage")) {
            ArrayList<PlayPercentage> displayPercentage = new ArrayList<PlayPercentage>();
            try {
                JSONArray pp = tpatJson.getJSONArray("play_percentage");
                int len = pp.length();
                for (int j=0;j<len;j++) {
                    PlayPercentage playPercentage = new PlayPercentage();
                    JSONObject entry = pp.getJSONObject(j);
                    if (entry.has("checkpoint"))
                        playPercentage.setCheckpoint((float) entry.getDouble("checkpoint"));
                    if (entry.has("urls")) {
                        JSONArray urls = entry.getJSONArray("urls");
                        ArrayList<String> trackingUrls = new ArrayList<String>();
                        int urlslen = urls.length();
                        for (int i=0;i<urlslen;i++){
                            trackingUrls.add(urls.getString(i));
                        }
                        playPercentage.setUrls(trackingUrls);
                    }
                    displayPercentage.add(playPercentage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackingInfo.setPlayPercentages(displayPercentage);
        }
		return trackingInfo;
	}
	
	@Override
	public String toString() {
		// Lists ids, URLs, hashes and counters only; tracking data and the VAST document are left
		// out.
		StringBuilder builder = new StringBuilder();
		builder.append("ADItem{");
		builder.append("videoHeight=");
		builder.append(videoHeight);
		builder.append(", campaignID=");
		builder.append(campaignId);
		builder.append(", videoWidth=");
		builder.append(videoWidth);
		builder.append(", creativeID=");
		builder.append(creativeId);
		builder.append(", creativeID=");
		builder.append(creativeId);
		builder.append(", clickID=");
		builder.append(clickId);
		builder.append(", videoURL=");
		builder.append('\'');
		builder.append(videoUrl);
		builder.append('\'');
		builder.append(", endCardMD5=");
		builder.append('\'');
		builder.append(endCardMd5);
		builder.append('\'');
		builder.append(", videoMD5=");
		builder.append('\'');
		builder.append(videoMd5);
		builder.append('\'');
		builder.append(", endCardURL=");
		builder.append('\'');
		builder.append(endCardUrl);
		builder.append('\'');
		builder.append(", playCount=");
		builder.append(playCount);
		builder.append(", actionType=");
		builder.append(actionType);
		builder.append(", score=");
		builder.append(score);
		builder.append(", iecOrientionType=");
		builder.append(iecOrientionType);
		builder.append(", actionURL=");
		builder.append('\'');
		builder.append(actionUrl);
		builder.append('\'');
		builder.append(", marketName=");
		builder.append('\'');
		builder.append(marketName);
		builder.append('\'');
		builder.append('}');

		return builder.toString();
	}

	/**
	 * Runs the callback at once when the files are present. A type-2 item runs it if its
	 * index.html exists. For other types, a downloaded zip with no unpacked index.html is unzipped
	 * into the end card's folder and the callback is handed to FileUnzipper. In every other case
	 * the callback is not run.
	 */
	public void whenReady(final Runnable runnable){
		if (isDownloaded()) {
			runnable.run();
		}else {
			if(adType == 2){
				if (getEndCardFile().exists()) {
					runnable.run();
				}
			}else {
				if (getZipFile().exists() && !getEndCardFile().exists()) {
					FileUnzipper.unzip(getZipFile(), getEndCardFile().getParentFile(), runnable);
				}
			}
        }
	}

	@Override
	public void insert(DbOperator operator, DbCallback callback) {
		// The row comes from toMap, and every database method here targets the same
		// ADDownloadedTable.
		operator.insert("ADDownloadedTable", toMap(), callback);
	}

	@Override
	public void multiInsert(DbOperator operator, IDataItem[] items, DbCallback callback) {
	}

	@Override
	public void delete(DbOperator operator,String whereClause, String[] whereArgs, DbCallback callback) {
		operator.delete("ADDownloadedTable", whereClause, whereArgs, callback);
	}

	@Override
	public void deleteBeyondMaxCount(DbOperator operator,String whereClause, String[] whereArgs,String[] whereArgX, String deleteIds, String orderBy, DbCallback callback) {
		operator.deleteBeyondMaxCount("ADDownloadedTable", whereClause, whereArgs, whereArgX, deleteIds, orderBy, callback);
	}

	@Override
	public void update(DbOperator operator,Map values, String whereClause, String[] whereArgs, DbCallback callback) {
		operator.update("ADDownloadedTable", values, whereClause, whereArgs, callback);
	}

	@Override
	public void find(DbOperator operator,String[] columns,String selection,
					 String[] selectionArgs,
					 String orderBy,
					 DbCallback callback,
					 boolean distinct) {
		operator.find("ADDownloadedTable", columns,selection, selectionArgs, orderBy, callback, distinct);
	}

	@Override
	public void getCount(DbOperator operator,DbCallback callback) {
		operator.getCount("ADDownloadedTable", callback);
	}
}
