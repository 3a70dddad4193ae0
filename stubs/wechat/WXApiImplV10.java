/*
 * A plain stand-in for the host's WeChat SDK classes (com.tencent.mm.sdk.openapi), for tests only:
 * it sends nothing and records the last request handed to sendReq.
 */
package com.tencent.mm.sdk.openapi;

public class WXApiImplV10 {
    public BaseReq lastReq;

    /**
     * Returns void, unlike the SDK's sendReq, which returns a boolean.
     */
    public void sendReq(BaseReq req) {
        lastReq = req;
    }
}
