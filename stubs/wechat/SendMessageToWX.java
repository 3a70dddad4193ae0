/*
 * A plain stand-in for the host's WeChat SDK classes (com.tencent.mm.sdk.openapi), for tests only:
 * the request that WXApiImplV10 records.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        /**
         * Lacks the SDK's scene constants, such as WXSceneTimeline.
         */
        public int scene;
    }
}
