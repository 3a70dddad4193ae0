/*
 * A plain stand-in for the host's WeChat SDK classes (com.tencent.mm.sdk.openapi), for tests only:
 * the message carried by the request that WXApiImplV10 records.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    /**
     * Typed Object here, where the SDK uses IMediaObject.
     */
    public Object mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
