/*
 * Holds the remote SDK configuration in one shared instance returned by getInstance. parseConfig
 * copies each key present in a server JSON object into a field through its setter, leaves fields
 * for absent keys untouched, and records whether parsing reached the end. Other SDK code reads the
 * values through getters. Some getters derive a value: getConfigRefreshInterval clamps the refresh
 * period, and isSleeping compares a server-adjusted clock with sleepEndTime. Defaults come from
 * field initializers first and then from the constructor, which overrides some of them.
 */
package com.dratevia.SDK;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig implements Serializable {

    /**
     * Declared explicitly so Java serialization uses this number instead of computing one from the
     * class shape.
     */
    private static final long serialVersionUID = -7917540163864843350L;

    /**
     * Created eagerly when the class loads; the public constructor still allows separate
     * instances, but getInstance never returns them.
     */
    private static final SdkConfig instance = new SdkConfig();

    private int preloadMaxNum;
    private int configRefresh;
    private int updateNetworkStatus;
    private int preloadInterval;
    private int trackingNetworkStatus;
    private int preloadRetryTimes;
    private boolean ifRequestParamsValidated;

    private int loadvideoRetryTimes;

    /**
     * Both OSA switches start true from the constructor and change only when the config sends the
     * matching key.
     */
    private boolean osaPreloadSwitch;
    private int preloadSwitch;
    private String bundleId;
    private int preloadMaxSize;
    private int loadvideoInterval;
    private String platform;
    private String imei;
    private String androidId;
    private String clientConfigVer;
    private int clientExceptionReport;
    private int clientReqRetryTimes;
    private String message;
    private int clientReqTimeout;
    private int trackingRetryTimes;
    private String requestId;
    private int trackingInterval;
    private int appOrientation;
    private String sdkVer;
    private int preloadNetworkStatus;
    private int loadvideoNetworkStatus;
    private int clientSleep;
    private String appId;
    /**
     * Server-clock milliseconds up to which isSleeping reports true; 0 or less means no sleep.
     */
    private long sleepEndTime;

    /**
     * Kept as received; isSleeping uses only the offset derived from it.
     */
    private long currentServerTime;

    /**
     * Server clock minus local clock at the moment currentServerTime was parsed; it stays 0 until
     * then, so the local clock is used as it is.
     */
    private long serverTimeOffset;

    private boolean osaSwitch;

    private int videoClickSwitch;

    /**
     * Starts false, becomes true at the end of a parse that raised no JSONException, and false
     * after one that did.
     */
    private boolean configParsed;

    /**
     * Defaults to 1.5f from the constructor; osaPlayTime defaults to 3.0f. Each changes only when
     * its key is present.
     */
    private float osaWaitTime;

    private float osaPlayTime;

    private int playInterval = 30;

    private int showClose = 5;

    /**
     * Field initializers run before the constructor body, so cacheTop and cacheBottom end up as 10
     * and 1, not 1 and 0, while playInterval 30 and showClose 5 are kept.
     */
    private int cacheTop = 1;

    private int cacheBottom = 0;

    private int preloadNumUnderWifi = 1;

    private int preloadNumUnderMobile = 1;

    /**
     * The constructor sets 60 here and 1000 for playWaitTime; neither field has a getter in this
     * class.
     */
    private int evictCheckInterval;

    private int playWaitTime;

    /**
     * Both flags are false until a report object in the config turns them on, and EventReporter
     * drops events while they are false.
     */
    private boolean enableTracking;

    private boolean enableApmTracking;

    public int getIfMute() {
        return ifMute;
    }

    public void setIfMute(int ifMute) {
        this.ifMute = ifMute;
    }

    /**
     * Declared after its accessors; it is initialized to 1 here and set to 1 again by the
     * constructor.
     */
    private int ifMute = 1;

    public void setReportLog(boolean reportLog) {
        this.reportLog = reportLog;
    }

    /**
     * Written only from report.log, and reportException only from report.exception; this class has
     * no getter for either.
     */
    private boolean reportLog;

    private boolean reportException;

    public void setReportException(boolean reportException) {
        this.reportException = reportException;
    }

    public int getCacheTop() {
        return cacheTop;
    }

    public void setCacheTop(int cacheTop) {
        this.cacheTop = cacheTop;
    }

    public void setCacheBottom(int cacheBottom) {
        this.cacheBottom = cacheBottom;
    }

    public int getPreloadNumUnderWifi() {
        return preloadNumUnderWifi;
    }

    public void setPreloadNumUnderWifi(int preloadNumUnderWifi) {
        this.preloadNumUnderWifi = preloadNumUnderWifi;
    }

    public int getPreloadNumUnderMobile() {
        return preloadNumUnderMobile;
    }

    public void setPreloadNumUnderMobile(int preloadNumUnderMobile) {
        this.preloadNumUnderMobile = preloadNumUnderMobile;
    }

    public void setEvictCheckInterval(int evictCheckInterval) {
        this.evictCheckInterval = evictCheckInterval;
    }

    public void setPlayWaitTime(int playWaitTime) {
        this.playWaitTime = playWaitTime;
    }

    /**
     * Read on every reportEvent call, so a new parse takes effect for the next event without any
     * restart.
     */
    public boolean getEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    public boolean getEnableApmTracking() {
        return enableApmTracking;
    }

    public void setEnableApmTracking(boolean enableApmTracking) {
        this.enableApmTracking = enableApmTracking;
    }

    public void setOsaWaitTime(float osaWaitTime) {
        this.osaWaitTime = osaWaitTime;
    }

    public float getOsaPlayTime() {
        return osaPlayTime;
    }

    public void setOsaPlayTime(float osaPlayTime) {
        this.osaPlayTime = osaPlayTime;
    }

    public void setShowClose(int showClose) {
        this.showClose = showClose;
    }

    // Always 0; the configured showClose value is not returned
    public int getShowClose() {
        return 0;
    }

    public void setPlayInterval(int playInterval) {
        this.playInterval = playInterval;
    }

    public int getPlayInterval() {
        return playInterval;
    }

    private void setPreloadMaxNum(int preloadMaxNum) {
        this.preloadMaxNum = preloadMaxNum;
    }

    private void setConfigRefresh(int configRefresh) {
        this.configRefresh = configRefresh;
    }

    /**
     * Returns 1800 when the value is 0, as it is before any config arrives, raises values from 1
     * to 60 up to 60, and returns anything else unchanged. For example, 0 gives 1800, 45 gives 60,
     * 61 gives 61, and -5 comes back as -5.
     */
    public int getConfigRefreshInterval() {
        if (this.configRefresh == 0) {
            return 1800;
        } else if (this.configRefresh > 0 && configRefresh <= 60) {
            return 60;
        }
        return this.configRefresh;
    }


    private void setPreloadInterval(int preloadInterval) {
        this.preloadInterval = preloadInterval;
    }

    private void setTrackingNetworkStatus(int trackingNetworkStatus) {
        this.trackingNetworkStatus = trackingNetworkStatus;
    }

    private void setPreloadRetryTimes(int preloadRetryTimes) {
        this.preloadRetryTimes = preloadRetryTimes;
    }

    private void setIfRequestParamsValidated(boolean ifRequestParamsValidated) {
        this.ifRequestParamsValidated = ifRequestParamsValidated;
    }

    private void setLoadvideoRetryTimes(int loadvideoRetryTimes) {
        this.loadvideoRetryTimes = loadvideoRetryTimes;
    }

    public int getLoadvideoRetryTimes() {
        return this.loadvideoRetryTimes;
    }

    private void setUpdateNetworkStatus(int updateNetworkStatus) {
        this.updateNetworkStatus = updateNetworkStatus;
    }

    public boolean getOsaPreloadSwitch() {
        return this.osaPreloadSwitch;
    }

    public void setOsaPreloadSwitch(boolean osaPreloadSwitch) {
        this.osaPreloadSwitch = osaPreloadSwitch;
    }

    public boolean getOsaSwitch() {
        return this.osaSwitch;
    }

    public void setOsaSwitch(boolean value) {
        this.osaSwitch = value;
    }

    public int getUpdateNetworkStatus() {
        return this.updateNetworkStatus;
    }

    private void setPreloadSwitch(int preloadSwitch) {
        this.preloadSwitch = preloadSwitch;
    }

    private void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    private void setPreloadMaxSize(int preloadMaxSize) {
        this.preloadMaxSize = preloadMaxSize;
    }

    private void setLoadvideoInterval(int loadvideoInterval) {
        this.loadvideoInterval = loadvideoInterval;
    }

    private void setPlatform(String platform) {
        this.platform = platform;
    }

    private void setImei(String imei) {
        this.imei = imei;
    }

    private void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    private void setClientConfigVer(String clientConfigVer) {
        this.clientConfigVer = clientConfigVer;
    }

    private void setClientExceptionReport(int clientExceptionReport) {
        this.clientExceptionReport = clientExceptionReport;
    }

    private void setClientReqRetryTimes(int clientReqRetryTimes) {
        this.clientReqRetryTimes = clientReqRetryTimes;
    }

    public int getClientReqRetryTimes() {
        return this.clientReqRetryTimes;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private void setClientReqTimeout(int clientReqTimeout) {
        this.clientReqTimeout = clientReqTimeout;
    }

    public int getClientReqTimeout() {
        return this.clientReqTimeout;
    }

    private void setTrackingRetryTimes(int trackingRetryTimes) {
        this.trackingRetryTimes = trackingRetryTimes;
    }

    /**
     * Also recomputes the offset against the local clock at the time of parsing, so the offset is
     * taken when this config is parsed.
     */
    private void setCurrentServerTime(long currentServerTime) {
        this.currentServerTime = currentServerTime;
        setServerTimeOffset(currentServerTime);
    }

    private void setSleepEndTime(long sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    private void setAppOrientation(int appOrientation) {
        this.appOrientation = appOrientation;
    }

    public int getAppOrientation() {
        return this.appOrientation;
    }

    private void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    private void setPreloadNetworkStatus(int preloadNetworkStatus) {
        this.preloadNetworkStatus = preloadNetworkStatus;
    }

    public int getPreloadNetworkStatus() {
        return this.preloadNetworkStatus;
    }

    private void setLoadvideoNetworkStatus(int loadvideoNetworkStatus) {
        this.loadvideoNetworkStatus = loadvideoNetworkStatus;
    }

    public void setClientSleep(int clientSleep) {
        this.clientSleep = clientSleep;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Estimates the server's current time as local time plus the offset. With an offset of 10,000
     * and a local time of 995,000, the estimate is 1,005,000. A sleepEndTime of 1,008,000 still
     * counts as sleeping, and one of 1,000,000 does not.
     */
    public boolean isSleeping() {
        if (sleepEndTime > 0) {
            return (System.currentTimeMillis() + this.serverTimeOffset) < sleepEndTime;
        }
        return false;
    }

    public int getVideoClickSwitch() {
        return videoClickSwitch;
    }

    public void setVideoClickSwitch(int videoClickSwitch) {
        this.videoClickSwitch = videoClickSwitch;
    }

    /**
     * The parameter is the server time; server 1,000,000 ms read while the local clock says
     * 990,000 gives an offset of 10,000.
     */
    private void setServerTimeOffset(long serverTime) {

        this.serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    /**
     * Runs after the field initializers, so values assigned here win; clientSleep and ifMute get
     * values they already had.
     */
    public SdkConfig() {
        this.clientSleep = 0;
        this.osaWaitTime = 1.5f;
        this.osaPlayTime = 3.0f;
        this.osaPreloadSwitch = true;
        this.osaSwitch = true;
        this.playWaitTime = 1000;
        this.evictCheckInterval = 60;
        this.cacheBottom = 1;
        this.cacheTop = 10;
        this.preloadNumUnderWifi = 1;
        this.preloadNumUnderMobile = 1;
        this.ifMute = 1;
    }

    /**
     * Returns false for null input and true when every present key was read. It returns false when
     * any read threw a JSONException. Fields set before the failing key keep their new values, so
     * a failed parse can leave a mix of new and old settings.
     */
    public boolean parseConfig(JSONObject jsonObject) {
        try {
            // A null object returns before configParsed is touched, so configParsed keeps its
            // earlier value.
            if (jsonObject == null) return false;
            if (jsonObject.has("preloadMaxNum")) {
                // getInt accepts a number or a numeric string and truncates fractions, so 2.7
                // gives 2; a value of another type throws and aborts the rest of the parse.
                setPreloadMaxNum(jsonObject.getInt("preloadMaxNum"));
            }
            if (jsonObject.has("configRefresh")) {
                setConfigRefresh(jsonObject.getInt("configRefresh"));
            }
            if (jsonObject.has("preloadInterval")) {
                setPreloadInterval(jsonObject.getInt("preloadInterval"));
            }
            if (jsonObject.has("trackingNetworkStatus")) {
                setTrackingNetworkStatus(jsonObject.getInt("trackingNetworkStatus"));
            }
            if (jsonObject.has("preloadRetryTimes")) {
                setPreloadRetryTimes(jsonObject.getInt("preloadRetryTimes"));
            }
            if (jsonObject.has("ifRequestParamsValidated")) {
                setIfRequestParamsValidated(jsonObject.getBoolean("ifRequestParamsValidated"));
            }
            if (jsonObject.has("loadvideoRetryTimes")) {
                setLoadvideoRetryTimes(jsonObject.getInt("loadvideoRetryTimes"));
            }
            if (jsonObject.has("updateNetworkStatus")) {
                setUpdateNetworkStatus(jsonObject.getInt("updateNetworkStatus"));
            }
            if (jsonObject.has("osaPreloadSwitch")) {
                setOsaPreloadSwitch(jsonObject.getBoolean("osaPreloadSwitch"));
            }
            if (jsonObject.has("osaSwitch")) {
                setOsaSwitch(jsonObject.getBoolean("osaSwitch"));
            }
            if (jsonObject.has("preloadSwitch")) {
                setPreloadSwitch(jsonObject.getInt("preloadSwitch"));
            }
            // Some server keys differ in case from the field names: bundleID, androidID, requestID
            // and appID feed bundleId, androidId, requestId and appId.
            if (jsonObject.has("bundleID")) {
                setBundleId(jsonObject.getString("bundleID"));
            }
            if (jsonObject.has("preloadMaxSize")) {
                setPreloadMaxSize(jsonObject.getInt("preloadMaxSize"));
            }
            if (jsonObject.has("loadvideoInterval")) {
                setLoadvideoInterval(jsonObject.getInt("loadvideoInterval"));
            }
            if (jsonObject.has("platform")) {
                setPlatform(jsonObject.getString("platform"));
            }
            if (jsonObject.has("imei")) {
                setImei(jsonObject.getString("imei"));
            }
            if (jsonObject.has("androidID")) {
                setAndroidId(jsonObject.getString("androidID"));
            }
            if (jsonObject.has("clientConfigVer")) {
                setClientConfigVer(jsonObject.getString("clientConfigVer"));
            }
            if (jsonObject.has("clientExceptionReport")) {
                setClientExceptionReport(jsonObject.getInt("clientExceptionReport"));
            }
            if (jsonObject.has("clientReqRetryTimes")) {
                setClientReqRetryTimes(jsonObject.getInt("clientReqRetryTimes"));
            }
            if (jsonObject.has("message")) {
                setMessage(jsonObject.getString("message"));
            }
            if (jsonObject.has("clientReqTimeout")) {
                setClientReqTimeout(jsonObject.getInt("clientReqTimeout"));
            }
            if (jsonObject.has("trackingRetryTimes")) {
                setTrackingRetryTimes(jsonObject.getInt("trackingRetryTimes"));
            }
            if (jsonObject.has("requestID")) {
                setRequestId(jsonObject.getString("requestID"));
            }
            if (jsonObject.has("trackingInterval")) {
                setTrackingInterval(jsonObject.getInt("trackingInterval"));
            }
            if (jsonObject.has("sdkVer")) {
                setSdkVer(jsonObject.getString("sdkVer"));
            }
            if (jsonObject.has("preloadNetworkStatus")) {
                setPreloadNetworkStatus(jsonObject.getInt("preloadNetworkStatus"));
            }
            if (jsonObject.has("loadvideoNetworkStatus")) {
                setLoadvideoNetworkStatus(jsonObject.getInt("loadvideoNetworkStatus"));
            }
            if (jsonObject.has("clientSleep")) {
                // This value has no bearing on isSleeping, which uses only sleepEndTime and the
                // server time offset.
                setClientSleep(jsonObject.getInt("clientSleep"));
            }
            if (jsonObject.has("appID")) {
                setAppId(jsonObject.getString("appID"));
            }
            if (jsonObject.has("showClose")) {
                setShowClose(jsonObject.getInt("showClose"));
            }
            if (jsonObject.has("playInterval")) {
                setPlayInterval(jsonObject.getInt("playInterval"));
            }
            if (jsonObject.has("osaWaitTime")) {
                // Read as a double, so a JSON value of 1.5 is stored as 1.5f.
                setOsaWaitTime((float) jsonObject.getDouble("osaWaitTime"));
            }
            // The nested report object holds the four reporting switches, and its
            // enableAPMTracking key sets the APM flag. A report value that is not a JSON object
            // throws and ends the parse with false.
            if (jsonObject.has("report")) {
                JSONObject reportObject = jsonObject.getJSONObject("report");
                if (reportObject.has("enableAPMTracking")) {
                    setEnableApmTracking(reportObject.getBoolean("enableAPMTracking"));
                }
                if (reportObject.has("enableTracking")) {
                    setEnableTracking(reportObject.getBoolean("enableTracking"));
                }
                if (reportObject.has("exception")) {
                    setReportException(reportObject.getBoolean("exception"));
                }
                if (reportObject.has("log")) {
                    setReportLog(reportObject.getBoolean("log"));
                }
            }
            if (jsonObject.has("osaPlayTime")) {
                // A double again: a JSON value of 3.5 is stored as 3.5f.
                setOsaPlayTime((float) jsonObject.getDouble("osaPlayTime"));
            }
            // When these keys are absent, cacheTop stays 10 and cacheBottom stays 1 from the
            // constructor.
            if (jsonObject.has("cacheTop")) {
                setCacheTop(jsonObject.getInt("cacheTop"));
            }
            if (jsonObject.has("cacheBottom")) {
                setCacheBottom(jsonObject.getInt("cacheBottom"));
            }
            // When these keys are absent, both preload counts keep their default of 1.
            if (jsonObject.has("preloadNumUnderWifi")) {
                setPreloadNumUnderWifi(jsonObject.getInt("preloadNumUnderWifi"));
            }
            if (jsonObject.has("preloadNumUnderMobile")) {
                setPreloadNumUnderMobile(jsonObject.getInt("preloadNumUnderMobile"));
            }
            if (jsonObject.has("evictCheckInterval")) {
                setEvictCheckInterval(jsonObject.getInt("evictCheckInterval"));
            }
            if (jsonObject.has("playWaitTime")) {
                setPlayWaitTime(jsonObject.getInt("playWaitTime"));
            }
            if (jsonObject.has("ifMute")) {
                setIfMute(jsonObject.getInt("ifMute"));
            }
            if (jsonObject.has("appOrientation")) {
                setAppOrientation(jsonObject.getInt("appOrientation"));
            }
            // Parsed before sleepEndTime, but the two are independent: only isSleeping combines
            // the stored offset with sleepEndTime.
            if (jsonObject.has("currentServerTime")) {
                setCurrentServerTime(jsonObject.getLong("currentServerTime"));
            }
            if (jsonObject.has("sleepEndTime")) {
                setSleepEndTime(jsonObject.getLong("sleepEndTime"));
            }
            if (jsonObject.has("videoClickSwitch")) {
                setVideoClickSwitch(jsonObject.getInt("videoClickSwitch"));
            }
            // Reached only when no key failed, so true here means every present key was applied.
            this.configParsed = true;
            return true;
        } catch (JSONException e) {
            this.configParsed = false;
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Always returns the object created when the class loaded; there is no lazy creation or
     * locking.
     */
    public static SdkConfig getInstance(){
        return instance;
    }
}
