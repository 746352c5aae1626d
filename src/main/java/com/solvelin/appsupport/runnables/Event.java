package com.solvelin.appsupport.runnables;

import java.util.ArrayList;

/** Listeners waiting for one occurrence: callAndClear runs each once and drops them. */
public class Event {
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public synchronized void addListener(Runnable listener) { listeners.add(listener); }

    public void callAndClear() {
        ArrayList<Runnable> toRun;
        synchronized(this) {
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for(Runnable listener : toRun)
            listener.run();
    }
}
