/*
 * Builds the JSON body of the preload bid request when the request task calls buildRequest. It
 * reads the screen size and device facts through DeviceUtils and the SDK singleton, sizes one
 * video impression, and fills a DeviceSpec. It puts the constructor's values into the builder's
 * ext, then hands builder, impression and device to the client's buildBidRequest. The fields are
 * set once in the constructor and read only in buildRequest.
 */
package com.dratevia.SDK;

import android.content.Context;

import com.dratevia.SDK.c.request.DeviceSpec;
import com.dratevia.SDK.c.request.Impression;
import com.dratevia.SDK.c.request.RequestBuilder;
import com.dratevia.SDK.c.request.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RTB preload body: an OpenRTB BidRequest with one video impression sized to the screen, the
 * device, and in "ext.centrixlink" the UDID, the allowed orientations, share support and the
 * campaigns already cached.
 */
class PreloadRequest extends RequestBodyBuilder {
    private final LocalStore prefs;
    /**
     * May be null, in which case cachedCampaignIds is sent as an empty array. The list is held by
     * reference, so changes made to it before buildRequest runs show up in the request.
     */
    private final ArrayList<AdItem> onlineReadyAds;
    private final boolean shareSupported;
    /**
     * 30 all, 24 landscape only, 2 portrait only.
     */
    private final int orientationFlags;

    PreloadRequest(LocalStore prefs, ArrayList<AdItem> onlineReadyAds, boolean shareSupported, int orientationFlags) {
        this.prefs = prefs;
        this.onlineReadyAds = onlineReadyAds;
        this.shareSupported = shareSupported;
        this.orientationFlags = orientationFlags;
    }

    @Override
    public JSONObject buildRequest(ApiClient client, RequestListener listener) {
        Context context = Centrixlink.sharedInstance().getContext();
        JSONObject screen = DeviceUtils.getScreenSize(context);
        // optInt gives 0 when the key is missing, and DeviceSpec writes 0 since only negatives are
        // left out, so a missing size is sent as w 0 and h 0.
        int w = screen.optInt("width");
        int h = screen.optInt("height");

        // The video takes the screen in the orientation the ad may be shown in.
        Video video = new Video();
        video.setMimes(new String[]{"video/mp4"});
        video.setLinearity(1);
        // Example: a 1080x1920 screen with flags 24 gives a 1920x1080 video, and with flags 2 a
        // 1080x1920 one. Any other value, such as 30, keeps the reported w and h as they are.
        if (orientationFlags == 24) {
            video.setWidth(Math.max(w, h));
            video.setHeight(Math.min(w, h));
        } else if (orientationFlags == 2) {
            video.setWidth(Math.min(w, h));
            video.setHeight(Math.max(w, h));
        } else {
            video.setWidth(w);
            video.setHeight(h);
        }
        Impression imp = new Impression();
        imp.setId("1");
        imp.setVideo(video);

        DeviceSpec device = new DeviceSpec();
        device.setUa(DeviceUtils.getUserAgent());
        device.setMake(DeviceUtils.getManufacturer());
        device.setModel(DeviceUtils.getModel());
        device.setOs("Android");
        device.setOsv(DeviceUtils.getOsVersion());
        device.setLanguage(DeviceUtils.getLanguage());
        device.setCarrier(DeviceUtils.getNetworkOperator(context));
        // 0 none, 1 Wi-Fi, 2-4 the mobile generation become OpenRTB 0 unknown, 2 Wi-Fi, 4-6 2G-4G.
        int network = DeviceUtils.getNetworkConnectionType(context).intValue();
        // Example: a network value of 3 becomes connection type 5.
        device.setConnectionType(network == 0 ? 0 : (network == 1 ? 2 : network + 2));
        device.setWidth(w);
        device.setHeight(h);
        AdIdProvider adIds = Centrixlink.sharedInstance().getAdIdTracker();
        // ifa stays null unless a tracker exists and reports an advertising ID, and
        // DeviceSpec.toJson leaves a null ifa out.
        if (adIds != null && adIds.getIdType() == AdIdProvider.AdIdType.ADVERTISING_ID) {
            device.setIfa(adIds.getId());
        }

        JSONObject ext = new JSONObject();
        try {
            JSONObject own = new JSONObject();
            own.put("UDID", prefs.getUDID());
            own.put("orientations", orientationFlags);
            own.put("shareSupported", shareSupported);
            JSONArray cached = new JSONArray();
            if (onlineReadyAds != null) {
                for (AdItem ad : onlineReadyAds) {
                    cached.put(ad.getCampaignId());
                }
            }
            own.put("cachedCampaignIds", cached);
            ext.put("centrixlink", own);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The builder carries only ext here. The impression and device go to buildBidRequest as
        // separate arguments.
        return client.buildBidRequest(new RequestBuilder().setExt(ext), new Impression[]{imp}, device, null, null);
    }
}
