package com.dratevia.SDK;

import android.content.Context;

/**
 * What each API module supplies to BaseApi: the listener for its replies and its handler setup.
 */
interface ApiContract {

    /**
     * Called for every request; the listener receives that request's outcome.
     */
    RequestListener createCallback();

    /**
     * Called once from the BaseApi constructor, after context and dispatcher are set.
     */
    void initHandler(Context ctx);
}
