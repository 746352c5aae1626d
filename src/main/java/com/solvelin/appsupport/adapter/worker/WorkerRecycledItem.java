package com.solvelin.appsupport.adapter.worker;

/**
 * A task for a WorkerThread that fills a recycled item. The item keeps the task queued for it in
 * {@link #thread}, so that WorkerThread.cancelTask can drop and cancel it when the item is reused.
 */
public abstract class WorkerRecycledItem implements Runnable {
    public WorkerRecycledItem thread;
    public volatile boolean cancelled;

    public void cancel() { cancelled = true; }
}
