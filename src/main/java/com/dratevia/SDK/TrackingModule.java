/*
 * Sends tracking URLs as GET requests through the BaseApi client. Each request carries a
 * TrackingTask built with the URL, which passes that URL into a TrackingCallback when the request
 * is built. When a request fails, the callback stores the URL with the current time in
 * milliseconds as a SaveDefaultTrackDataItem, and a success does nothing.
 */
package com.dratevia.SDK;

import android.content.Context;

import com.dratevia.SDK.orm.SaveDefaultTrackDataItem;

import org.json.JSONObject;

public class TrackingModule extends BaseApi {

    TrackingModule(Centrixlink centrixlink) {
        super(centrixlink);
    }

    @Override
    public void initHandler(Context context) {
    }

    protected void trackUrl(String url) {
        get(url, new TrackingTask(url));
    }

    @Override
    public RequestListener createCallback() {
        return new TrackingCallback();
    }

    public static class TrackingCallback implements RequestListener {
        /**
         * Filled in by TrackingTask.buildRequest; onError stores whatever value is held at that
         * point.
         */
        private String trackingUrl;

        public void setTrackingUrl(String trackingUrl) {
            this.trackingUrl = trackingUrl;
        }

        @Override
        public void onSuccess(JSONObject object) {
        }

        @Override
        public void onError(Error error) {
         //跟踪不成功则记入表内
          SaveDefaultTrackDataItem item=new SaveDefaultTrackDataItem();
          item.setTime(System.currentTimeMillis()+"");
          item.setTrackingURL(trackingUrl);
          // Both outcomes of the insert are ignored, so nothing reports whether the failed URL was
          // stored.
          DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(item, new DbCallback() {
              @Override
              public void onSuccess(Object obj) {

              }

              @Override
              public void onError(Error error) {

              }
          });
        }
    }
}
