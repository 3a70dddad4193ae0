/*
 * Creates the GET or POST task that ApiClient.dispatch hands to its executor, passing the request,
 * optional TLS context, attempt count and failover header value through unchanged.
 */
package com.dratevia.SDK;

import javax.net.ssl.SSLContext;

public class RequestTaskFactory {

    public static HttpRequestTask createGetTask(ApiRequest request, SSLContext sslContext, int retryCount,String failoverValue) {
        return new GetRequestTask(request,sslContext,retryCount,failoverValue);
    }

    public static HttpRequestTask createPostTask(ApiRequest request, SSLContext sslContext, int retryCount,String failoverValue) {
        return new PostRequestTask(request,sslContext,retryCount,failoverValue);
    }

}
