/*
 * A named worker thread whose Handler is published through a volatile field, so a value set on one
 * thread is seen by another polling in waitForThreadHandler.
 */
package com.zalvotec.messagers;

import android.os.Handler;
import android.os.Message;

@Deprecated
public class WorkerMessager extends Thread {
    public volatile Handler threadHandler;

    public WorkerMessager(String name) {
        super(name);
    }

    /**
     * Wait for worker thread to get ready by listening for threadHandler
     */
    protected void waitForThreadHandler() {
        if (threadHandler == null) {
            int i = 0;
            try {
                // Polls every millisecond up to 10000 times, at least about ten seconds; an
                // interrupt ends the wait early, and a still-null handler throws an Error.
                while (threadHandler == null && i < 10000) {
                    Thread.sleep(1);
                    i++;
                }
            } catch (InterruptedException e) { }
            if (threadHandler == null) {
                throw new Error("threadHandler could not be initialized");
            }
        }
    }

    /**
     * threadHandler is used unchecked, so waitForThreadHandler should succeed first.
     */
    protected void sendMsg(int action, Object message) {
        Message msg = Message.obtain();
        msg.what = action;
        msg.obj = message;
        threadHandler.sendMessage(msg);
    }
}
