/*
 * Sends the preload request and applies its reply. On success it records ifExceed, evicts or
 * refreshes the campaigns listed in evictCampaignIds, and then passes the response to
 * AdPreloadManager.handlePreloadResponse. When eviction deletes rows, that hand-off waits for the
 * delete and a further 500 ms. Success and error both end by notifying Centrixlink that the
 * preload request finished and its response was handled. A main-looper handler reacts to the
 * low-row message by loading a video ad.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dratevia.SDK.orm.ADFileDataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class PreloadApiModel extends BaseApi {

    PreloadApiModel(Centrixlink centrixlink) {
        super(centrixlink);
    }

    @Override
    public RequestListener createCallback() {
        return new RequestListener() {
            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    // ifExceed is read as an int; if it is not one, the exception skips eviction,
                    // and the catch below still handles the response.
                    if(response.has("ifExceed")){
                        centrixlink.setExceedCount(response.getInt("ifExceed"));
                    }
                    if (response.has("evictCampaignIds")) {
                        JSONArray evictCampaignIds = response.getJSONArray("evictCampaignIds");
                        processPreloadAds(evictCampaignIds,response);
                    } else {
                        AdPreloadManager.getInstance().handlePreloadResponse(response);
                    }
                }catch (Exception e){
                    AdPreloadManager.getInstance().handlePreloadResponse(response);
                    e.printStackTrace();
                }
                // Called as soon as processPreloadAds returns, even though handlePreloadResponse
                // may still be waiting on database callbacks or a delayed post.
                centrixlink.onPreloadRequestFinished();
                centrixlink.onPreloadResponseHandled();
            }

            // Both completion notifications are sent for every error, whatever its message.
            @Override
            public void onError(Error error) {
                // Only an error with a non-empty message is logged and run through the JSON
                // tokenizer; parse failures are printed and go no further.
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    Logger.error("Centrixlink", "DDDDDDDDDDDDD" + ErrorCode.API_ERROR_CODE_PRELOAD.toString(), error.getMessage());
                    try {
                        JSONTokener jsonTokener = new JSONTokener(error.getMessage());
                        if (jsonTokener != null) {
                            jsonTokener.nextValue();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                centrixlink.onPreloadRequestFinished();
                centrixlink.onPreloadResponseHandled();
            }
        };
    }

    @Override
    public void initHandler(Context context) {
        // msg.what is used as an index into ApiModel.values(), so it must be a valid ordinal or
        // the lookup throws. The preload-list message does nothing, and the low-row message starts
        // loadVideoAd on the main thread.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ApiModel apiModel = ApiModel.values()[msg.what];
                Logger.debug("Centrixlink", "CentrixlinkAPIModel :" + apiModel);
                switch (apiModel) {
                    case CENTRIXLINK_API_MODEL_PRELOADADLIST:
                        break;
                    case CENTRIXLINK_API_MODEL_PRELOADADLIST_LOW_ROW:
                        centrixlink.loadVideoAd();
                        break;
                    default:
                        Logger.debug("Centrixlink", "Default : unknow API Model");
                        break;
                }
            }
        };
    }

    /**
     * Sorts each evict entry. An entry with expireTime 0 becomes an eviction candidate, unless it
     * is the current ad while an ad is playing; then its row is refreshed with reloadCampaign. An
     * entry with an expire time is always refreshed. With campaign 42 current and playing, an
     * entry for 42 is refreshed and one for 7 is evicted; with nothing playing, 42 is evicted too.
     * An entry that fails with a JSONException is skipped.
     */
    private void processPreloadAds(JSONArray evictCampaignIds, final JSONObject response){
        if (evictCampaignIds != null && evictCampaignIds.length() > 0) {
            int lg = evictCampaignIds.length();
            List<AdItem> tempList = new ArrayList<>();
            for (int i = 0; i < lg; i++) {
                try {
                    JSONObject jo = (JSONObject) evictCampaignIds.get(i);
                    AdItem item = AdItem.fromJson(jo);

                    if (item.getExpireTime() == 0) {
                        if (centrixlink.getCurrentAdItem() != null) {
                            if (centrixlink.isAdPlaying()) {
                                if (item.getCampaignId() != centrixlink.getCurrentAdItem().getCampaignId()) {
                                    // can do this evict
                                    tempList.add(item);
                                } else {
                                    //将播放中的广告更新最新的数据到数据库和内存中
                                    AdPreloadManager.getInstance().reloadCampaign(item.getCampaignId(), jo);
                                }
                            } else {
                                //没有广告正在播放，可以直接evict这个广告
                                // can do this evict
                                tempList.add(item);
                            }
                        } else {
                            // can do this evict
                            tempList.add(item);
                        }
                    } else {
                        // ads with an expire time are updated instead of evicted
                        AdPreloadManager.getInstance().reloadCampaign(item.getCampaignId(), jo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //here will delete the video cache directory and item of the exceed ad
            final int size = tempList.size();
            if (tempList.size() > 0) {
                final String[] ids = new String[size];
                // Fills one slot per candidate. A candidate whose campaign matches the current ad
                // leaves its slot null, which happens when that ad is current but not playing.
                // With current ad 42 and candidates 42 and 7, ids becomes null and "7".
                for (int i = 0; i < size; i++) {
                    if (Centrixlink.sharedInstance().getCurrentAdItem() != null) {
                        if (tempList.get(i).getCampaignId() != Centrixlink.sharedInstance().getCurrentAdItem().getCampaignId()) {
                            ids[i] = String.valueOf(tempList.get(i).getCampaignId());
                        }
                    } else {
                        ids[i] = String.valueOf(tempList.get(i).getCampaignId());
                    }
                }

                // Reads every stored row so that the evicted items, with their file locations, are
                // known before their rows are deleted.
                DbManager.getInstance(context).findAll(AdItem.class, new DbCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                        List<AdItem> list = new ArrayList<>();
                        if (hlist != null && hlist.size() > 0) {
                            for (HashMap<String, Object> map : hlist) {
                                list.add(AdItem.fromMap(map));
                            }
                            // Maps each id to the first stored row with that campaign id; null
                            // slots match nothing, and an id with no stored row is left out.
                            final Map<String, AdItem> evictItems = new HashMap<>();
                            int sizelist=list.size();
                            for(int i=0;i<ids.length;i++){
                                for(int j=0;j<sizelist;j++){
                                    if(String.valueOf(list.get(j).getCampaignId()).equals(ids[i])){
                                        try {
                                            evictItems.put(String.valueOf(list.get(j).getCampaignId()), list.get(j));
                                            break;
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // On a successful delete, the memory list is reloaded and each evicted
                            // ad's video, end card and zip files are removed unless a file record
                            // still uses the same MD5. The response is then parsed 500 ms later on
                            // the SDK handler. A failed delete parses the response at once without
                            // removing files.
                            DbManager.getInstance(context).delete(AdItem.class, "campaignID", ids, new DbCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    AdPreloadManager.getInstance().queryAdList(false, false);

                                    //delete the unnecessary video and zip when the ad will be evicted
                                    for (Map.Entry<String, AdItem> entry : evictItems.entrySet()) {
                                        final AdItem item = entry.getValue();
                                        DbManager.getInstance(context).findByField(ADFileDataItem.class, "videoMD5", item.getVideoMd5(), new DbCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                                                if (hlist == null || hlist.size() == 0) {
                                                    FileCache.getInstance().deleteDirectoryAsync(item.getVideoFile().getAbsolutePath());
                                                }
                                            }

                                            @Override
                                            public void onError(Error error) {

                                            }
                                        }, false);

                                        DbManager.getInstance(context).findByField(ADFileDataItem.class, "endCardMD5", item.getEndCardMd5(), new DbCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                                                if (hlist == null || hlist.size() == 0) {
                                                    FileCache.getInstance().deleteDirectoryAsync(item.getEndCardFile().getParent());
                                                    FileCache.getInstance().deleteDirectoryAsync(item.getZipFile().getAbsolutePath());

                                                }
                                            }

                                            @Override
                                            public void onError(Error error) {

                                            }
                                        }, false);
                                    }
                                    centrixlink.getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdPreloadManager.getInstance().handlePreloadResponse(response);
                                        }
                                    },500);
                                }

                                @Override
                                public void onError(Error error) {
                                    AdPreloadManager.getInstance().handlePreloadResponse(response);
                                }
                            });
                        } else {
                            // No stored ads, so nothing to delete: the response is handled at once.
                            AdPreloadManager.getInstance().handlePreloadResponse(response);
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        // If the stored rows cannot be read, nothing is deleted and the response
                        // is parsed at once.
                        AdPreloadManager.getInstance().handlePreloadResponse(response);
                    }
                }, false);
            } else {
                // No candidate was left because every entry was refreshed or skipped, so the
                // response is parsed at once.
                AdPreloadManager.getInstance().handlePreloadResponse(response);
            }
        } else {
            // An empty evict list: the response is handled at once.
            AdPreloadManager.getInstance().handlePreloadResponse(response);
        }
    }


    /**
     * Returns without posting when the current network is not allowed by the SDK settings.
     * Otherwise the ad is marked ready before the request is sent, whatever its result. The
     * request carries the preferences, the stored ads that have an end card file, and both flags.
     */
    protected void requestPreload(boolean preloadInCached, final int preloadFlag) {
        if (!SdkUtils.isNetworkAllowed(context)) {
            Logger.warn("Centrixlink", "current network status not match config.");
            return;
        }
        Centrixlink.sharedInstance().setAdReady(true);

        PreloadRequest preloadRequest = new PreloadRequest(centrixlink.getPreferences(), AdPreloadManager.getInstance().getOnlineReadyAds(), preloadInCached, preloadFlag);
        post(EndpointConfig.adEndpoint, preloadRequest);
    }
}
