package com.solvelin.appsupport.runnables;

/** Told once when a task ends; a failure may carry its exception. */
public interface CompletionListener {
    void onComplete(boolean success);

    default void onComplete(boolean success, Exception e) { onComplete(success); }
}
