package com.solvelin.appsupport.adapter.worker;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/** Runs queued tasks one after another on a single background thread. */
public class WorkerThread extends Thread {

	// the tasks to do
	private final ArrayList<Runnable> tasks = new ArrayList<>();

	// controls when thread is shut down
	private volatile boolean shutdown;

	public WorkerThread() {
		super();
	}

	public WorkerThread(@NonNull String name) {
		super(name);
	}

	public void addTask(@NonNull Runnable newTask) {
		if (newTask == null)
			throw new Error("invalid task=" + newTask);

		// Synchronize access to the ArrayList, add new Task
		synchronized (tasks) {
			// Add newTask to ArrayList
			tasks.add(newTask);
			// notify runner thread that an object is available
			tasks.notify();
		}
	}

	public void removeTask(@NonNull Runnable newTask) {
		// Synchronize access to the ArrayList, remove the task
		synchronized (tasks) {
			tasks.remove(newTask);
		}
	}

	public void cancelTask(WorkerRecycledItem recycledView) {
		synchronized (tasks) {
			tasks.remove(recycledView.thread);
		}
		recycledView.thread.cancel();
		recycledView.thread = null;
	}

	public void shutdown() {
		shutdown = true;
		interrupt(); // wakes the thread if it waits for a task
	}

	// the work the thread performs
	@Override
	public void run() {
		try {
			Runnable toRun = null;

			while (!shutdown) {
				// Synchronize on the ArrayList
				// and wait for objects to be added
				synchronized (tasks) {
					while (tasks.size() == 0) {
						// wait for object to be added
						tasks.wait();
					}

					// take the first queued task
					toRun = tasks.remove(0);
				}

				try {
					// run toRun
					toRun.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (InterruptedException ix) {
			// interrupted: stop the worker
		}
	}
}
