/*
 * A plain stand-in for the host's WeChat SDK classes (com.tencent.mm.sdk.openapi), for tests only:
 * the base of the requests that WXApiImplV10 records.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Unlike the SDK's BaseReq, this declares no abstract getType or checkArgs.
 */
public abstract class BaseReq {
    public String transaction;
}
