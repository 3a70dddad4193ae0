/*
 * Fetches the SDK configuration from the "config" endpoint and applies it. sendConfig posts the
 * request. The listener from createCallback stores the response headers, parses and caches the
 * config, then reports the outcome as an UPDATECONFIG message to the handler that initHandler
 * builds on the main looper, so initHandler has to run before any response arrives. On success the
 * handler pushes timeouts and retries into ApiClient, starts the update task and flushes stored
 * sessions, bury points and ad events. On two failure statuses it asks for an ad preload, and
 * after either outcome it starts the refresh timer once.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConfigApiModel Class takes care of getting SdkConfig
 */
public class ConfigApiModel extends BaseApi {
    /**
     * Cleared on the first successful config message, so the forced ad-list query runs at most
     * once per instance however many config refreshes succeed later.
     */
    private boolean initialLaunchPending = true;
    ConfigApiModel(Centrixlink centrixlink) {
        super(centrixlink);
    }

    @Override
    public void initHandler(Context context) {
        // Bound to the main looper, so handleMessage and everything it calls run on the main
        // thread even though the network callbacks post from elsewhere.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is used as an index into ApiModel.values(), so the code the senders put
                // in what has to equal the constant's position in that array.
                ApiModel apiModel = ApiModel.values()[msg.what];
                Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + apiModel);
                // sendSuccessMessage() sends arg1 = 1 and sendFailureMessage() sends 0.
                boolean isSuccess = msg.arg1 > 0;

                switch (apiModel) {
                    case CENTRIXLINK_API_MODEL_UPDATECONFIG:
                        if (isSuccess) {
                            centrixlink.getPreferences().commitString("firstLaunch", "true");
                            centrixlink.getPreferences().commitString("appid", centrixlink.getAppId());
                            // The configured value is multiplied by 1000 for both connect and read
                            // timeouts, for example 15 becomes 15000; the retry count is copied as
                            // is.
                            ApiClient.connectTimeout = SdkConfig.getInstance().getClientReqTimeout() * 1000;
                            ApiClient.readTimeout = SdkConfig.getInstance().getClientReqTimeout() * 1000;
                            ApiClient.maxRetries = SdkConfig.getInstance().getClientReqRetryTimes();
                            ConfigUpdateTask updateTask = new ConfigUpdateTask(Centrixlink.sharedInstance());
                            updateTask.start(); // create a thread to execute this task

                            centrixlink.sendPendingSession();
                            centrixlink.flushBuryPoints();
                            centrixlink.sendStoredAdEvents();

                            if (initialLaunchPending) {
                                initialLaunchPending = false;
                                AdPreloadManager.getInstance().queryAdList(true, false);
                            }
                        } else {
                            JSONObject errorJson = (JSONObject) msg.obj;
                            if (NetworkUtils.isNetworkConnected(centrixlink.getContext()) && errorJson != null) {
                                // Starts at 1 so that a missing "status" field or a JSON read
                                // error falls through without triggering the preload below.
                                int status = 1;
                                try {
                                    if (errorJson.has("status")) {
                                        status = Integer.parseInt(errorJson.getString("status"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Only these two status values lead to preloadAds; any other
                                // failure, a null body or no network connection does nothing here.
                                if (status == 1202 || status == 1204) {
                                    centrixlink.preloadAds();
                                }
                            }
                        }

                        // Runs after both success and failure: the first pass starts the timer,
                        // and later passes only send the stored ad events.
                        if (!centrixlink.isPreloading()) {
                            centrixlink.setPreloading(true);
                            centrixlink.startRefreshTimer();
                        } else {
                            centrixlink.sendStoredAdEvents();
                        }

                        break;
                    default:
                        Logger.debug("Centrixlink", "Default : unknow API Model");
                        break;
                }
            }
        };

    }

    @Override
    public RequestListener createCallback() {
        return new DetailedRequestListener() {
            @Override
            public void onResponse(ResponseHeaders response, JSONObject orig) {
                // Keeps preferences in step with the response headers: keys saved from the
                // previous response but absent now are removed, then every "x-clad-" header is
                // stored, and the new header map becomes the reference for the next comparison.
                if (response != null && response.getHeaders() != null) {
                    Map<String, List<String>> mapTo = response.getHeaders();
                    Map<String, List<String>> configValue = Centrixlink.sharedInstance().getTrackConfig().getHeaders();
                    if (configValue != null && configValue.size() > 0) {
                        for (Map.Entry<String, List<String>> entry : configValue.entrySet()) {
                            if (!mapTo.containsKey(entry.getKey())) {
                                centrixlink.getPreferences().remove(entry.getKey());
                            }
                        }
                    }

                    for (Map.Entry<String, List<String>> entry : mapTo.entrySet()) {
                        if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                            if (entry.getKey().startsWith("x-clad-")) {
                                // The value is the List's toString, so a single value abc is
                                // stored as "[abc]".
                                centrixlink.getPreferences().putString(entry.getKey(), entry.getValue().toString());
                            }
                        }
                    }
                    centrixlink.getTrackConfig().setHeaders(mapTo);
                }

                // Endpoints are loaded whatever parseConfig returns; only the parse result decides
                // between the success and failure message.
                boolean result = SdkConfig.getInstance().parseConfig(orig);
                EndpointConfig.loadEndpoints(orig);

                if (result) {
                    String configPath = SdkUtils.cacheDirPath(context);
                    if (configPath != null) {
                        // Written through saveJson, so the file holds a serialized Base64 string
                        // of the JSON, not raw JSON text.
                        SdkUtils.saveJson(configPath + "/config", orig);
                    }
                    sendSuccessMessage();
                } else {
                    sendFailureMessage(orig);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
            }

            @Override
            public void onError(Error error) {
                Logger.error("Centrixlink", ErrorCode.API_ERROR_CODE_UPDATECONFIG.toString(), error.getMessage());
                JSONObject json = null;
                // The error message is tried as a JSON body; if it is not JSON the failure message
                // carries null and the handler skips its status check.
                if (error != null && error.getMessage() != null) {
                    try {
                        json = new JSONObject(error.getMessage());
                    } catch (JSONException e) {
                        json = null;
                    }
                }
                sendFailureMessage(json);
            }
        };
    }

    /**
     * arg1 = 1 marks success and carries no object; the handler reads only arg1 for this case.
     */
    private void sendSuccessMessage() {
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_UPDATECONFIG.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendFailureMessage(JSONObject obj) {
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_UPDATECONFIG.getCode();
        msg.arg1 = 0;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    protected void sendConfig() {
        // A value of 1 suppresses the request while Wi-Fi is connected and 2 while mobile data is
        // connected; any other value sends it whenever a network is up. For example, with 1 and
        // Wi-Fi up, nothing is posted.
        int networkStatus = SdkConfig.getInstance().getUpdateNetworkStatus();
        if (NetworkUtils.isNetworkConnected(context)
                && !(NetworkUtils.isWifiConnected(context) && networkStatus == 1)
                && !(NetworkUtils.isMobileConnected(context) && networkStatus == 2)) {
            post("config", new RequestBodyProcessor());
        }
    }
}
