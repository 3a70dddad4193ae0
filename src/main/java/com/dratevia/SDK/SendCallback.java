/*
 * Receives either the list of events that were sent or the error from a send.
 */
package com.dratevia.SDK;

import java.util.List;

/**
 * Outcome of EventSender.sendEvents.
 */
public interface SendCallback {

    /**
     * @param sent the events that were sent
     */
    void onSuccess(List sent);

    void onError(Error error);
}
