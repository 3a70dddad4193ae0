/*
 * Downloads one file for a DownloadRequest, reporting start, success and failure through a
 * DownloadNotifier and keeping its own count of attempts left. call runs download, which accepts
 * an existing file whose MD5 matches the request hash or else runs transfer. transfer streams the
 * body into a .temp file beside the target, resuming with a Range request when that file exists,
 * and renames it onto the target only when the byte count matches Content-Length. Failed attempts
 * go through retryOrFail, and subclasses expose the count as a RetryPolicy so DownloadExecutor
 * calls the task again until it reaches zero.
 */
package com.dratevia.SDK.download;

import android.content.Context;
import android.os.Build;

import com.dratevia.SDK.Analytics;
import com.dratevia.SDK.ErrorCode;
import com.dratevia.SDK.Logger;
import com.dratevia.SDK.SdkUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class DownloadTask implements Callable {
    private DownloadRequest request;
    private DownloadNotifier notifier;
    /**
     * Attempts left; retryOrFail lowers it, while finishSuccessfully, cancel, interrupts and I/O
     * timeouts set it to zero so retries stop.
     */
    private int retryCount;
    /**
     * When true an existing target file is deleted and fetched again without the hash check.
     */
    private boolean overwrite;
    /**
     * When set, its socket factory is used for HTTPS connections instead of the default.
     */
    private SSLContext sslContext;

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Zeroing the count before retryOrFail leaves it at zero or -1, so the failure callback always
     * fires, interrupted or not.
     */
    public void cancel() {
        Logger.debug("MediaSdk_Download", "cancel download %s", request.getUrl());
        this.retryCount = 0;
        retryOrFail();
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    protected void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Turns off HTTP keep-alive process-wide on Android releases older than Froyo; each new
     * connection sets the property again.
     */
    public DownloadTask(Context context, DownloadRequest request, DownloadListener listener, boolean overwrite) {
        this.request = request;
        this.notifier = new DownloadNotifier(context, request, listener);
        this.overwrite = overwrite;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Returns null when the URL cannot become a URI; transfer treats null as a failed attempt.
     */
    private HttpURLConnection createConnection(String endpoint, String requestId) throws IOException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(endpoint);
        URL finalUrl = url;
        // Adds requestID with & when the URL already has a query and with ? otherwise, so a path
        // ending in v.mp4?s=1 becomes v.mp4?s=1&requestID=R and one ending in v.mp4 becomes
        // v.mp4?requestID=R.
        if (url.getQuery() != null && url.getQuery().length() > 0) {
            finalUrl = new URL(endpoint + "&requestID=" + requestId);
        } else {
            finalUrl = new URL(endpoint + "?requestID=" + requestId);
        }
        Logger.verbose("MediaSdk_Download", "download :" + endpoint);
        URI uri = null;
        try {
            uri = finalUrl.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri == null) return null;
        // Only an http scheme, in any letter case, gets a plain connection; every other scheme is
        // cast to HttpsURLConnection.
        if (uri.getScheme().equalsIgnoreCase("http"))
            urlConnection = (HttpURLConnection) finalUrl.openConnection();
        else {
            HttpsURLConnection httpsConn = (HttpsURLConnection) finalUrl.openConnection();
            if (sslContext != null)
                httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection = httpsConn;
        }
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        // Connect and read each wait up to 30 seconds; a timeout reaches transfer as an
        // InterruptedIOException, which ends retries.
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");
        // System.setProperty changes keep-alive for every HttpURLConnection in the process, not
        // just this one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        } else {
            System.setProperty("http.keepAlive", "true");
        }
        urlConnection.setDoOutput(false);
        return urlConnection;
    }


    /**
     * Same as createConnection plus a Range header asking for the bytes from fileLen to the end.
     */
    private HttpURLConnection createResumeConnection(String endpoint, String requestId, long fileLen) throws IOException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(endpoint);
        URL finalUrl = null;
        if (url.getQuery() != null && url.getQuery().length() > 0) {
            finalUrl = new URL(endpoint + "&requestID=" + requestId);
        } else {
            finalUrl = new URL(endpoint + "?requestID=" + requestId);
        }
        Logger.verbose("MediaSdk_Download", "download :" + endpoint);
        URI uri = null;
        try {
            uri = finalUrl.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri == null) return null;
        if (uri.getScheme().equalsIgnoreCase("http"))
            urlConnection = (HttpURLConnection) finalUrl.openConnection();
        else {
            HttpsURLConnection httpsConn = (HttpsURLConnection) finalUrl.openConnection();
            if (sslContext != null)
                httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection = httpsConn;
        }
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        // A 4000-byte temp file sends bytes=4000-, so a server that honours it answers 206 with
        // only the remaining bytes.
        urlConnection.setRequestProperty("Range", "bytes=" + String.valueOf(fileLen) + "-");
        urlConnection.setConnectTimeout(30000);
        urlConnection.setReadTimeout(30000);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        } else {
            System.setProperty("http.keepAlive", "true");
        }
        urlConnection.setDoOutput(false);
        return urlConnection;
    }

    private void notifyStart() {
        notifier.notifyStart();
    }

    /**
     * Outside an interrupt one failure costs one attempt: from 3 the count goes to 2, then 1, with
     * no callback, and the third failure reaches 0 and sends onFailure. An interrupted thread
     * drops straight to 0.
     */
    private void retryOrFail() {
        if (!Thread.currentThread().isInterrupted()) {
            this.retryCount--;
        } else {
            this.retryCount = 0;
        }
        Logger.debug("MediaSdk_Download", "downloadFileFaile, reTryCount:%d downloadFileItem_:%s", this.retryCount, request.getUrl());
        if (this.retryCount <= 0) {
            notifier.notifyFailure();
        }
    }

    /**
     * A zero count makes shouldRetry false, so the executor's loop stops after this attempt.
     */
    private void finishSuccessfully() {
        this.retryCount = 0;// ensure finish. ensure done callback.
        notifier.notifySuccess();
    }

    /**
     * Returns the target path whatever the outcome; success or failure is reported only through
     * the listener.
     */
    public String download() {
        File file = request.getFile();
        // A present file is kept only if its MD5 equals the request hash; otherwise it is deleted
        // and fetched again, and a null hash never matches.
        if (file.exists() && !overwrite) { //checkmd5
            Logger.debug("MediaSdk", "request [%s] did downloaded:");
            String md5 = SdkUtils.fileMd5(file);
            if (md5.equals(request.getHash())) {
                finishSuccessfully();
            } else {
                file.delete();
                transfer(request, file);
            }
        } else {
            if (overwrite && file.exists()) {
                file.delete();
            }
            transfer(request, file);
        }
        return request.getFile().getAbsolutePath();
    }

    /**
     * One download attempt; every outcome that leaves finished false, including exceptions, the
     * early return and a length mismatch, ends in retryOrFail from the finally block.
     */
    private void transfer(final DownloadRequest request, final File file) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream stream = null;
        InputStream responseStream = null;
        RandomAccessFile raf = null;
        int responseCode = 0;
        boolean finished = false;
        try {
            Thread.currentThread().setName("request.download()");
            // onStart is sent on every attempt, so a retried download reports start more than
            // once.
            notifyStart();
            // The partial download lives at the target path plus .temp and outlasts failed
            // attempts, so the next attempt can resume from it.
            String tempName = request.getFile().getAbsolutePath() + (".temp");
            File tempFile = new File(tempName);
            int totalWriteLength = 0;
            long inputLength = 0;
            // Any existing temp file, even an empty one, is requested from its current length with
            // a Range header.
            if (tempFile.exists()) {
                inputLength = tempFile.length();
                urlConnection = createResumeConnection(request.getUrl(), request.getRequestId(), inputLength);
            } else {
                File parentFile = tempFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // A failed create is only logged; the later FileOutputStream creates the file if
                // it is still missing.
                try {
                    tempFile.createNewFile();
                } catch (Exception e) {
                    Logger.error("MediaSdk", ErrorCode.FILE_ERROR_CREATE.toString(), tempFile);
                }
                urlConnection = createConnection(request.getUrl(), request.getRequestId());
            }
            // Returning here still runs the finally block, whose retryOrFail lowers the count
            // again, so this path lowers it by two in total.
            if (urlConnection == null) {
                Logger.info("MediaSdk_Download", " conn create fail ");
                this.retryCount--;
                return;
            }
            responseCode = urlConnection.getResponseCode();
            // Any 2xx or 3xx code is read as a body; codes from 400 up, or below 200, go to the
            // error branch.
            if (responseCode >= 200 && responseCode < 400) {
                int byteRead = 0;
                responseStream = urlConnection.getInputStream();
                byte[] array = new byte[8192];
                // A non-empty temp file answered with 206 means resume mode: the new bytes are
                // written starting at its current end. Any other reply holds the whole file, which
                // replaces the temp file.
                if (inputLength > 0 && responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    // Mode rws writes each change and the file's metadata to storage
                    // synchronously, and seeking to the old length puts the new bytes after the
                    // kept ones.
                    raf = new RandomAccessFile(tempName, "rws");
                    raf.seek(inputLength);
                    while ((byteRead = responseStream.read(array, 0, 8192)) != -1) {
                        // On interrupt the loop still drains the stream but neither counts nor
                        // writes the bytes, and zeroes the count so no retry follows.
                        if (!Thread.currentThread().isInterrupted()) {
                            totalWriteLength += byteRead;
                            raf.write(array, 0, byteRead);
                        } else {
                            this.retryCount = 0;
                        }
                    }
                    raf.close();
                } else {
                    inputStream = new BufferedInputStream(responseStream);
                    // FileOutputStream truncates the temp file, so outside the resume branch the
                    // download restarts from byte zero.
                    stream = new BufferedOutputStream(new FileOutputStream(tempFile));
                    while ((byteRead = inputStream.read(array)) != -1) {
                        if (!Thread.currentThread().isInterrupted()) {
                            totalWriteLength += byteRead;
                            stream.write(array, 0, byteRead);
                        } else {
                            this.retryCount = 0;
                        }
                    }
                    stream.flush();
                    stream.close();
                    stream = null;
                }
                // For a resume Content-Length covers only the requested range, and
                // totalWriteLength counts only this attempt's bytes: 4000 kept bytes plus a 206 of
                // 6000 bytes passes with totalWriteLength 6000.
                if (totalWriteLength == urlConnection.getContentLength()) {
                    Logger.debug("MediaSdk", "downloaded success [" + request.getUrl() + "] to path: [" + tempFile + "]");
                    Map<String, Object> map = new HashMap<>();
                    map.put("downloadurl", request.getUrl().toString());
                    map.put("contentlength", urlConnection.getContentLength());
                    Analytics.report("MediaSdk", map, 13);
                    // The finished temp file takes the target name, and finished keeps the finally
                    // block from counting a failure.
                    tempFile.renameTo(file);
                    finished = true;
                    finishSuccessfully();
                } else {
                    // On a mismatch the temp file stays in place, so the next attempt asks for the
                    // bytes after its length.
                    Logger.error("MediaSdk", ErrorCode.DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL.toString(), request.getUrl(), tempFile, totalWriteLength, urlConnection.getContentLength());
                    Map<String, Object> map = new HashMap<>();
                    map.put("downloadurl", request.getUrl());
                    String error = "totalWriteLength=" + totalWriteLength + "is not equals to CntentLength" + urlConnection.getContentLength();
                    map.put("error", error);
                    Analytics.report("MediaSdk", map, 14);
                }
            } else {
                // The error body is read one byte at a time only for the log and analytics
                // message; no file is written.
                responseStream = urlConnection.getErrorStream();
                inputStream = new BufferedInputStream(responseStream);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
                int res = 0;
                while ((res = inputStream.read()) != -1) {
                    if (!Thread.currentThread().isInterrupted()) {
                        baos.write(res);
                    } else {
                        this.retryCount = 0;
                    }
                }
                Logger.error("MediaSdk", ErrorCode.DOWNLOAD_ERROR_REQUEST_FAILED.toString(), request.getUrl(), responseCode, baos.toString("UTF-8"));
                baos.close();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("downloadurl", request.getUrl());
                String error = "request [" + request.getUrl() + "] failed statusCode:" + responseCode + "response:" + baos.toString("UTF-8");
                map.put("error", error);
                Analytics.report("MediaSdk", map, 14);
            }
            Logger.debug("MediaSdk", "task %s success." + request.getUrl());
        } catch (InterruptedIOException e) {
            this.retryCount = 0;
            Logger.error("MediaSdk", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("downloadurl", request.getUrl());
            map.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            Analytics.report("MediaSdk", map, 14);
        } catch (Exception e) {
            Logger.error("MediaSdk", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), e.getMessage());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("downloadurl", request.getUrl());
            map.put("error", "Got exception while trying to submit event data: " + e.getMessage());
            Analytics.report("MediaSdk", map, 14);
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // others or the disconnect.
            if (inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (responseStream != null) {
                try {
                    responseStream.close();
                    responseStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
                urlConnection = null;
            }

            if (!finished) {
                retryOrFail();
            }
        }
    }

    @Override
    public Object call() {
        return download();
    }
}
