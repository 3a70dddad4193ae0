/*
 * Keeps the cache of preloaded ads. A single shared instance parses preload responses into ad
 * items, downloads their files and stores them in the database, and mirrors the stored rows in an
 * in-memory list ordered by score and then creation time. A successful insert triggers a trim that
 * caps the table at the configured cache size, reloads the list and removes files that no stored
 * file record still refers to; eviction by creation time and campaign updates follow the same
 * pattern of delete or update, then reload. The splash ad is kept apart in a volatile field that
 * can be saved to and loaded from a file in the cache directory. The database steps run through
 * callbacks, so list reloads and file deletions happen after the public methods return.
 */
package com.dratevia.SDK;

import android.content.Context;

import com.dratevia.SDK.orm.ADFileDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdPreloadManager {
    /**
     * Mirror of the stored ad rows, replaced as a whole by setAdList after each query. It is null
     * after clearAdCache, and getAdList covers that by creating an empty list.
     */
    private ArrayList<AdItem> adList;
    /**
     * Read by the background thread of saveSplashItem; volatile makes a write from another thread
     * visible to it.
     */
    private volatile SplashAdInfo splashItem;
    /**
     * Created on first use in getDownloader, which is synchronized so that concurrent callers
     * share one downloader.
     */
    private AdDownloader downloadManager;

    private AdPreloadManager() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM runs class
     * initialization once, so exactly one instance is created without explicit locking.
     */
    private static class InstanceHolder {
        final static AdPreloadManager instance = new AdPreloadManager();
    }

    public static AdPreloadManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Each list replacement also empties usedAdsOffline on the shared Centrixlink, so that set is
     * reset on every reload from the database and on clearAdCache. This is synchronized with
     * getAdList, so the field is read and written under the same lock.
     */
    public synchronized void setAdList(ArrayList<AdItem> adList) {
        this.adList = adList;
        Centrixlink.sharedInstance().usedAdsOffline.clear();
    }

    /**
     * Processes ads in the order given. An ad that is already downloaded is inserted at once; one
     * not yet downloaded is inserted only from its download callback. With a limit of 3 and five
     * ads, only the first three are handled; a limit of 0 handles none.
     */
    public void preloadAds(final List<AdItem> ads) {
        // a negative count means every ad is preloaded
        int preloadNum = getPreloadCount(Centrixlink.sharedInstance().getContext());
        if (preloadNum < 0) {
            for (final AdItem item : ads) {
                if (!item.isDownloaded()) {
                    downloadAd(item, new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the runnable is registered through whenReady,
                            // and the item is stored only if it counts as downloaded at that
                            // moment; otherwise it is dropped with a log line.
                            if (item.isDownloaded()) {
                                insertAd(item);
                            } else {
                                Logger.info("Centrixlink_Preload", "download Failed 1");
                            }
                        }
                    });
                } else {
                    insertAd(item);
                }
            }
        } else {
            // Takes the first preloadNum ads in response order, or all of them when fewer came.
            for (int i = 0; i < preloadNum && i < ads.size(); i++) {
                final AdItem adItem = ads.get(i);
                if (!adItem.isDownloaded()) {
                    downloadAd(adItem, new Runnable() {
                        @Override
                        public void run() {
                            if (adItem.isDownloaded()) {
                                insertAd(adItem);
                            } else {
                                Logger.info("Centrixlink_Preload", "download Failed 2");
                            }
                        }
                    });
                } else {
                    insertAd(adItem);
                }
            }
        }
    }

    /**
     * Writes the fields of the given campaign JSON over every stored row with that campaignID,
     * then reloads the memory list with isRefreshCache set, so no preload check message follows. A
     * failed update is silent and leaves the list as it was.
     */
    void reloadCampaign(long campaignId, JSONObject jo) {
        Map<String, Object> map = null;
        try {
            map = SdkUtils.jsonToMap(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).update(AdItem.class, map, "campaignID", new String[]{String.valueOf(campaignId)}, new DbCallback() {
            @Override
            public void onSuccess(Object result) {

                AdPreloadManager.getInstance().queryAdList(false, true);
            }

            @Override
            public void onError(Error error) {

            }
        });
    }

    /**
     * Accepts two response shapes: a preloadVideos array of ads, or a bid response carrying id,
     * seatbid and request_params. In both shapes each ad gets a responsedRid taken from the
     * response's request id and is built with fromRtbResponse, and the whole list goes to
     * preloadAds once. Any exception, such as a missing request_params or bid key, is printed and
     * drops the whole response, because preloadAds runs only after every item has parsed. An empty
     * array, or a response with neither shape, preloads nothing.
     */
    public void handlePreloadResponse(JSONObject response) {
        List<AdItem> list = new ArrayList<>();
        try {
            if (response.has("preloadVideos")) {
                final JSONArray ads = response.getJSONArray("preloadVideos");
                int itemCount = ads.length();
                if (itemCount > 0) {
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject j = ads.getJSONObject(i);
                        // The top-level requestID is copied into each ad, under the key
                        // fromRtbResponse reads, so it is stored with the item.
                        if (response.has("requestID")) {
                            j.putOpt("responsedRid", response.getString("requestID"));
                        }
                        list.add(AdItem.fromRtbResponse(j, null));
                    }
                    preloadAds(list);
                }
            } else if (response.has("id") && response.has("seatbid")) {
                JSONObject req = response.getJSONObject("request_params");
                JSONArray seatBid = response.getJSONArray("seatbid");
                int itemCount = seatBid.length();
                if (itemCount > 0) {
                    for (int i = 0; i < itemCount; i++) {
                        JSONObject seat = seatBid.getJSONObject(i);
                        // The branch already requires id, so every seat gets requestID here, and
                        // the bid loop below copies it into each bid as responsedRid.
                        if (response.has("id")) {
                            seat.putOpt("requestID", response.getString("id"));
                        }

                        JSONArray bidObject = seat.getJSONArray("bid");
                        if (bidObject != null && bidObject.length() > 0) {
                            for (int y = 0; y < bidObject.length(); y++) {
                                JSONObject j = bidObject.getJSONObject(y);
                                j.put("responsedRid", seat.getString("requestID"));
                                // Unlike the preloadVideos branch, each bid is parsed together
                                // with the request_params object.
                                list.add(AdItem.fromRtbResponse(j, req));
                            }
                        }

                    }
                    preloadAds(list);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the limit by connection. Mobile is checked first, so a device reporting both
     * connections gets the mobile limit; with neither, -1 is returned, which preloadAds treats as
     * no limit.
     */
    private int getPreloadCount(Context context) {
        if (NetworkUtils.isMobileConnected(context)) {
            return SdkConfig.getInstance().getPreloadNumUnderMobile();
        }

        if (NetworkUtils.isWifiConnected(context)) {
            return SdkConfig.getInstance().getPreloadNumUnderWifi();
        }

        return -1;
    }

    /**
     * Deletion runs asynchronously, so the splashItem file may still exist right after this
     * returns; a missing file does nothing.
     */
    public void deleteSplashCache(Context context) {
        String dir = SdkUtils.cacheDirPath(context);
        File file = new File(dir + "/splashItem");
        if (file.exists()) {
            FileCache.getInstance().deleteDirectoryAsync(file.getAbsolutePath());
        }


    }

    /**
     * Starts a new thread on each call and saves whatever splashItem holds when that thread runs,
     * not when this method was called. A null item writes nothing, so an older saved file is kept.
     */
    public void saveSplashItem(final Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.warn("Centrixlink_Preload", "saveItembefore" + splashItem);
                String dir = SdkUtils.cacheDirPath(context);
                if (splashItem != null) {
                    Logger.warn("Centrixlink_Preload", "saveItem" + splashItem.toString());
                    SdkUtils.saveObject(dir + "/splashItem", splashItem);
                }
            }
        }.start();
    }

    /**
     * Reads the saved splash item on the calling thread; when nothing is loaded, the current
     * splashItem is left unchanged.
     */
    public void loadSplashItem(Context context) {
        String dir = SdkUtils.cacheDirPath(context);
        final SplashAdInfo ad = (SplashAdInfo) SdkUtils.loadObject(dir + "/splashItem");
        if (ad != null) {
            splashItem = ad;
            getInstance().setSplashItem(splashItem);
        }
    }

    /**
     * Rebuilds the memory list from all stored rows, highest score first and newest first among
     * equal scores. When isRefreshCache is false a preload check message is sent, and when
     * isLoading is true the first preload message is sent. Both are sent even when the query
     * fails, after the list has been set to empty.
     */
    public void queryAdList(final boolean isLoading, final boolean isRefreshCache) {
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).find(AdItem.class, null, null, null,
                DbManager.buildOrderClause(new String[]{"score", "createTime"}, new String[]{"desc", "desc"}), new DbCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                        List<AdItem> list = new ArrayList<>();
                        if (hlist != null && hlist.size() > 0) {
                            for (HashMap<String, Object> map : hlist) {
                                list.add(AdItem.fromMap(map));
                            }
                        }

                        setAdList((ArrayList) list);
                        if (!isRefreshCache) {
                            Centrixlink.sharedInstance().sendPreloadCheckMessage();
                        }

                        if (isLoading) {
                            Centrixlink.sharedInstance().sendFirstPreloadMessage();
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        Logger.debug("Centrixlink_Preload", "findAll TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                        setAdList(new ArrayList<AdItem>());
                        if (!isRefreshCache) {
                            Centrixlink.sharedInstance().sendPreloadCheckMessage();
                        }

                        if (isLoading) {
                            Centrixlink.sharedInstance().sendFirstPreloadMessage();
                        }
                    }
                }, false);
    }

    /**
     * Counts the splash play in memory only. splashItem must be non-null, and the new count
     * reaches the file only on a later saveSplashItem.
     */
    protected void recordSplashPlay() {
        splashItem.incrementPlayCount();
    }

    /**
     * Increments the count on the passed item and writes it to the rows with its campaignID.
     * Passing false keeps updatePlayCount away from the memory list, which changes only if the
     * passed item is itself one of its entries.
     */
    public void recordPlay(AdItem item) {
        item.incrementPlayCount();
        updatePlayCount(false, item.getCampaignId(), item.getPlayCount());
    }

    /**
     * Empties the memory list, which also resets usedAdsOffline through setAdList, then deletes
     * every stored ad row asynchronously; downloaded files stay on disk.
     */
    public void clearAdCache(Context context) {
        setAdList(null);
        deleteAdTable(context);
    }

    /**
     * Synchronized so that two first callers cannot each create a downloader.
     */
    private synchronized AdDownloader getDownloader() {
        if (downloadManager == null) {
            downloadManager = new AdDownloader();
        }
        return downloadManager;
    }

    public SplashAdInfo getSplashItem() {
        return splashItem;
    }

    protected void setSplashItem(SplashAdInfo item) {
        this.splashItem = item;
    }

    /**
     * callback runs on every ready notification, whatever the file type; a failed download only
     * logs.
     */
    public void downloadSplashItem(final Runnable callback) {
        getDownloader().downloadSplashAd(splashItem, new DownloadCallback() {
            @Override
            public void onFileReady(String file, FileAdType adtype, boolean ready) {
                Logger.debug("Centrixlink_Preload", "downloadSplashADItem:  onADItemDownloadChanged ");
                if (ready)
                    callback.run();
            }
        }, true);
    }

    /**
     * Only a ready notification registers callback through whenReady. Any other notification is
     * logged as a failed download.
     */
    public void downloadAd(final AdItem adItem, final Runnable callback) {
        getDownloader().downloadAdFiles(adItem, new DownloadCallback() {
            @Override
            public void onFileReady(final String file, FileAdType adtype, boolean ready) {
                if (ready) {
                    adItem.whenReady(callback);
                    Logger.info("Centrixlink_Preload", "download fininshed: " + file + ", type= " + adtype);
                } else {
                    Logger.info("Centrixlink_Preload", "download failed: " + file + ", type= " + adtype);
                }
            }
        }, false);
    }

    /**
     * Each successful insert runs trimAdList, so the table is capped and the memory list is
     * reloaded after every stored ad. A failed insert is only logged, and the list is not
     * reloaded.
     */
    public void insertAd(AdItem ad) {
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).insert(ad, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                trimAdList();
                Logger.info("Centrixlink_Preload", "insert TABLE_ADDOWNLOAD success ");
            }

            @Override
            public void onError(Error error) {
                Logger.info("Centrixlink_Preload", "insert TABLE_ADDOWNLOAD failed :  " + error.getMessage());
            }
        });
    }

    /**
     * Reads all rows in rank order and, when there are more than cacheTop, removes the first
     * cacheTop from the copy so that only the overflow remains. With cacheTop 10 and 13 rows, for
     * example, the ads ranked 11th to 13th remain. After deleteBeyondMaxCount succeeds, the memory
     * list is reloaded and each overflow ad's files are removed unless a file record still uses
     * them. An empty table does nothing, not even a reload.
     */
    private void trimAdList() {
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).find(AdItem.class, null, null, null,
                DbManager.buildOrderClause(new String[]{"score", "createTime"}, new String[]{"desc", "desc"}), new DbCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                        final List<AdItem> list = new ArrayList<>();
                        if (hlist != null && hlist.size() > 0) {
                            for (HashMap<String, Object> map : hlist) {
                                list.add(AdItem.fromMap(map));
                            }

                            if (list.size() > SdkConfig.getInstance().getCacheTop()) {
                                for (int i = 0; i < SdkConfig.getInstance().getCacheTop(); i++) {
                                    list.remove(0);
                                }

                                // delete Table TABLE_ADDOWNLOAD 大于 top 的部分
                                DbManager.getInstance(Centrixlink.sharedInstance().getContext()).deleteBeyondMaxCount(AdItem.class,
                                        "campaignID", new String[]{"score", "createTime"}, new String[]{"desc", "desc"},
                                        String.valueOf(SdkConfig.getInstance().getCacheTop() + 100),
                                        String.valueOf(SdkConfig.getInstance().getCacheTop()), new DbCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                // Both flags are false, so this reload also sends
                                                // the preload check message.
                                                AdPreloadManager.getInstance().queryAdList(false, false);
                                                int size = list.size();
                                                for (int i = 0; i < size; i++) {
                                                    // Copied into a final local because the anonymous
                                                    // callbacks below capture it and run after the loop
                                                    // has moved on.
                                                    final int index = i;
                                                    // 删除视频文件
                                                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findByField(ADFileDataItem.class,
                                                            "videoMD5", list.get(index).getVideoMd5(), new DbCallback() {
                                                                @Override
                                                                public void onSuccess(Object result) {
                                                                    List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                                                                    // The video directory is removed only when no
                                                                    // ADFileDataItem row has this video MD5, so a file
                                                                    // shared with another record stays.
                                                                    if (hlist == null || hlist.size() == 0) {
                                                                        FileCache.getInstance().deleteDirectoryAsync(list.get(index).getVideoFile().getAbsolutePath());
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Error error) {

                                                                }
                                                            }, false);

                                                    // 删除end card
                                                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findByField(ADFileDataItem.class,
                                                            "endCardMD5", list.get(index).getEndCardMd5(), new DbCallback() {
                                                                @Override
                                                                public void onSuccess(Object result) {
                                                                    List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                                                                    if (hlist == null || hlist.size() == 0) {
                                                                        // For the end card, both the parent directory of the
                                                                        // end card file and the zip file are removed.
                                                                        FileCache.getInstance().deleteDirectoryAsync(list.get(index).getEndCardFile().getParent());
                                                                        FileCache.getInstance().deleteDirectoryAsync(list.get(index).getZipFile().getAbsolutePath());
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Error error) {

                                                                }
                                                            }, false);
                                                }

                                            }

                                            @Override
                                            public void onError(Error error) {
                                                Logger.info("Centrixlink_Preload", "deleteBeyondMaxCount TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                                            }
                                        });

                            } else {
                                AdPreloadManager.getInstance().queryAdList(false, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Error error) {
                        Logger.debug("Centrixlink_Preload", "findAll TABLE_ADDOWNLOAD failed :    " + error.getMessage());
                    }
                }, false);
    }

    /**
     * Looks up the rows with the given createTime. For each row with expireTime 0, it deletes all
     * rows with that createTime, reloads the memory list and removes the video, end card and zip
     * files that no file record still refers to. A row with an expire time, no matching row, or a
     * failed delete sends a preload check message instead. On the success path that message comes
     * from queryAdList, whose isRefreshCache is false. A failed lookup does nothing.
     */
    public void deleteAdByCreateTime(final String createTime) {
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).find(AdItem.class, null, "createTime=?", new String[]{createTime}, null, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                if (hlist != null && hlist.size() > 0) {
                    for (HashMap<String, Object> map : hlist) {
                        final AdItem adItem = AdItem.fromMap(map);

                        if (adItem.getExpireTime() == 0) {
                            DbManager.getInstance(Centrixlink.sharedInstance().getContext()).delete(AdItem.class, "createTime", new String[]{createTime}, new DbCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    AdPreloadManager.getInstance().queryAdList(false, false);
                                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findByField(ADFileDataItem.class, "videoMD5",
                                            adItem.getVideoMd5(), new DbCallback() {
                                                @Override
                                                public void onSuccess(Object result) {
                                                    List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                                                    if (hlist == null || hlist.size() == 0) {
                                                        FileCache.getInstance().deleteDirectoryAsync(adItem.getVideoFile().getAbsolutePath());
                                                    }
                                                }

                                                @Override
                                                public void onError(Error error) {
                                                }
                                            }, false);

                                    DbManager.getInstance(Centrixlink.sharedInstance().getContext()).findByField(ADFileDataItem.class, "endCardMD5",
                                            adItem.getEndCardMd5(), new DbCallback() {
                                                @Override
                                                public void onSuccess(Object result) {
                                                    List<HashMap<String, Object>> hlist = (List<HashMap<String, Object>>) result;
                                                    if (hlist == null || hlist.size() == 0) {
                                                        FileCache.getInstance().deleteDirectoryAsync(adItem.getEndCardFile().getParent());
                                                        FileCache.getInstance().deleteDirectoryAsync(adItem.getZipFile().getAbsolutePath());
                                                    }
                                                }

                                                @Override
                                                public void onError(Error error) {

                                                }
                                            }, false);
                                }

                                @Override
                                public void onError(Error error) {
                                    Centrixlink.sharedInstance().sendPreloadCheckMessage();
                                }
                            });
                        } else {
                            Centrixlink.sharedInstance().sendPreloadCheckMessage();
                        }
                    }
                } else {
                    Centrixlink.sharedInstance().sendPreloadCheckMessage();
                }

            }

            @Override
            public void onError(Error error) {
            }
        }, false);
    }

    /**
     * True while the downloader has pending tasks; creates the downloader if it does not exist
     * yet.
     */
    boolean isDownloading() {
        return getDownloader().hasPendingTasks();
    }

    public void cancelDownloads() {
        getDownloader().clearAll();
    }


    /**
     * Removes every stored ad row; success does nothing further, so the memory list stays as the
     * caller left it.
     */
    private void deleteAdTable(Context context) {
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).deleteAll(AdItem.class, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(Error error) {
                Logger.debug("Centrixlink_Preload", "delete  DB TABLE_ADDOWNLOAD failed    " + error.getMessage());
            }
        });
    }

    /**
     * Returns a new list of the memory-list ads that have an end card file, in rank order;
     * requestPreload sends these with the preload request. Ads without one are only logged.
     */
    public ArrayList<AdItem> getOnlineReadyAds() {
        ArrayList<AdItem> ads = new ArrayList<>();
        List<AdItem> adlist = getAdList();
        for (AdItem item : adlist) {
            if (item.hasEndCardFile()) {
                ads.add(item);
            } else {
                Logger.debug("Centrixlink_Preload", "onlineReadyPreloadADList: " + item.toString());
            }
        }
        return ads;
    }

    /**
     * Walks a snapshot of the memory list in rank order and returns the first ad whose expireTime
     * is 0 or later than now in milliseconds. With now at 1000 and expire times 500 and 0, the
     * second ad is returned. When every ad has expired the first one is still returned, so null
     * comes only from an empty list.
     */
    protected AdItem getNextAd() {
        // next ad could be null
        long curTime = System.currentTimeMillis();
        final CopyOnWriteArrayList<AdItem> list = new CopyOnWriteArrayList<>(AdPreloadManager.getInstance().getAdList());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            AdItem item = list.get(i);
            if (item.getExpireTime() == 0 || (item.getExpireTime() != 0 && item.getExpireTime() > curTime)) {
                return item;
            }
        }
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Returns the list object itself, not a copy. The lock covers only this field access, so a
     * caller that iterates keeps the list it got even if setAdList replaces the field meanwhile.
     */
    public synchronized ArrayList<AdItem> getAdList() {
        if (adList == null) {
            adList = new ArrayList<>();
        }
        return adList;
    }

    /**
     * Stores playCount in every row with the campaign id. Only after the write succeeds, and only
     * when isChangeMemoryCache is true, is the count set on the first memory-list ad with that
     * campaign id. A failed write changes nothing.
     */
    public void updatePlayCount(boolean isChangeMemoryCache, final long campaignId, final int playCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("playCount", playCount);
        DbManager.getInstance(Centrixlink.sharedInstance().getContext()).update(AdItem.class, map, "campaignID", new String[]{String.valueOf(campaignId)}, new DbCallback() {
            @Override
            public void onSuccess(Object result) {
                if (isChangeMemoryCache) {
                    int size = AdPreloadManager.getInstance().getAdList().size();
                    for (int i = 0; i < size; i++) {
                        if (campaignId == AdPreloadManager.getInstance().getAdList().get(i).getCampaignId()) {
                            AdPreloadManager.getInstance().getAdList().get(i).setPlayCount(playCount);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Error error) {

            }
        });
    }
}
