package com.dratevia.SDK;

import android.content.Context;

/**
 * listener is never assigned, so createCallback returns null. initHandler does nothing.
 */
class StaticRequestModel extends BaseApi {
    private RequestListener listener;

    StaticRequestModel(Centrixlink c) {
        super(c);
    }

    @Override
    public RequestListener createCallback() {
        return listener;
    }

    @Override
    public void initHandler(Context context) {

    }
}
