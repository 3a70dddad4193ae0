/*
 * Supplies the URL, hash, target file, extra text and request id read by DownloadRequest.fromInfo.
 */
package com.dratevia.SDK.download;

import java.io.File;

public interface DownloadInfo {
    String getUrl();

    String getHash();

    File getFile();

    String getExtra();

    String getRequestId();
}
