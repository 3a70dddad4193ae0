/*
 * One call sends one batch; SendCallback carries the result back.
 */
package com.dratevia.SDK;

import java.util.List;

/**
 * Sends a list of event maps; the outcome goes to the callback.
 */
public interface EventSender {

    void sendEvents(List trackingList, SendCallback callback);
}
