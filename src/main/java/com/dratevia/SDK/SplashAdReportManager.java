/*
 * Uploads stored splash ad events and clears them once the server accepts them. uploadSplashEvents
 * reads every SplashAdEvent row from the database, adds each one to the given LocalStore, and
 * posts a single reportSplashADStatus request built from that store. The request callback does no
 * work itself: it sends a message with arg1 set to 1 or 0. On success, the handler on the main
 * looper clears both the stored events and the table. Both send methods use the handler, so
 * initHandler must assign it before any result arrives.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

class SplashAdReportManager extends BaseApi{
	SplashAdReportManager(Centrixlink centrixlink){
		super(centrixlink);
	}
    @Override
    public RequestListener createCallback() {
        return new RequestListener() {
            @Override
            public void onSuccess(JSONObject resp) {
                sendReportSuccess();
            }
            @Override
            public void onError(Error error) {
                sendReportFailure();
            }
        };
    }

    @Override
    public void initHandler(final Context context) {
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is used as an index into ApiModel.values(), so this works only when
                // getCode returns the constant's position in the enum.
                ApiModel model = ApiModel.values()[msg.what];
                Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + model);
                // arg1 > 0 means the report request succeeded
                boolean result = msg.arg1 > 0;
                switch (model) {
                    case CENTRIXLINK_API_MODEL_SPASHADREPORT: {
                    	// On failure nothing is cleared, and the rows stay in the database for the
                    	// next upload.
                    	if(result){
                    		centrixlink.getPreferences().clearSplashEvents();
							DbManager.getInstance(Centrixlink.sharedInstance().getContext()).deleteAll(SplashAdEvent.class, null);
                    	}			
                        break;
                    }
                    default:
                        Logger.debug("Centrixlink", "Default : unknow API Model");
                    	break;
                }
            }
        };
    }


    private void sendReportSuccess() {
        Message message = Message.obtain();
        message.what = ApiModel.CENTRIXLINK_API_MODEL_SPASHADREPORT.getCode();
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    private void sendReportFailure(){
        Message message = Message.obtain();
        message.what = ApiModel.CENTRIXLINK_API_MODEL_SPASHADREPORT.getCode();
        message.arg1 = 0;
        handler.sendMessage(message);
    }

	protected void uploadSplashEvents(final LocalStore reporter)
	{
		DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findAll(SplashAdEvent.class, new DbCallback() {
			@Override
			public void onSuccess(Object obj) {
				List<HashMap> list = (List<HashMap>)obj;
				// A null or empty result sends no request.
				if (list!=null && list.size() > 0) {
					for(HashMap hm : list){
						SplashAdEvent event = SplashAdEvent.fromMap(hm);
						if(event != null){
							reporter.addSplashEvent(event);
						}else{
							return;
						}
					}
					// One request carries all the events gathered in the reporter.
					SplashAdReportRequest reportRequest = new SplashAdReportRequest(reporter);
					post("reportSplashADStatus", reportRequest);
				}
			}

			@Override
			public void onError(Error error) {
				// A read error is only logged, and nothing is posted.
				Logger.error("SpashAdReportRequestManager",error.toString());
			}
		}, false);
	}
}
