/*
 * Empty base that request body builders such as PreloadRequest extend.
 */
package com.dratevia.SDK;

/**
 * Handler passed to post and get. RequestTask calls it to build the request body.
 */
abstract class RequestBodyBuilder implements RequestBodyContract {

    public RequestBodyBuilder() {
    }
}
