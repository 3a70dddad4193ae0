/*
 * Builds and sends the POST for an API request: it checks the URL, opens plain HTTP or HTTPS with
 * the optional pinned socket factory, sets the x-clad headers, User-Agent and timeouts, and writes
 * the JSON body before returning. Requests whose URL contains 'ssp' are treated as bid requests:
 * they take the app id header from the top-level 'id' and skip the UDID and request-id headers.
 * HttpRequestTask.run then reads the reply; a null return there becomes a network error without
 * retry.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * POST variant. Unlike GET, openConnection opens the connection and writes the body, so run()
 * only reads the reply.
 */
public class PostRequestTask extends HttpRequestTask {

    PostRequestTask(ApiRequest request, SSLContext sslContext, int retryCount, String failoverValue) {
        super(request,sslContext, retryCount,failoverValue);
    }

    @Override
    protected HttpURLConnection openConnection(ApiRequest request) {

        OutputStream os = null;
        BufferedWriter writer = null;
        String body = request.getBody();
        String urlStr = request.getUrl();
        String postData = SdkUtils.toUtf8(body);

        // An empty URL is reported to the callback here, before null is returned.
        if (TextUtils.isEmpty(urlStr)) {
            request.getCallback().onComplete(null, null, new Error("URL is empty"));
            return null;
        }

        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            // Passed on unchecked so that the running task reports it
            throw rethrow(e);
        }

        Logger.debug("AdSdkAPI", "post data:" + postData);

        // URI parsing rejects some strings that URL accepts, such as ones with unencoded spaces;
        // that case returns null.
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if ( uri == null ) return null;

        try {
            HttpURLConnection connection = null;

            // Only http gets a plain connection; any other scheme is cast to HttpsURLConnection,
            // and a failed cast is caught below, returning null.
            if (uri.getScheme().equalsIgnoreCase("http")) {

                connection = (HttpURLConnection) url.openConnection();

            } else {

                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                if (sslContext != null)
                    httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                });
                connection = httpsConnection;

            }

            if ( connection == null ) return null;
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Connection", "Keep-Alive");

            String udid = "";

            // For non-ssp requests the UDID from data.request becomes x-clad-uuid unless it is
            // empty or the literal text null; ssp requests send an empty uuid.
            if (!urlStr.contains("ssp"))
            {
                try {

                    if (request.getData() != null &&
                            request.getData().optJSONObject("request").has("UDID") &&
                            !TextUtils.isEmpty(request.getData().optJSONObject("request").optString("UDID")) &&
                            !request.getData().optJSONObject("request").optString("UDID").equals("null")) {
                        udid = request.getData().optJSONObject("request").optString("UDID");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            connection.setRequestProperty("x-clad-failover", failoverValue);
            connection.setRequestProperty("x-clad-uuid", udid);
            connection.setRequestProperty("x-clad-version", "1.0.0");

            // Non-ssp data needs an 'app' object with appID, and ssp data a top-level 'id'; a
            // missing one throws, which is caught below and returns null.
            connection.setRequestProperty("x-clad-appid", !urlStr.contains("ssp") ? request.getData().optJSONObject("app").getString("appID") : request.getData().getString("id"));

            connection.setRequestProperty("x-clad-market", String.valueOf(0));

            // The tag header is sent only when the stored preference is non-empty.
            if (!TextUtils.isEmpty(Centrixlink.sharedInstance().getPreferences().getString("x-clad-tag"))) {
                connection.setRequestProperty("x-clad-tag", Centrixlink.sharedInstance().getPreferences().getString("x-clad-tag"));
            }

            if (!urlStr.contains("ssp"))
            {
                if (request.getData() != null &&
                        request.getData().optJSONObject("request").has("requestID")) {
                    connection.setRequestProperty("x-clad-rqid", request.getData().optJSONObject("request").getString("requestID"));
                }
            }

            connection.setRequestProperty("x-clad-os", "Android");

            // Same track-config copy as for GET: '[v1]' from the list's toString becomes 'v1'.
            for (Map.Entry<String, List<String>> entry : Centrixlink.sharedInstance().getTrackConfig().getHeaders().entrySet()) {
                if (entry == null || entry.getKey() == null || entry.getValue() == null)
                    continue;

                if (entry.getKey().startsWith("x-clad-")) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue().toString().substring(1, entry.getValue().toString().length() - 1));
                }
            }

            if (request.getData() != null && request.getData().optJSONObject("device").has("ua") &&
                    !TextUtils.isEmpty(request.getData().optJSONObject("device").optString("ua")) &&
                    !request.getData().optJSONObject("device").optString("ua").equals("null")) {
                connection.setRequestProperty("User-Agent", request.getData().optJSONObject("device").optString("ua"));
            }
            else {
                connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
            }


            // Timeouts are read from ApiClient's statics at this moment.
            connection.setConnectTimeout(ApiClient.connectTimeout);
            connection.setReadTimeout(ApiClient.readTimeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            // The body is written here as UTF-8; the reply is read later, when run calls
            // getResponseCode. A write failure is caught below and returns null, so run reports a
            // network error.
            if (body.length() >= 0) {
                connection.setDoOutput(true);

                connection.setRequestMethod("POST");
                os = connection.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();
            } else {
                connection.setDoOutput(false);
            }


            return connection;


        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same unchecked rethrow as in GetRequestTask: T becomes RuntimeException at the call site, so
     * the checked exception passes without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
