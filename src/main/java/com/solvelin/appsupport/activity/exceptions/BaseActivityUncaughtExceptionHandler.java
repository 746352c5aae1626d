/*
 * Uncaught-exception handler that first passes the throwable to the activity's handleException and
 * then forwards it to the handler it was built with, usually the default at construction time.
 */
package com.solvelin.appsupport.activity.exceptions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseActivity;
import com.zalvotec.analytics.A;

import java.lang.ref.WeakReference;

public class BaseActivityUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Weak, so the installed handler does not keep the activity alive; if it is already gone, only
     * the chained handler runs.
     */
    @NonNull
    private final WeakReference<BaseActivity> activityRef;
    @Nullable
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public BaseActivityUncaughtExceptionHandler(@NonNull BaseActivity activity)
    {
        // Captures the default handler as it is now, so installing this one as the default
        // afterwards chains to the previous handler rather than to itself.
        this(activity, Thread.getDefaultUncaughtExceptionHandler());
    }

    public BaseActivityUncaughtExceptionHandler(@NonNull BaseActivity activity,
                                                @Nullable Thread.UncaughtExceptionHandler defaultExceptionHandler)
    {
        this.activityRef = new WeakReference<>(activity);
        this.defaultExceptionHandler = defaultExceptionHandler;
    }

    @Nullable
    public Thread.UncaughtExceptionHandler getDefaultExceptionHandler()
    {
        return defaultExceptionHandler;
    }

    public void uncaughtException(Thread t, Throwable e)
    {
        try
        {
            BaseActivity activity = this.activityRef.get();
            if(activity != null)
                activity.handleException(e, true);
        }
        catch (Throwable e2)
        {
            // A failure while the activity handles the error is passed to A.sendDebugEvent and
            // swallowed, so the chained handler below still runs.
            A.sendDebugEvent("Unhandled exception handling error", "e=" + e2);
        }

        if(defaultExceptionHandler != null)
            defaultExceptionHandler.uncaughtException(t, e);
    }
}
