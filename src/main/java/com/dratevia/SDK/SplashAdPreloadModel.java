/*
 * Preloads a splash ad. preloadSplashAd posts the currently held splash item to preloadSplashAD
 * when the SDK switch allows it. The callback classifies the answer as success (1), empty (0) or
 * error (2) and sends that as Message arg1 to a main-thread handler. A splasherAd in the response
 * is parsed into SplashAdInfo and stored in AdPreloadManager. If its key matches the ad id saved
 * in the "splash" preferences and the saved image file exists, the flag is set at once and no
 * message is sent; otherwise the handler sets the flag and starts the download. An error whose
 * message is JSON with a status field makes the handler rerun cache and storage setup.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告请求相应的异步任务模型类
 */
public class SplashAdPreloadModel extends BaseApi {

    /**
     * Whether a splash preload has been requested. It starts false and is read through
     * isSplashPreloaded().
     */
    private AtomicBoolean preloadFlag = new AtomicBoolean();


    SplashAdPreloadModel(Centrixlink sdk) {
        super(sdk);
        preloadFlag.set(false);
    }

    public boolean isSplashPreloaded() {
        return preloadFlag != null && preloadFlag.get();
    }

    /**
     * The flag is read and then compare-and-set, so if another thread changes it between the two
     * steps this write is dropped, not retried.
     */
    public void setSplashPreloaded(boolean splashPreloaded) {
        if (preloadFlag != null) {
            final boolean current = preloadFlag.get();
            preloadFlag.compareAndSet(current, splashPreloaded);
        }
    }

    @Override
    public RequestListener createCallback() {

        return new RequestListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // r ends true only when splasherAd exists and parses to a non-null SplashAdInfo;
                // the response's requestID is copied into splasherAd first so the parsed info
                // carries it.
                boolean r = false;
                SplashAdInfo info = null;
                if(result.has("splasherAd")){
                    try{
                        JSONObject splasherAd = result.getJSONObject("splasherAd");
                        if(result.has("requestID")){
                            try {
                                splasherAd.put("requestID",result.get("requestID"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        info = SplashAdInfo.fromJson(splasherAd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        r = true;
                        AdPreloadManager.getInstance().setSplashItem(info);
                    }
                }
                Logger.e("resultresult", "" + r);
                if(r){
                    // The parsed ad is compared with the ad id and image path saved in the
                    // "splash" preferences. When that ad's image is already on disk, no success
                    // message is sent and no download starts.
                    SharedPreferences sp = context.getSharedPreferences("splash", Context.MODE_PRIVATE);
                    String adid = sp.getString("splash_adid", "");
                    String imagePath = sp.getString("splash_image_path", "");

                    if (adid.equals(info.getUniqueKey()) && FileUtils.fileExists(imagePath)) {
                        setSplashPreloaded(true);
                    }else{
                        sendPreloadSuccess();
                    }
                }else{
                    sendPreloadEmpty();
                }

            }

            @Override
            public void onError(Error error) {
                // A null error or an empty message counts as no ad. A message that parses as JSON
                // with a "status" key counts as an error, and any other text, including text that
                // is not JSON, also counts as no ad.
                if (error == null || TextUtils.isEmpty(error.getMessage()))
                    sendPreloadEmpty();
                else {
                    try {
                        JSONObject jo = new JSONObject(error.getMessage());
                        if (jo.has("status")) {
                            sendPreloadError();
                        } else {
                            sendPreloadEmpty();
                        }
                    } catch (Exception e) {
                        sendPreloadEmpty();
                    }
                }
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
                // arg1 carries three states: 1 is success, 2 is error, and 0 (empty) matches
                // neither and does nothing here.
                boolean isSuccess = msg.arg1 == 1;
                boolean isError = msg.arg1 == 2;
                switch (apiModel) {
                    case CENTRIXLINK_API_MODEL_SPASHADPRELOAD:
                        if (isSuccess) {
                            setSplashPreloaded(true); //已经预先请求，但未必开屏广告已经加载完成
                            AdPreloadManager.getInstance().downloadSplashItem(new Runnable() {
                                @Override
                                public void run() {
                                    centrixlink.cleanupAd();
                                }
                            });
                        } else if (isError) {
                            // Only an error reply with a status field leads here, and it
                            // reinitialises cache and storage on the main thread.
                            centrixlink.initCacheAndStorage();
                        }
                        break;

                    default:
                        Logger.debug("Centrixlink", "Default : unknow API Model");
                        break;

                }

            }

        };
    }

    /**
     * Each of the three senders needs handler from initHandler and tags the Message with the
     * splash preload model so the handler's switch reaches its case.
     */
    private void sendPreloadSuccess() {
        android.os.Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_SPASHADPRELOAD.getCode();
        msg.arg1 = 1;
        handler.sendMessage(msg);
    }

    private void sendPreloadEmpty() {
        android.os.Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_SPASHADPRELOAD.getCode();
        msg.arg1 = 0;
        handler.sendMessage(msg);
    }

    private void sendPreloadError() {
        android.os.Message msg = Message.obtain();
        msg.what = ApiModel.CENTRIXLINK_API_MODEL_SPASHADPRELOAD.getCode();
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }

    /**
     * Nothing is requested while the preload switch is off. The splash item currently held by
     * AdPreloadManager is passed to the request, which is posted to preloadSplashAD.
     */
    protected void preloadSplashAd() {
        if (SdkConfig.getInstance().getOsaPreloadSwitch()) {
            post("preloadSplashAD", new PreloadSplashRequestItem(AdPreloadManager.getInstance().getSplashItem()));
        }
    }


}
