/*
 * Defines the SDK's error codes, each with a numeric code and a message, and renders them as
 * "[code]message" for logging. Each constant given a number starts a new block. The constants
 * after it take successive numbers from a counter that advances as constants are constructed in
 * declaration order, so inserting a constant shifts the codes of every later constant in the same
 * block.
 */
package com.dratevia.SDK;

/**
 * SDK error codes; constants without a number take the next one after the previous constant.
 */
public enum ErrorCode {
    SDK_ERROR_CODE(100),
    /**
     * Gets 101, one after SDK_ERROR_CODE(100); the next constant gets 102, and so on until
     * API_ERROR_CODE resets the sequence to 200.
     */
    SDK_ERROR_CODE_INVAILD_APPID("app ID not right"),
    SDK_ERROR_CODE_PLAYAD_TIME_NOT_ALLOW("playByPost ad time interval not yet exceeded."),
    SDK_ERROR_CODE_AD_ISPLAYING("is ad playing , please wait playByPost ad finished."),
    SDK_ERROR_CODE_NO_PRELOAD_ITEM("current no have Preload Item,if you request only, please wait download finished."),
    SDK_ERROR_CODE_NO_STORAGE_PATH("can't get device storage path , start SDK Failed"),
    SDK_ERROR_CODE_SDK_NOT_INITIATED("SDK not Initiated"),
    SDK_ERROR_CODE_SDK_ADPLAYABLE_ERROR("isAdPlayable: "),
    SDK_ERROR_PLAY_ERROR("OnPlayerError() called with: error = [%s]"),
    SDK_ERROR_Remote("Unexpected remote exception: %s"),
    SDK_ERROR_SPLASH_NO_ENABLE("splash is closed from server"),
    SDK_ERROR_IS_SLEEP("当前用户不能播放广告"),
    PLAY_EXCEED_DEGREE("Play times overrun"),
    SDK_ERROR_SPLASH_NO_ACTIVITY("NO_SPLASH_ACTIVITY"),
    SDK_ERROR_INVAILD_NO_ACTIVITY("INCOMING_ACTIVITY_NULL"),
    API_ERROR_CODE(200),
    API_ERROR_CODE_ACTIVE("active request fail :%s"),
    API_ERROR_CODE_UPDATECONFIG("updateconfig request fail :%s"),
    API_ERROR_CODE_PRELOAD("preload request fail :%s"),
    API_ERROR_CODE_PLAYAD("playad request fail :%s"),
    API_ERROR_CODE_ACTION("action request fail :%s"),
    API_ERROR_CODE_REPORT("report request fail :%s"),
    API_ERROR_CODE_ClientSleep("SDK Client Sleep"),
    API_ERROR_WHILE_SUBMIT_EXCEPTION("Got exception while trying to submit event data: %s"),
    API_ERROR_ALTHOUGH_SUCCESS("api success but some error : %s"),
    NETWORK_ERROR_CODE(300),
    /**
     * Takes 301 with an empty message through the no-argument constructor.
     */
    NETWORK_ERROR_CODE_DNS,
    NETWORK_ERROR_CODE_STATIC("the static server domain dns failed"),
    NETWORK_ERROR_CODE_API("the api server domain dns failed"),
    NETWORK_ERROR_NOT_READY("network is not ready, please check network is connection"),
    DOWNLOAD_ERROR_CODE(400),
    DOWNLOAD_ERROR_CODE_INVAILDURL("donwload url is invaild ,please check url"),
    DOWNLOAD_ERROR_CODE_CANCEL,
    DOWNLOAD_ERROR_MNKDIR_FAILED("processDownloadItem: create adDir failed"),
    DOWNLOAD_ERROR_INSTALLAPK_FAILED("install apk failed:%s"),
    DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL("download failed [%s] to  path: [%s],totalWriteLength = [%s] is not equals to CntentLength = [%s]"),
    DOWNLOAD_ERROR_REQUEST_FAILED("request [%s] ,failed statusCode: %s ,response: %s"),
    DOWNLOAD_AD_FAILED("download ad failed,aditem: %s"),
    FILE_ERROR_CODE(500),
    FILE_ERROR_CODE_INVAILD_ZIP("zip file can't unzip ,please check zipfile"),
    FILE_ERROR_CODE_NOT_EXIST("file not  exist ,please check is downloaded"),
    FILE_ERROR_CREATE("create file Errorss[%s]"),
    FILE_ERROR_NO_PRELOADPATH_GET("defualtPreloadCacheDirectory can't get mobile storage path "),
    FILE_ERROR_PRELOAD_MAKE_DIR_EXCEPTION("create File %s error: %s"),
    FILE_ERROR_PRELOAD_MAKE_DIR_FAILED("create File %s failed"),
    LOCATION_ERROR_CODE(600),
    LOCATION_ERROR_CODE_INVAILD_CCI("Invaild cell info ,please check sim card"),
    ADITEM_ERROR_CODE(700),
    ACTION_ERROR_CODE_INVAILD_ACTIONURL("Invaild action URL ,please check dashboard setting"),
    SERVER_ERROR_CODE(800),
    IEC_ERROR_CODE(900),
    IEC_ERROR_CODE_INVAILD_IEC_ZIP("Invaild iec file,please check zip file"),
    IEC_ERROR_CODE_UNKNOWFUNCTION("handleMessage: Unknow Event,please Check IEC is Right .UnKnow IEC JS Function: "),
    SPLASH_ERROR_CODE(1000),
    SPLASH_ERROR_CODE_NO_RESOURCE("no splash resource"),
    LOGREPORT_ERROR_CODE(1100),
    LOGREPORT_ERROR_INVAILD_FAILED,
    LOGREPORT_ERROR_CRASH_THREAD_NULL("uncaughtException ex is null or sDefaultHandler is null"),
    WEIXIN_ERROR_CODE(1200),
    WEIXIN_ERROR_CODE_INVAILD("Invaild WXAPI object"),
    WEIXIN_ERROR_CODE_SHARE_PARAMS_INVAILD("share params is invaild"),
    ADVERTISING_ERROR(1300),
    ADVERTISING_ERROR_ID_NOT_DETERMINED("Advertising ID cannot be determined yet"),
    ADVERTISING_ERROR_PLAYSERVICE_NOT_ADVAILABLE("Advertising ID cannot be determined because Play Services are not available"),
    ADVERTISING_ERROR_CANNOT_GETID("Couldn't get advertising ID"),
    CONFIG_ERROR(1400),
    CONFIG_ERROR_NO_APP_VERSION("No app version found"),
    CONFIG_NO_PHONE_NUMBER("no Phone Num %s"),
    CONFIG_NO_PACKAGE_NAME_FOUND("No app packageName found %s");

    /**
     * Fixed at construction; message is not final, but nothing in this enum changes it after the
     * constructors.
     */
    private final int errorCode;
    private String message;

    ErrorCode() {
        // Delegates to the int constructor, which both stores the current counter value and
        // advances it; the message is set after that call because the int constructor writes an
        // empty one.
        this(ErrorCodeCounter.counter);
        this.message = "";
    }

    ErrorCode(String msg) {
        this(ErrorCodeCounter.counter);
        this.message = msg;
    }

    ErrorCode(int code) {
        this.errorCode = code;
        this.message = "";
        // Every constructor path advances the counter here, e.g. code 1400 leaves 1401 for
        // CONFIG_ERROR_NO_APP_VERSION.
        ErrorCodeCounter.counter = code + 1;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Placeholders such as %s stay unformatted, e.g. API_ERROR_CODE_ACTION prints as
        // [205]action request fail :%s.
        return "[" + errorCode + "]" + this.message;
    }

    // Holds the next code to assign while the constants are created
    private static class ErrorCodeCounter {
        /**
         * The counter lives in a nested class because an enum constructor may not read the enum's
         * own non-constant static fields; its initializer runs on first access, which is
         * SDK_ERROR_CODE setting it to 101.
         */
        private static int counter = 0;

    }
}
