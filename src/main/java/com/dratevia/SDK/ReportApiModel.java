/*
 * Reacts to the outcome of a report request. The callback posts a success or failure Message to a
 * handler on the main looper. On success the handler clears the tracking events kept in
 * preferences and deletes the stored TrackingEventRecord rows, and on failure it only logs the
 * model.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 上报请求结果的异步任务模型类
 */
public class ReportApiModel extends BaseApi {

    ReportApiModel(Centrixlink c) {
        super(c);
    }

    @Override
    public RequestListener createCallback() {
        return new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // sendReportSuccess() sends the handler a success message (arg1 = 1) and
                // sendReportFailure() a failure message (arg1 = 0).
                sendReportSuccess();
            }

            @Override
            public void onError(Error error) {
                sendReportFailure();
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);

                // msg.what indexes ApiModel.values(), so this relies on getCode() equalling the
                // constant's position in that array.
                ApiModel apiModel = ApiModel.values()[msg.what];//获取请求数据接口类型;
                Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + apiModel);
                boolean isSuccess = msg.arg1 > 0;
                switch (apiModel) {
                    case CENTRIXLINK_API_MODEL_REPORT:
                        if (isSuccess) {
                            centrixlink.getPreferences().clearTrackingEvents();
                            // The database is reached through the shared instance's context, not
                            // this model's. Both the preferences copy and the stored records are
                            // cleared only after a successful report, so a failure keeps both.
                            DbManager.getInstance(Centrixlink.sharedInstance().getContext()).deleteAll(TrackingEventRecord.class, null);
                        }
                        break;
                    default:
                        break;
                }

            }

        };
    }

    /**
     * Both senders use handler, which initHandler assigns; a response arriving before that would
     * find it null.
     */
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

}
