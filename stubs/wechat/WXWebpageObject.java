/*
 * A plain stand-in for the host's WeChat SDK classes (com.tencent.mm.sdk.openapi), for tests only:
 * the web page carried by the message that WXApiImplV10 records.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Implements no IMediaObject, unlike the SDK class.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
