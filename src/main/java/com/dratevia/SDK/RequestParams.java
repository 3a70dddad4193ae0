package com.dratevia.SDK;

import android.location.Location;

import org.json.JSONObject;

/**
 * Mutable holder for the fields of one ad request. Setters up to setCountry lock this instance;
 * the getters and the setters from setTest onward do not take the lock.
 */
public class RequestParams  {
	private String requestId;
	private String adUnitId;
	/**
	 * Stored by reference, so later changes the caller makes to this JSONObject show up in the
	 * request.
	 */
	private JSONObject extras;
	private String userAgent;

	private String deviceId;
	private String appName;
	private String bundleId;
	private JSONObject device;
	private int orientation;
	/**
	 * Number lets either an integer or a decimal price be held. It stays null until setPrice is
	 * called.
	 */
	private Number price;
	private String ip;
	private String macAddress;
	private String carrier;
	private String language;
	private String country;
	private boolean test = false;
	/**
	 * -1 means "never set". This keeps it apart from the 0 that
	 * DeviceUtils.getNetworkConnectionType reports for no or unknown connection.
	 */
	private int networkType = -1; 
	private String ssid;
	private String geoRegion;
	private String referrer;
	private String bidId;
	private Location location;
	private String appId;
	private String appVersion;
	private String make;
	private String model;
	private String osVersion;
	/**
	 * 0 or below means "never set"; only a positive value overrides the device's total storage.
	 */
	private long diskSize;
	private JSONObject screen;
	private JSONObject cellInfo;
	private String sound;
	/**
	 * -1 means "never set", like networkType.
	 */
	private int volume = -1;
	private String imsi;
	private String androidId;
	private String osName;
	private String timeZone;
	
	public synchronized void setBidId(String bidId) {
		this.bidId = bidId;
	}
	
    /**
     * Every field starts null, 0 or false, except networkType and volume, which start at -1.
     */
    public RequestParams() {   }


	/**
	 * Get requestId
	 * @return The requestId
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Set requestId
	 * @param requestId The requestId
	 */

	public synchronized void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	
	/**
	 * Get adUnitId
	 * @return The adUnitId
	 */
	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * Set adUnitId
	 * @param adUnitId The adUnitId
	 */
	public synchronized void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Get extras
	 * @return The extras
	 */
	public JSONObject getExtras() {
		return extras;
	}

	/**
	 * Set extras.
	 * @param extras The extras
	 */
	public synchronized void setExtras(JSONObject extras) {
		this.extras = extras;
	}

	/**
	 * Get user agent
	 * @return The user agent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Set user agent
	 * @param userAgent  The user agent
	 */
	
	public synchronized void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * Public with no setter, so it is only ever written directly. It reads 0 until something
	 * assigns it.
	 */
	public long timestamp;
	
	/**
	 * Get time stamp
	 * @return timestamp The timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	

	/**
	 * Set device id
	 * @param deviceId The deviceId
	 */
    public synchronized void setDeviceId(String deviceId){
    	this.deviceId = deviceId;
    }
    
    /**
     * Get device Id
     * @return  The device id
     */
    public String getDeviceId() {
		return deviceId;
    }
    
    /**
     * Set app name
     */
    public synchronized void setAppName(String appName) {
    	this.appName = appName;
    }
    
    /**
     * Get app name
     */
    public String getAppName() {
    	return appName;
    }
    
    
    /**
     * Set bundleId
     */
    public synchronized void setBundleId(String bundleId) {
    	this.bundleId = bundleId;
    }
    
    
    /**
     * Get bundleId
     */
    public String getBundleId() {
    	return bundleId;
    }
    
    
    /**
     * Get device capability 
     * @return the json object that contains all device capability
     */
    public JSONObject getDevice() {
    	return device;
    }
    
    /**
     * Stored by reference, like extras.
     */
    public synchronized void setDevice(JSONObject device) {
    	this.device = device;
    }
    
    /**
     * Set orientation
     */
    public synchronized void setOrientation(int orientation) {
    	// There is no getter for orientation in this class.
    	this.orientation = orientation;
    }
   
   
    /**
     * Get price
     */
   public Number getPrice() {
        return price;
    }
    
   
   /**
    * Set price
    */
   public synchronized void setPrice(Number price) {
	   this.price = price;
   }
   
   
    public String getIp() {
        return ip;
    }
    
    public synchronized void setIp(String ip) {
    	this.ip = ip;
    }

    public String getMacAddress() {
        return macAddress;
    }
    
    /**
     * Set mac address
     */
    public synchronized void setMacAddress(String macAddress) {
    	this.macAddress = macAddress;
    }
    
    /**
     * Get carrier
     */
    public String getCarrier() {
    	return carrier;
    }
    
    
    /**
     * Set carrier
     */
    public synchronized void setCarrier(String carrier) {
    	this.carrier = carrier;
    }
    
    /**
     * Get language 
     */
    public String getLanguage() {
        return language;
    }
    
    /**
     * Set language
     */
    public synchronized void setLanguage(String language) {
    	this.language = language;
    }
    
    /**
     * Get country
     */
    public String getCountry() {
        return country;
    }
    
    /**
     * Set country
     */
    public synchronized void setCountry(String country) {
    	this.country = country;
    }
    
    public boolean isTest() {
		return test;
	}


	public void setTest(boolean test) {
		this.test = test;
	}
	

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getGeoRegion() {
		return geoRegion;
	}

	public void setGeoRegion(String geoRegion) {
		this.geoRegion = geoRegion;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Stored by reference, so the Location object is shared with the caller.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(long diskSize) {
		this.diskSize = diskSize;
	}

	public JSONObject getScreen() {
		return screen;
	}

	/**
	 * Stored by reference, like extras.
	 */
	public void setScreen(JSONObject screen) {
		this.screen = screen;
	}

	public JSONObject getCellInfo() {
		return cellInfo;
	}

	/**
	 * Stored by reference, like extras.
	 */
	public void setCellInfo(JSONObject cellInfo) {
		this.cellInfo = cellInfo;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}
