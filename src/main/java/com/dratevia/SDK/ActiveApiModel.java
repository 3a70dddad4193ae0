/*
 * Performs the SDK's activation call and turns its outcome into a message on a main-thread
 * handler. sendActive posts "active" with a BasicRequest. The callback syncs response headers into
 * preferences, loads endpoints, stores the returned uDID and parses the config, then posts a
 * success (arg1 1) or failure (arg1 0) message. The handler runs the post-activation steps on
 * success or, for certain failures, re-sends the request, and in both cases starts the refresh
 * timer once. initHandler must have run before a result arrives, since the post helpers use the
 * handler it creates.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the active request and handles its result on the main thread.
 */

class ActiveApiModel extends BaseApi {
    /**
     * Number of re-sends made after status 1202 or 1204 failures; it is capped at 3 and nothing in
     * this class lowers it, so an instance retries at most three times in total.
     */
    private int retryCount = 0;
    ActiveApiModel(Centrixlink centrixlink) {
        super(centrixlink);
    }

    @Override
    public RequestListener createCallback() {
        return (new DetailedRequestListener() {
            @Override
            public void onResponse(ResponseHeaders resp, JSONObject response) {
                if (resp != null && resp.getHeaders() != null) {
                    Map<String, List<String>> map = resp.getHeaders();
                    Map<String, List<String>> currentkeys = Centrixlink.sharedInstance().getTrackConfig().getHeaders();
                    // Header names kept from the previous response but missing from this one have
                    // their preference entries removed, whatever their prefix.
                    if (currentkeys != null && currentkeys.size() > 0) {
                        for (Map.Entry<String, List<String>> c : currentkeys.entrySet()) {
                            if (map.containsKey(c.getKey())) {
                            } else {
                                centrixlink.getPreferences().remove(c.getKey());
                            }
                        }
                    }
                    for (Map.Entry<String, List<String>> obj : map.entrySet()) {
                        if (obj != null && obj.getKey() != null && obj.getValue() != null) {
                            // Only x-clad- headers are persisted; the stored value is the List's
                            // toString, so a single value abc is saved as [abc].
                            if (obj.getKey().startsWith("x-clad-")) {
                                centrixlink.getPreferences().putString(obj.getKey(), obj.getValue().toString());
                            }
                        }
                    }
                    // Replaced after the loops so the next response is compared against this one's
                    // header names.
                    centrixlink.getTrackConfig().setHeaders(map);
                }
                EndpointConfig.loadEndpoints(response);
                // A response without uDID posts neither success nor failure, so the handler never
                // runs for it.
                if (response.has("uDID")) {
                    try {
                        String userId = response.getString("uDID");
                        if (!centrixlink.getPreferences().commitString("uDID", userId)) {
                            // When commitString reports false, the method returns before config
                            // parsing and posts no result.
                            return;
                        } else {
                            dispatcher.setUserId(userId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //update config
                    if (SdkConfig.getInstance().parseConfig(response)) {
                        // On a successful parse the raw response is saved as the file config in
                        // the cache directory, skipped when no directory is available.
                        String dir = SdkUtils.cacheDirPath(context);
                        if (dir != null) {
                            SdkUtils.saveJson((dir + "/config"), response);
                        }
                        sendActiveSuccess();
                    } else {
                        // failed  send retry active
                        sendActiveFailure(response);
                    }
                }
            }
            @Override
            public void onSuccess(JSONObject response) {
            }
            @Override
            public void onError(Error e) {
                JSONObject jsonObj = null;
                // A missing or non-JSON message leaves jsonObj null, which the handler treats as a
                // failure that is not retried.
                if (e == null || TextUtils.isEmpty(e.getMessage())) {
                } else {
                    Logger.e("Centrixlink", ErrorCode.API_ERROR_CODE_ACTIVE.toString(), e.getMessage());
                    try {
                        jsonObj = new JSONObject(e.getMessage());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // failed  send retry active
                sendActiveFailure(jsonObj);
            }
        });
    }

    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what indexes ApiModel.values(), so the code set by the senders must equal
                // the constant's ordinal.
                ApiModel apiModel = ApiModel.values()[msg.what];
                Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + apiModel);
                // arg1 is 1 from sendActiveSuccess and 0 from sendActiveFailure.
                boolean isSucceed = msg.arg1 > 0;
                switch (apiModel) {
                    case CENTRIXLINK_API_MODEL_ACTIVE:
                        if (isSucceed) {
                            centrixlink.requestSplashPreload();
                            centrixlink.getPreferences().commitString("firstLaunch", "true");
                            centrixlink.getPreferences().commitString("appid", centrixlink.getAppId());
                            (new ConfigUpdateTask(Centrixlink.sharedInstance())).start();
                            centrixlink.sendPendingSession();
                            centrixlink.flushBuryPoints();
                            AdPreloadManager.getInstance().queryAdList(true, false);
                            // The configured timeout is in seconds and converted to milliseconds,
                            // e.g. 15 becomes 15000.
                            ApiClient.connectTimeout = SdkConfig.getInstance().getClientReqTimeout() * 1000;
                            ApiClient.readTimeout = SdkConfig.getInstance().getClientReqTimeout() * 1000;
                            ApiClient.maxRetries = SdkConfig.getInstance().getClientReqRetryTimes();
                        } else {
                            // Marks the SDK uninitialized on every failure, whether or not a retry
                            // follows.
                            centrixlink.setInitialized(false);
                            JSONObject jsonObj = (JSONObject) msg.obj;
                            if (NetworkUtils.isNetworkConnected(centrixlink.getContext()) && jsonObj != null) {
                                // Defaults to 1, so a body with no status or a non-numeric one
                                // triggers no retry; a status string such as "01202" parses to
                                // 1202 and does.
                                int statusCode = 1;
                                try {
                                    if (jsonObj.has("status")) {
                                        statusCode = Integer.parseInt(jsonObj.getString("status"));
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (statusCode == 1202 || statusCode == 1204) {
                                    if (retryCount < 3) {
                                        retryCount += 1;
                                        sendActive();
                                    }
                                }
                            }
                        }
                        //开始timer 任务
                        if (!centrixlink.isPreloading()) {
                            centrixlink.setPreloading(true);
                            centrixlink.startRefreshTimer();
                        }
                        break;
                    default:
                        Logger.debug("Centrixlink", "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    private void sendActiveSuccess() {
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_ACTIVE.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendActiveFailure(JSONObject event) {
        Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_ACTIVE.getCode();
        msg.arg1 = 0;
        msg.obj = event;
        handler.sendMessage(msg);
    }

    /**
     * Also called from the handler for retries, so a retry goes through the same callback and
     * handler path.
     */
    protected void sendActive() {
        post("active", new BasicRequest());
    }
}
