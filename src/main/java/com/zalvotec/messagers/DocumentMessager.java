/*
 * Remembers the thread that built it and posts Messages, each an action code and payload, to a
 * worker through threadHandler. setWorker stores and starts the worker; threadHandler must be
 * assigned before sendMsg is called. recycle drops every reference and interrupts the worker.
 */
package com.zalvotec.messagers;

import android.os.Handler;
import android.os.Message;

/**
 * A class that communicates with its worker thread
 * by posting Messages
 * 
 */
@Deprecated
public class DocumentMessager <W extends WorkerMessager> {
	public Thread currentThread;
	public Handler threadHandler;
	public W worker;
	
	public DocumentMessager() {
		currentThread = Thread.currentThread();
	}
	
	protected void setWorker(W worker) {
		this.worker = worker;
		this.worker.start();
	}
	
	protected void sendMsg(int action, Object message)
    {
		Message msg = Message.obtain();
		msg.what = action;
		msg.obj = message;
		threadHandler.sendMessage(msg);
	}
	
	public void recycle() {
		threadHandler = null;
		currentThread = null;
		if (worker != null) {
			try {
				// Any Throwable from interrupting is printed and ignored so the references are
				// still cleared.
				worker.interrupt();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			worker = null;
		}
	}
}
