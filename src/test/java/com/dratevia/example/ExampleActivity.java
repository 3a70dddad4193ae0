package com.dratevia.example;

import android.app.Activity;
import android.os.Bundle;

import com.dratevia.SDK.Centrixlink;
import com.dratevia.SDK.AD_PlayError;
import com.dratevia.SDK.CentrixlinkVideoADListener;
import com.dratevia.SDK.SplashADEventListener;

import java.util.Map;

/**
 * The shortest host app: points the SDK at the ad service given in the intent, starts it, plays
 * the first ad that becomes playable and prints every callback.
 */
public class ExampleActivity extends Activity {
    private boolean played;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra("server");
        Centrixlink.apiEndpoint = server + "/api/";
        Centrixlink.adEndpoint = server + "/ssp/ad";

        Centrixlink sdk = Centrixlink.sharedInstance();
        sdk.setFirstLoadCallback(() -> print("first load done"));
        sdk.addEventListeners(new CentrixlinkVideoADListener() {
            @Override public void centrixLinkAdPlayability(boolean adPlayable) {
                print("playability " + adPlayable);
                if (adPlayable && !played) {
                    played = true;
                    sdk.playAD(ExampleActivity.this);
                }
            }
            @Override public void centrixLinkVideoADWillShow(Map extras) { print("video WillShow " + extras); }
            @Override public void centrixLinkVideoADDidShow(Map extras) { print("video DidShow " + extras); }
            @Override public void centrixLinkVideoADClose(Map extras) { print("video Close " + extras); }
            @Override public void centrixLinkVideoADShowFail(Map error) { print("video ShowFail " + error); }
            @Override public void centrixLinkVideoADAction(Map extras) { print("video Action " + extras); }
        });
        print("startWithAppID " + sdk.startWithAppID(this, "example-app", "example-key"));
    }

    /** Shows the preloaded splash ad. */
    public void playSplash() {
        Centrixlink.sharedInstance().playSplashAD(this, new SplashADEventListener() {
            @Override public void centrixlinkSplashADDidShow(Map m) { print("splash DidShow"); }
            @Override public void centrixlinkSplashADAction(Map m) { print("splash Action"); }
            @Override public void centrixlinkSplashADShowFail(AD_PlayError error) { print("splash ShowFail " + error.getErrorCode()); }
            @Override public void centrixlinkSplashADClosed(Map m) { print("splash Closed"); }
            @Override public void centrixlinkSplashADSkip(Map m) { print("splash Skip"); }
        });
    }

    static void print(String text) {
        System.out.println("example: " + text);
    }
}
