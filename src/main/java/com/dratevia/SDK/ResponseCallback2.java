package com.dratevia.SDK;

/**
 * Handler passed to post and get. RequestTask calls it to build the request body.
 */
abstract class ResponseCallback2 implements ResponseHandlerContract {

    public ResponseCallback2() {
    }
}
