/*
 * trackEvent stores the request's fields on the reporter, fills the URL macros and sends a GET
 * with an EmptyRequest. createCallback copies those fields into a new listener, which turns the
 * response into a record. Type 1 maps to 302 on success and 303 on failure, and any other type to
 * 300 and 301. A sourceType of 0 takes campaign and creative ids from the current video ad, and
 * any other value takes them from the current splash item, both read when the response arrives.
 */
package com.dratevia.SDK;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends a tracking URL with GET and stores the outcome as a TrackingEventRecord in the database.
 */
public class TrackingReporter extends BaseApi {
    /**
     * trackEvent sets these fields and createCallback reads them; they hold only the latest
     * request.
     */
    int sourceType;
    String extraInfo;
    String trackingUrl;
    String requestId;
    int trackingType;

    TrackingReporter(Centrixlink centrixlink) {
        super(centrixlink);
    }

    @Override
    public RequestListener createCallback() {
        return new RequestListener() {
            // The values are copied when the listener is created, so later changes to the
            // reporter's fields do not reach it.
            int type = TrackingReporter.this.trackingType;
            int sourceType1 = sourceType;
            // Holds the result code, and hides the reporter's field of the same name inside the
            // listener.
            int trackingType;
            String requestId = TrackingReporter.this.requestId;
            String event = trackingUrl;
            String extraInfo = TrackingReporter.this.extraInfo;

            @Override
            public void onSuccess(JSONObject json) {
                Logger.info("trackingiget","success" + json);

                // For example, a type of 1 is recorded as 302, while 0 or 5 is recorded as 300.
                if (type == 1){
                    trackingType=302;
                }else{
                    trackingType=300;

                }

                if(sourceType1 == 0){
                    final AdItem ad = centrixlink.getCurrentAdItem();
                    TrackingEventRecord trackingEvent = new TrackingEventRecord(
                            ad.getCampaignId(),
                            ad.getCreativeId(),
                            requestId,
                            System.currentTimeMillis(),
                            trackingType,
                            sourceType1,
                            event,
                            extraInfo

                    );
                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Logger.info("trackinginsert","success" + o);
                        }

                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert","fail" + error.getMessage());
                        }
                    });
                }else{
                    final SplashAdInfo ad = centrixlink.getCurrentItem();
                    TrackingEventRecord trackingEvent = new TrackingEventRecord(
                            ad.getCampaignId(),
                            ad.getCreativeId(),
                            requestId,
                            System.currentTimeMillis(),
                            trackingType,
                            sourceType1,
                            event,
                            extraInfo

                    );
                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Logger.info("trackinginsert","success" + o);
                        }

                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert","fail" + error.getMessage());
                        }
                    });
                }


            }

            @Override
            public void onError(Error error) {
                // A null error is not logged, but a failure record is still written.
                if (error != null) {
                    Logger.error("trackingiget","failed" + error);
                }

                // Each failure code is one above the matching success code.
                if (type == 1){
                    trackingType=303;
                }else{
                    trackingType=301;

                }

                if(sourceType1 == 0){
                    final AdItem ad = centrixlink.getCurrentAdItem();
                    TrackingEventRecord trackingEvent = new TrackingEventRecord(
                            ad.getCampaignId(),
                            ad.getCreativeId(),
                            requestId,
                            System.currentTimeMillis(),
                            trackingType,
                            sourceType1,
                            event,
                            extraInfo

                    );
                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Logger.info("trackinginsert","success" + o);
                        }

                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert","fail" + error.getMessage());
                        }
                    });
                }else{
                    final SplashAdInfo ad = centrixlink.getCurrentItem();
                    TrackingEventRecord trackingEvent = new TrackingEventRecord(
                            ad.getCampaignId(),
                            ad.getCreativeId(),
                            requestId,
                            System.currentTimeMillis(),
                            trackingType,
                            sourceType1,
                            event,
                            extraInfo

                    );
                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(trackingEvent, new DbCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            Logger.info("trackinginsert","success" + o);
                        }

                        @Override
                        public void onError(Error error) {
                            Logger.error("trackinginsert","fail" + error.getMessage());

                        }
                    });
                }
            }
        };


    }

    @Override
    public void initHandler(Context context) {

    }

    /**
     * Fields are set before get() so the listener built for this request reads them. A null
     * extraInfo is stored as "", but fillTrackingMacros receives the value as passed.
     */
    protected void trackEvent(String event, int type, String requestId, long trackTime, String extraInfo,long maxTime,int sourceType,String playToken,String adID) {
        // trackTime, maxTime, playToken and adID are used only to fill the URL macros.
        setTrackingType(type);
        this.sourceType = sourceType;
        this.requestId = requestId;
        this.extraInfo = extraInfo;
        if(this.extraInfo == null){
            this.extraInfo = "";

        }
        EmptyRequest requester = new EmptyRequest();
        trackingUrl = SdkUtils.fillTrackingMacros(event, requestId,trackTime,extraInfo,maxTime,playToken,adID);
        get(trackingUrl, requester);
    }

    private void setTrackingType(int type) {
        trackingType = type;
    }
}
