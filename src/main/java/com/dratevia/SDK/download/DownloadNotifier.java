/*
 * Turns download events into listener callbacks on the Context's main looper, so onStart,
 * onSuccess and onFailure run on the main thread whichever thread calls notifyStart, notifySuccess
 * or notifyFailure. Each notify method builds a Message whose what code selects the callback in
 * dispatch: 1 start, 2 success, 3 and 4 failure.
 */
package com.dratevia.SDK.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class DownloadNotifier {
    private final Handler handler;
    private final DownloadListener listener;
    private final DownloadRequest request;

    public DownloadNotifier(final Context context, final DownloadRequest request, final DownloadListener listener) {
        this.listener = listener;
        this.request = request;
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
    }

    /**
     * Takes a pooled Message from the handler when there is one, otherwise from the global pool
     * with what and obj set by hand.
     */
    private Message createMessage(int what, Object obj) {
        Message msg = null;
        if (handler != null) {
            msg = handler.obtainMessage(what, obj);
        } else {
            msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
        }
        return msg;
    }

    void notifySuccess() {
        sendMessage(createMessage(2, null));
    }

    void notifyFailure() {
        sendMessage(createMessage(4, null));
    }

    void notifyStart() {
        sendMessage(createMessage(1, null));
    }

    /**
     * Without a handler the callback runs at once on the calling thread instead of being queued.
     */
    private void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatch(msg);
        }
    }

    /**
     * Each call helper does nothing when either the listener or the request is null.
     */
    private void callStart() {
        if (listener != null && request != null) {
            listener.onStart(request);
        }
    }

    private void callSuccess() {
        if (listener != null && request != null) {
            listener.onSuccess(request);
        }
    }

    private void callAbort() {
        if (listener != null && request != null) {
            listener.onFailure(request);
        }
    }

    private void callFailure() {
        if (listener != null && request != null) {
            listener.onFailure(request);
        }
    }

    /**
     * Unknown codes are ignored.
     */
    private void dispatch(Message msg) {
        switch (msg.what) {
            case 1:
                callStart();
                break;
            case 2:
                callSuccess();
                break;
            case 3:
                callAbort();
                break;
            case 4:
                callFailure();
                break;
            default:
                break;
        }
    }
}
