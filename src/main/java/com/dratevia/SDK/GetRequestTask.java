/*
 * Builds the GET connection for an API request: it encodes the URL, picks plain HTTP or HTTPS with
 * the optional pinned socket factory, and sets the x-clad headers, User-Agent and timeouts. It
 * does not connect; HttpRequestTask.run starts the exchange through getResponseCode and reports
 * the result. A null return makes run report a network error without retrying.
 */
package com.dratevia.SDK;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class GetRequestTask extends HttpRequestTask {
  GetRequestTask(ApiRequest request,SSLContext sslContext,int retryCount,String failoverValue) {
    super(request,sslContext, retryCount,failoverValue);
  }

  @Override
  protected HttpURLConnection openConnection(ApiRequest request) {

    String urlStr = request.getUrl();
    // An empty URL gives null, which run reports as a network error.
    if (TextUtils.isEmpty(urlStr)) {
      return null;
    }

    urlStr = SdkUtils.encodeUrlParams(SdkUtils.toUtf8(urlStr));

    URL url;
    try {
      url = new URL(urlStr);

      try {
        HttpURLConnection connection;

        // Only http gets a plain connection; any other scheme is cast to HttpsURLConnection, and
        // if that cast or any later header step throws, the exception is printed and null is
        // returned.
        if (url.getProtocol().equalsIgnoreCase("http")) {
          connection = (HttpURLConnection) url.openConnection();
        } else {
          HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
          if (sslContext != null)
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
          // The verifier delegates to the platform default, so host checking matches an
          // unconfigured connection.
          httpsConnection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
              return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
          });
          connection = httpsConnection;
        }
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Connection", "Keep-Alive");

        String udid = "";

        try {

          if (request.getData() != null && request.getData().optJSONObject("request").has("UDID") &&
                  !TextUtils.isEmpty(request.getData().optJSONObject("request").optString("UDID")) &&
                  !request.getData().optJSONObject("request").optString("UDID").equals("null")) {
            udid = request.getData().optJSONObject("request").optString("UDID");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        connection.setRequestProperty("x-clad-failover", failoverValue);
        // Unlike POST, the uuid header here comes from the app info's user id, not from the
        // request's UDID.
        connection.setRequestProperty("x-clad-uuid", Centrixlink.sharedInstance().getAppInfo().getUserId());
        connection.setRequestProperty("x-clad-market", String.valueOf(0));
        connection.setRequestProperty("x-clad-version", "1.0.0");

        // Request data, when present, must hold 'app', 'request' and 'device' objects;
        // optJSONObject returns null for a missing one, the chained call throws, and the method
        // returns null.
        if (request.getData() != null && request.getData().optJSONObject("app").has("appID")) {
          connection.setRequestProperty("x-clad-appid", request.getData().optJSONObject("app").getString("appID"));
        }

        if (request.getData() != null &&
                request.getData().optJSONObject("request").has("requestID")) {
          connection.setRequestProperty("x-clad-rqid", request.getData().optJSONObject("request").getString("requestID"));
        }

        connection.setRequestProperty("x-clad-os", "Android");

        // Extra x-clad- headers come from the track config; a list value's toString form such as
        // [v1, v2] has its brackets cut off, giving 'v1, v2'. Keys with other prefixes are
        // skipped.
        for (Map.Entry<String, List<String>> entry : Centrixlink.sharedInstance().getTrackConfig().getHeaders().entrySet()) {
          if (entry == null || entry.getKey() == null || entry.getValue() == null)
            continue;

          if (entry.getKey().startsWith("x-clad-")) {
            connection.setRequestProperty(entry.getKey(), entry.getValue().toString().substring(1, entry.getValue().toString().length() - 1));
          }
        }

        // The device's own ua is used unless it is empty or the literal text null; otherwise the
        // SDK's default User-Agent is sent.
        if (request.getData() != null && request.getData().optJSONObject("device").has("ua") &&
                !TextUtils.isEmpty(request.getData().optJSONObject("device").optString("ua")) &&
                !request.getData().optJSONObject("device").optString("ua").equals("null")) {
          connection.setRequestProperty("User-Agent", request.getData().optJSONObject("device").optString("ua"));
        }
        else {
          connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        }

        connection.setConnectTimeout(ApiClient.connectTimeout);
        connection.setReadTimeout(ApiClient.readTimeout);
        // The connection follows same-protocol redirects itself; run also handles 301, 302 and 303
        // by hand.
        connection.setInstanceFollowRedirects(true);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod("GET");

        return connection;

      } catch (UnknownHostException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (MalformedURLException e) {
      // Passed on unchecked so that the running task reports it
      throw rethrow(e);
    }

    return null;
  }

  /**
   * Throws a checked exception without declaring it: T is inferred as RuntimeException at the call
   * site, so the compiler accepts the call, while the actual MalformedURLException propagates to
   * run's catch (Exception) branch.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
