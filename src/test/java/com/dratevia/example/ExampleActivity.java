package com.dratevia.example;

import android.app.Activity;
import android.os.Bundle;

import com.dratevia.SDK.Centrixlink;
import com.dratevia.SDK.CentrixlinkVideoADListener;

import java.util.Map;

/**
 * The shortest host app: points the SDK at the ad service given in the intent, starts it and
 * prints every callback.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String server = getIntent().getStringExtra("server");
        Centrixlink.apiEndpoint = server + "/api/";
        Centrixlink.adEndpoint = server + "/ssp/ad";

        Centrixlink sdk = Centrixlink.sharedInstance();
        sdk.setFirstLoadCallback(() -> print("first load done"));
        sdk.addEventListeners(new CentrixlinkVideoADListener() {
            @Override public void centrixLinkAdPlayability(boolean adPlayable) { print("playability " + adPlayable); }
            @Override public void centrixLinkVideoADWillShow(Map extras) { print("video WillShow " + extras); }
            @Override public void centrixLinkVideoADDidShow(Map extras) { print("video DidShow " + extras); }
            @Override public void centrixLinkVideoADClose(Map extras) { print("video Close " + extras); }
            @Override public void centrixLinkVideoADShowFail(Map error) { print("video ShowFail " + error); }
            @Override public void centrixLinkVideoADAction(Map extras) { print("video Action " + extras); }
        });
        print("startWithAppID " + sdk.startWithAppID(this, "example-app", "example-key"));
    }

    static void print(String text) {
        System.out.println("example: " + text);
    }
}
