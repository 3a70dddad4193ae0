/*
 * Holds the single tracking configuration for the process and moves stored tracking rows to the
 * log endpoint. Setup is a chain of setters followed by start; only start makes the reporter
 * visible to Analytics and CrashHandler. Calling start with enabled false leaves any earlier
 * reporter in place. upload wraps the rows in a one-off EventBatchSender whose postEvents adds
 * app, device and request data, and the callback deletes the rows the server accepted.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.text.TextUtils;

import com.dratevia.SDK.orm.BuryPointDataItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide set-up of event tracking. The setters only store their values and return this for
 * chaining; start installs the crash handler and keeps the reporter that Analytics forwards to.
 */
public class BuryPointManager {

    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static final BuryPointManager instance = new BuryPointManager();

    /**
     * Stored only; nothing reads them yet.
     */
    private long maxFileSize;
    private String logDir;
    private boolean enabled;
    /**
     * start copies this into reporter, so a later setCrashLogReporter call has no effect until
     * start runs again.
     */
    private CrashLogReporter crashLogReporter;
    /**
     * The reporter kept by start, or null before start or when tracking is disabled.
     */
    private volatile CrashReporter reporter;

    private BuryPointManager() {
    }

    public static BuryPointManager getInstance() {
        return instance;
    }

    public BuryPointManager setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public BuryPointManager setLogDir(Context context, String logDir) {
        this.logDir = logDir;
        return this;
    }

    public BuryPointManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public BuryPointManager setCrashLogReporter(CrashLogReporter crashLogReporter) {
        this.crashLogReporter = crashLogReporter;
        return this;
    }

    /**
     * When enabled, installs the reporter as the uncaught-exception reporter and keeps it for
     * Analytics. Otherwise nothing is reported.
     */
    public void start(Context context) {
        if (!enabled) {
            return;
        }
        // With a null crashLogReporter, reporter becomes null and Analytics drops events.
        CrashHandler.getInstance().setReporter(crashLogReporter);
        reporter = crashLogReporter;
    }

    CrashReporter getReporter() {
        return reporter;
    }

    /**
     * Moves the queued events into the database.
     */
    public void flush() {
        EventReporter.flushEvents();
    }

    /**
     * Posts the rows as the "events" of one body to EndpointConfig.logEndpoint (none when it is
     * empty). On success the sent rows are deleted from BuryingPointTable by their timestamp; on
     * error they stay for the next upload.
     */
    public void upload(ArrayList rows) {
        // Checked before any work, so without a log endpoint the rows stay in the database
        // untouched.
        if (TextUtils.isEmpty(EndpointConfig.logEndpoint)) {
            return;
        }
        final Context context = Centrixlink.sharedInstance().getContext();
        // Only postEvents is supplied here. The events object, trackingList and callback it
        // receives come from EventBatchSender.
        new EventBatchSender(context) {
            @Override
            protected void postEvents(JSONObject events, final List trackingList, final SendCallback callback) {
                // The post task reads app.appID, device.ua and request.UDID, so the BASE parts and
                // a "request" object join "events".
                ApiClient client = Centrixlink.sharedInstance().getAppInfo();
                JSONObject request = new JSONObject();
                try {
                    // Each upload gets a fresh request ID made from the current time.
                    request.put("requestID", SdkUtils.generateRequestId(new Date()));
                    request.put("UDID", Centrixlink.sharedInstance().getPreferences().getUDID());
                    events.put("app", RequestInfoBuilder.getAppInfo(context));
                    events.put("device", RequestInfoBuilder.getDeviceInfo(context));
                    events.put("request", request);
                } catch (JSONException e) {
                    // A JSON error is only printed, and the upload goes on with whatever parts
                    // were added.
                    e.printStackTrace();
                }
                String url = SdkUtils.buildRequestUrl(events, "POST", EndpointConfig.logEndpoint, client.getEndpoint(), client.getApiKey(), client.getAccessToken());
                // The reply data is ignored. On success the batch handed to postEvents, not the
                // server reply, goes to the callback, so deletion covers exactly the rows that
                // were sent.
                client.post(events, url, "log", new RequestListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        callback.onSuccess(trackingList);
                    }

                    @Override
                    public void onError(Error err) {
                        callback.onError(err);
                    }
                }, "0");
            }
        }.sendEvents(rows, new SendCallback() {
            @Override
            public void onSuccess(List sent) {
                String[] timestamps = new String[sent.size()];
                for (int i = 0; i < timestamps.length; i++) {
                    // Each row is a map whose timestamp value, turned into text, is the deletion
                    // key; a row without one yields the text null.
                    timestamps[i] = String.valueOf(((Map) sent.get(i)).get("timestamp"));
                }
                DbManager.getInstance(context).delete(BuryPointDataItem.class, "timestamp", timestamps, null);
            }

            @Override
            public void onError(Error error) {
                Logger.warn("BuryPointManager", "upload failed: " + error.getMessage());
            }
        });
    }
}
