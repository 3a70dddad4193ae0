package com.dratevia.SDK;

import android.content.Context;

/**
 * listener is never assigned, so getListener returns null. prepare does nothing.
 */
class StaticRequestModel extends BaseApi {
    private RequestListener listener;

    @Override
    public RequestListener getListener() {
        return listener;
    }

    @Override
    public void prepare(Context context) {

    }
}
