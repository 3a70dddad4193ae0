/*
 * Runs one API exchange on an executor thread: the subclass opens a configured connection, and run
 * reads the status, follows redirects by hand, reads the body and reports to the request's
 * callback. A status below 200 or from 400 up counts as failure and is retried while attempts
 * remain. For non-GET calls the body is parsed as JSON: an object is checked for a status that is
 * a multiple of 1000 and logged to Analytics, an array is wrapped under 'array', and anything else
 * is reported as an error with the body text. A GET's body is not read, so its success carries
 * headers only.
 */
package com.dratevia.SDK;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for one API call. Subclasses build the connection in openConnection; run() sends it, reads
 * the reply and reports to the request's callback, retrying up to retryCount times.
 */
abstract class HttpRequestTask implements Runnable {

    /**
     * A null sslContext means the subclasses keep the default HTTPS socket factory.
     */
    protected final SSLContext sslContext;
    protected String failoverValue;
    protected int retryCount;
    protected ApiRequest request;

    HttpRequestTask(ApiRequest request, SSLContext sslContext, int retryCount, String failoverValue) {
        this.sslContext = sslContext;
        this.retryCount = retryCount;
        this.request = request;
        this.failoverValue = failoverValue;

        // Sets a JVM-wide property, so constructing any task may change global state on old
        // platforms.
        dealWithSystemProperties();
    }

    @Override
    public void run() {
        // Taken once before the loop, so the time recorded to Analytics on a later attempt also
        // covers the earlier failed attempts.
        long timeSent = System.currentTimeMillis();
        if (request == null) return;
        // Attempts left; errors are only reported to the callback on the last one
        int i = retryCount;
        do {
            HttpURLConnection connection = null;
            InputStream es = null;
            BufferedInputStream bis = null;
            try {
                connection = openConnection(request);
                long totalTime = 0;
                int statusCode = 0;
                long timeResponseEnds = 0;
                // getResponseCode sends the request, after any body the subclass already wrote,
                // and blocks for up to the read timeout.
                if (connection != null) {
                    Logger.info("Centrixlink", "URL request " + connection.getURL().toString() + " method " + connection.getRequestMethod());
                    statusCode = connection.getResponseCode();
                }
                timeResponseEnds = System.currentTimeMillis();

                // A null connection ends the task at once with a network error, skipping any
                // remaining attempts.
                if (connection == null) {
                    request.getCallback().onComplete(null, null, new Error(ErrorCode.NETWORK_ERROR_CODE_API.toString()));
                    return;
                }

                boolean redirect = true;
                // Follows 301, 302 and 303 by opening a fresh connection to the Location header,
                // carrying over only User-Agent, the version header and any Set-Cookie value as
                // Cookie; other x-clad headers and any body are not resent. Repeats until another
                // code arrives.
                while (redirect) {

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        redirect = false;
                    } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
                            connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                            connection.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {

                        redirect = true;
                        String newUrl = connection.getHeaderField("location");
                        String cookies = connection.getHeaderField("Set-Cookie");

                        connection = (HttpURLConnection) new URL(newUrl).openConnection();
                        connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
                        connection.setRequestProperty("x-clad-version", "1.0.0");
                        if (cookies != null) {
                            connection.setRequestProperty("Cookie", cookies);
                        }

                        connection.connect();
                    } else {
                        redirect = false;
                    }
                }

                boolean success = false;
                ResponseHeaders apiResponse = new ResponseHeaders();
                // Below 200 or from 400 up, the error stream is read and the attempt fails; 2xx
                // and 3xx read the normal stream and keep the response headers.
                if (statusCode < 200 || statusCode >= 400) {
                    es = connection.getErrorStream();
                    success = false;
                } else {
                    success = true;
                    apiResponse.setHeaders(connection.getHeaderFields());
                    es = connection.getInputStream();
                }

                bis = new BufferedInputStream(es);

                int b;
                ByteArrayOutputStream bos;
                // Only non-GET replies are read. The capacity is the content length plus one, so
                // an unknown length of -1 gives 0 rather than a negative size; the buffer grows as
                // needed. A GET leaves bos empty.
                if (!connection.getRequestMethod().toUpperCase().equals("GET")) {
                    bos = new ByteArrayOutputStream(connection.getContentLength() + 1);
                    while ((b = bis.read()) != -1) {
                        bos.write(b);
                    }
                } else {
                    bos = new ByteArrayOutputStream();
                }

                Logger.info("AdSdkAPI", "HTTP response code was " + statusCode + " from submitting event data: " + request.getUrl());

                // On failure the last attempt reports the body text as the error; earlier ones
                // continue to the loop test, which decrements i and retries. With retryCount 3,
                // attempts run with i = 3, 2, 1 and only the third reports.
                if (!success) {

                    if (i == 1) {
                        request.getCallback().onComplete(apiResponse, null, new Error(bos.toString("UTF-8")));
                    }

                    continue;
                }

                // A successful response was received, so this is the last attempt
                i = 1;
                // Since i is now 1, every later i == 1 check holds and the loop ends after this
                // pass.
                Object o = null;
                // A GET success reaches the callback with headers but no data and no error, which
                // createRequest's callback turns into onSuccess(null).
                if (connection.getRequestMethod().toUpperCase().equals("GET")) {
                    request.getCallback().onComplete(apiResponse, null, null);
                    return;
                }
                else {
                    try {
                        // nextValue yields a JSONObject, a JSONArray or a plain value; malformed
                        // JSON is reported with no data and no error.
                        JSONTokener jsonTokener = new JSONTokener(bos.toString());
                        if (jsonTokener != null) {
                            o = jsonTokener.nextValue();
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        if (i == 1) {
                            request.getCallback().onComplete(apiResponse, null, null);
                            return;
                        }
                    }
                }

                if (o instanceof JSONObject) {
                    JSONObject jsResponse = new JSONObject(bos.toString("UTF-8"));
                    try {

                        // Analytics entry of URL, status code, request id and network type. For
                        // ssp/ad URLs the id is the bid request's top-level 'id', otherwise
                        // request.requestID; a missing one throws and falls to the catch below,
                        // which reports the body as an error.
                        Map<String, Object> map = new HashMap<String, Object>();
                        String urlStr = connection.getURL().toString();
                        map.put("url", connection.getURL());
                        map.put("statusCode", connection.getResponseCode());
                        if (urlStr != null && urlStr.contains("ssp/ad")) {
                            map.put("requestid", request.getData().optString("id"));
                        } else {
                            map.put("requestid", request.getData().optJSONObject("request").getString("requestID"));
                        }

                        if (NetworkUtils.isNetworkConnected(Centrixlink.sharedInstance().getContext())) {
                            // When both Wi-Fi and mobile report connected, MOBILE overwrites WIFI.
                            if (NetworkUtils.isWifiConnected(Centrixlink.sharedInstance().getContext())) {
                                map.put("networkType", NetworkType.WIFI);
                            }
                            if (NetworkUtils.isMobileConnected(Centrixlink.sharedInstance().getContext())) {
                                map.put("networkType", NetworkType.MOBILE);
                            }
                        }

                        totalTime = (timeResponseEnds - timeSent);

                        Analytics.record("network", map, 2, totalTime);

                        // A status that is a multiple of 1000 means success: '2000' gives 2000 %
                        // 1000 = 0 and passes, '2001' gives 1 and does not. A non-numeric status
                        // throws NumberFormatException and is reported as an error by the catch
                        // below.
                        if (jsResponse != null && jsResponse.has("status") && (Long.parseLong(jsResponse.getString("status")) % 1000) == 0) {

                            request.getCallback().onComplete(apiResponse, jsResponse, null);
                            Logger.info("AdSdkAPI", "request " + request.getUrl() + " success");

                            return;
                        }
                        else {
                            // Any other ssp/ad reply, including one with no status field, still
                            // counts as success: the first imp entry's video object, if one
                            // exists, and the request id are attached under request_params before
                            // the callback.
                            if (jsResponse != null && urlStr.contains("ssp/ad")) {
                                JSONObject reqJson = request.getData();
                                JSONObject reqJsonParam = new JSONObject();

                                JSONArray impJsonArray = reqJson.getJSONArray("imp");
                                int count = impJsonArray.length();
                                for (int iCount = 0; iCount < count; iCount++) {
                                    JSONObject impItemJson = impJsonArray.getJSONObject(iCount);
                                    if (impItemJson.has("video")) {
                                        reqJsonParam.put("video", impItemJson.getJSONObject("video"));
                                        break;
                                    }
                                }

                                reqJsonParam.put("requestId", reqJson.getString("id"));
                                jsResponse.put("request_params", reqJsonParam);

                                request.getCallback().onComplete(apiResponse, jsResponse, null);
                                Logger.info("AdSdkAPI", "RTB request " + request.getUrl() + " success");
                                return;
                            }

                            // For other URLs the body text becomes the error, and the API's
                            // message is logged.
                            if (i == 1) {
                                request.getCallback().onComplete(apiResponse, null, new Error(bos.toString("UTF-8")));
                            }

                            Logger.error("Centrixlink", ErrorCode.API_ERROR_ALTHOUGH_SUCCESS.toString(), jsResponse.optString("message") + ", " + connection.getURL().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (i == 1) {
                            request.getCallback().onComplete(apiResponse, null, new Error(bos.toString("UTF-8")));
                        }
                    }
                }
                else
                if (o instanceof JSONArray) {
                    // A top-level array is wrapped as an object under the key 'array', so the
                    // callback always receives a JSONObject.
                    JSONObject jsResponse = new JSONObject();
                    jsResponse.put("array", new JSONArray(bos.toString("UTF-8")));

                    try {
                        // jsResponse was just created, so this branch always reports success.
                        if (jsResponse != null) {
                            request.getCallback().onComplete(apiResponse, jsResponse, null);
                            Logger.info("AdSdkAPI", "request " + request.getUrl() + " success");
                            return;
                        }
                        else {

                            if (i == 1) {
                                request.getCallback().onComplete(apiResponse, null, new Error(bos.toString("UTF-8")));
                            }

                            Logger.error("Centrixlink", ErrorCode.API_ERROR_ALTHOUGH_SUCCESS.toString(), jsResponse.getString("message") + ", " + connection.getURL().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (i == 1) {
                            request.getCallback().onComplete(apiResponse, null, new Error(bos.toString("UTF-8")));
                        }
                    }
                }
                else {

                    // A plain or null JSON value is reported as an error with the body text.
                    if (i == 1) {
                        request.getCallback().onComplete(apiResponse, null, new Error(bos.toString("UTF-8")));
                    }

                }

            } catch (RuntimeException re) {

                // Each catch below reports only on the last attempt; on earlier ones the loop
                // retries. A MalformedURLException rethrown by openConnection lands in the
                // Exception branch.
                Error error = new Error(re.getMessage());
                if (i == 1) {
                    request.getCallback().onComplete(null, null, error);
                }

            } catch (UnknownHostException ue) {

                Error error = new Error(ue.getMessage());
                if (i == 1) {
                    request.getCallback().onComplete(null, null, error);
                }

            } catch (Exception e) {

                e.printStackTrace();
                Logger.debug("AdSdkAPI", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());

                Error error = new Error(e.getMessage());
                if (i == 1) {
                    request.getCallback().onComplete(null, null, error);
                }

            } catch (Error er) {

                // Errors such as OutOfMemoryError are caught as well and rewrapped with their
                // message.
                Error error = new Error(er.getMessage());
                if (i == 1) {
                    request.getCallback().onComplete(null, null, error);
                }

            } finally {
                // Streams and the connection are released after every attempt, including ones that
                // return early.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                    }
                }
                if (es != null) {
                    try {
                        es.close();
                    } catch (IOException e) {
                    }
                }
                if (null != connection) {
                    connection.disconnect();
                }
            }
        } while (--i > 0);
    }

    /**
     * May throw MalformedURLException through rethrow; a null return ends run with a network error
     * and no retry.
     */
    protected abstract HttpURLConnection openConnection(ApiRequest request);


    /**
     * Below API 8, HTTP keep-alive is turned off for the whole process; newer platforms are left
     * alone.
     */
    private void dealWithSystemProperties() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

}
