/*
 * Holds one bid parsed from a JSON response. fromJson reads each known key that is present in the
 * given object and passes its value to the matching setter. The getters expose the ad markup, ad
 * URL and deep link to callers.
 */
package com.dratevia.SDK.c.response;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class Bid {
    /**
     * The string fields stay null until fromJson or a setter fills them, and a key missing from
     * the JSON leaves its field unchanged.
     */
    private String id, impId, adId, crid, adm, nurl, bundle, iurl, cid, adUrl, deepLink;

    private float price;


    public void setId(String id) {
        this.id = id;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setNurl(String nurl) {
        this.nurl = nurl;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * Fills this Bid in place from an object keyed with lowercase names such as "impid" and
     * "adurl".
     */
    public JSONObject fromJson(JSONObject jo) {

        try {
            if (jo.has("id"))
                setId(jo.getString("id"));

            if (jo.has("impid"))
                setImpId(jo.getString("impid"));

            // The price is read as a double and narrowed to float through BigDecimal, so 1.25
            // becomes 1.25f, still limited to float precision.
            if (jo.has("price"))
                setPrice(BigDecimal.valueOf(jo.getDouble("price")).floatValue());

            if (jo.has("adid"))
                setAdId(jo.getString("adid"));

            if (jo.has("nurl"))
                setNurl(jo.getString("nurl"));

            if (jo.has("adm"))
                setAdm(jo.getString("adm"));

            if (jo.has("bundle"))
                setBundle(jo.getString("bundle"));

            if (jo.has("iurl"))
                setIurl(jo.getString("iurl"));

            if (jo.has("cid"))
                setCid(jo.getString("cid"));

            if (jo.has("crid"))
                setCrid(jo.getString("crid"));

            if (jo.has("adurl"))
                setAdUrl(jo.getString("adurl"));

            if (jo.has("deeplink"))
                setDeepLink(jo.getString("deeplink"));


        } catch (JSONException e) {
            // A JSONException stops parsing at that key. Fields set before it keep their values,
            // and later keys are skipped.
            e.printStackTrace();
        }
        return null;
    }
}
