/*
 * Callbacks a DownloadNotifier delivers on the main thread as a download starts, succeeds or
 * fails.
 */
package com.dratevia.SDK.download;

public interface DownloadListener {
    void onStart(final DownloadRequest request);

    void onSuccess(final DownloadRequest request);

    void onFailure(final DownloadRequest request);
}
