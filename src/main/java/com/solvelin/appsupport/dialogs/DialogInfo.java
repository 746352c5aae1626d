/*
 * Shows a message dialog with one confirming button and reports how it ended through an optional
 * CompletionListener. The button and cancelling both report true. An exception while setting up
 * reports false along with the exception. The builder is prepared on the calling thread, and only
 * create and show are handed to AH.runOnUiThread.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.CompletionListener;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public class DialogInfo {
    /**
     * Forwards to display with no completion listener.
     */
    public static void showWithInvertedParams(@NonNull Activity activity, @NonNull CharSequence title, @NonNull final CharSequence message, @Nullable final CharSequence okText) {
        display(activity, title, message, okText, null);
    }

    public static void display(@NonNull final Activity activity, @NonNull final CharSequence title, @NonNull final CharSequence message,
                               @Nullable final CharSequence okText, @Nullable final CompletionListener onComplete) {
        try {
            final AlertDialog.Builder ad = new ExtAlertDialog.Builder(activity)
                    .setTitle(title).setMessage(message)
                    .setPositiveButton(okText == null ? activity.getString(R.string.Ok) : okText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (onComplete != null)
                                onComplete.onComplete(true);
                        }
                    });
            // The cancel listener is only installed when there is a listener to notify; cancelling
            // still closes the dialog either way.
            if (onComplete != null)
                ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onComplete.onComplete(true);
                    }
                });

            AH.runOnUiThread(activity, new Runnable() {
                @Override
                public void run() {
                    ad.create().show();
                }
            });

        } catch (Exception e) {
            // Exceptions raised while building the dialog end up here. The listener hears false
            // first, then the error is printed and sent as a debug event.
            if (onComplete != null)
                onComplete.onComplete(false, e);

            e.printStackTrace();
            A.sendDebugEvent("DialogInfo.show() exception", "e=" + D.getExceptionInfo(e));
        }
    }
}
