/*
 * Base for API classes that turn a path and a body builder into an asynchronous request. post and
 * get check their arguments. submitRequest then pairs each request with a fresh listener from
 * createCallback and a tag from the subclass's ApiModelTag annotation. A RequestTask on a small
 * thread pool builds the body and hands it to the ApiClient dispatcher.
 */
package com.dratevia.SDK;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class BaseApi implements ApiContract {
    protected Centrixlink centrixlink;
    Context context;
    ApiClient dispatcher;
    protected Handler handler;

    private ExecutorService executor;

    /**
     * Created on the first request and reused by every later request from this object, so at most
     * two of its requests run at once.
     */
    private ExecutorService getExecutor() {

        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /**
     * initHandler runs last, after context and dispatcher are set. Subclass field initializers
     * have not run yet at that point.
     */
    BaseApi(Centrixlink centrixlink) {
        this.centrixlink = centrixlink;
        this.context = centrixlink.getContext();
        this.dispatcher = centrixlink.getAppInfo();
        this.initHandler(context);
    }

    private void submitRequest(String path, String method, RequestBodyBuilder bodyBuilder) {
        RequestListener listener = createCallback();
        String tag = getTag();
        getExecutor().submit(new RequestTask(this, method, path, dispatcher, tag, listener, bodyBuilder));
    }

    /**
     * Falls back to "0" when the concrete subclass carries no ApiModelTag annotation.
     */
    private String getTag() {
        Class clz = this.getClass();
        if (clz.isAnnotationPresent(ApiModelTag.class)) {
            ApiModelTag modelTag = (ApiModelTag) clz.getAnnotation(ApiModelTag.class);
            return modelTag.tag();
        }
        return "0";
    }

    protected void post(String path, RequestBodyBuilder bodyBuilder) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (bodyBuilder != null) {
            submitRequest(path, "POST", bodyBuilder);
        }
    }


    /**
     * Unlike post, an empty path is not rejected here; only a null builder stops the request.
     */
    protected void get(String path, RequestBodyBuilder bodyBuilder) {
        if (bodyBuilder != null) {
            submitRequest(path, "GET", bodyBuilder);
        }
    }


}
