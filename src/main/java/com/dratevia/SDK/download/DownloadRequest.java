/*
 * Holds the URL, target file, expected hash, ad type and request id for one download; fromInfo
 * copies them from a DownloadInfo.
 */
package com.dratevia.SDK.download;

import com.dratevia.SDK.FileAdType;

import java.io.File;

public class DownloadRequest {
    private final FileAdType type;
    private final File file;
    private final String url;
    private final String hash;
    public int status;
    private final String extra;
    /**
     * DownloadTask appends this as the requestID query parameter of every download URL.
     */
    private String requestId;

    public DownloadRequest(String url, File file, String extra, FileAdType type, String hash, String requestId) {
        this.type = type;
        this.file = file;
        this.url = url;
        this.extra = extra;
        this.hash = hash;
        this.requestId = requestId;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public File getFile() {
        return file;
    }

    public String getRequestId() {
        return requestId;
    }

    public FileAdType getType() {
        return type;
    }

    /**
     * Reads each DownloadInfo getter once and pairs the values with the given type.
     */
    public static DownloadRequest fromInfo(FileAdType type, DownloadInfo info) {
        return new DownloadRequest(info.getUrl(), info.getFile(), info.getExtra(), type, info.getHash(), info.getRequestId());
    }
}
