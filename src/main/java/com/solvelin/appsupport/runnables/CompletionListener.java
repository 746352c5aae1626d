package com.solvelin.appsupport.runnables;

/** Told once when a task ends; a failure may carry its exception. */
public abstract class CompletionListener {
    public abstract void onComplete(boolean success);

    public void onComplete(boolean success, Exception e) { onComplete(success); }
}
