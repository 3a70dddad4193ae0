/*
 * Sends stored video ad events to the report endpoint and deletes them once the server accepts
 * them. reportStoredEvents reads all VideoAdEvent rows asynchronously and adds each to the
 * preferences event list. It records their trackingUrls in sentUrls and posts a
 * ReportRequestBuilder body built from that list and the current AdConfig. The callback deletes
 * the sent rows, sends a success or failure Message to the main-thread handler and clears the
 * AdConfig either way. The handler empties the preference events on success and calls saveEvents
 * for both outcomes, so initHandler must have run before a response arrives.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Report API
 */
public class ReportRequestManager extends BaseApi {

    /**
     * Options sent with the next report. Every response resets this to null, so a value set here
     * applies to one report only.
     */
    private AdConfig adConfig;

    /**
     * trackingUrls of the stored rows that the last report carries. Its success deletes only
     * these rows, so rows stored while it is in flight stay for the next report.
     */
    private String[] sentUrls = new String[0];

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    ReportRequestManager(Centrixlink sdk) {
        super(sdk);
    }

    @Override
    public RequestListener createCallback() {
        return new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // The sent rows are deleted here on success, and again by the handler on the main
                // thread.
                DbManager.getInstance(context).delete(VideoAdEvent.class, "trackingUrl", sentUrls, null);
                sendReportSuccess();
                setAdConfig(null);
            }

            @Override
            public void onError(Error error) {
                Logger.e("reportRequestManager", ErrorCode.API_ERROR_CODE_REPORT.toString());
                sendReportFailure();
                setAdConfig(null);
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                ApiModel apiModel = ApiModel.values()[msg.what];//获取请求数据接口类型;
                Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + apiModel);
                boolean isSuccess = msg.arg1 > 0;
                switch (apiModel) {
                    case CENTRIXLINK_API_MODEL_REPORT:
                        if (isSuccess) {
                            // Only success empties the preference event list. saveEvents runs
                            // after both outcomes, so after a failure the events added for this
                            // report are still in the list when it is saved.
                            centrixlink.getPreferences().clearEvents();
                            DbManager.getInstance(ReportRequestManager.this.context).delete(VideoAdEvent.class, "trackingUrl", sentUrls, null);
                        }
                        centrixlink.getPreferences().saveEvents();
                        break;
                    default:
                        break;
                }

            }

        };
    }

    private void sendReportSuccess() {
        android.os.Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_REPORT.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendReportFailure() {
        android.os.Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_REPORT.getCode();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }


    protected void reportStoredEvents() {

        DbCallback cb = new DbCallback() {
            @Override
            public void onSuccess(Object ret) {
                List<HashMap> mapList = (List<HashMap>) ret;
                // An empty or null result returns before anything is posted. So does any row that
                // yields a null event or finds the network disconnected, checked per row. Events
                // already added to the preferences list by then stay there.
                if (mapList != null && mapList.size() > 0) {
                    for (HashMap map : mapList) {
                        VideoAdEvent event = VideoAdEvent.fromMap(map);
                        if (event != null && (NetworkUtils.isNetworkConnected(context))) {
                            centrixlink.getPreferences().addEvent(event);
                        } else {
                            return;
                        }
                    }
                } else {
                    return;
                }

                // urls follows the rows in the same order; a row without a trackingUrl leaves a
                // null entry.
                String[] urls = new String[mapList.size()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = (String) mapList.get(i).get("trackingUrl");
                }
                sentUrls = urls;
                //build request
                ReportRequestBuilder body = new ReportRequestBuilder(centrixlink.getPreferences().getEvents(), getAdConfig());
                // Until EndpointConfig.loadEndpoints has run, reportEndpoint is still its empty
                // initial value.
                post(EndpointConfig.reportEndpoint, body);
            }

            @Override
            public void onError(Error err) {
                Logger.e("reportRequestManager", err.toString());
            }

        };

        //从数据库获取数据
        DbManager.getInstance(context).findAll(VideoAdEvent.class, cb, false);
    }


}
