/*
 * Shows a yes/no alert and reports the answer through a callback. The positive button passes true;
 * the negative button and cancelling both pass false, so every way of closing gives one answer.
 * The two shorter overloads take the Yes and No labels from resources. The Runnable variant wraps
 * its action so that it runs only on true.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.runnables.Runnable1;

public class DialogConfirm {
    /**
     * onOkListener runs only when the user confirms; a refusal or a cancel produces no call.
     */
    public static void show(final Context context, final String title, final CharSequence message, final Runnable onOkListener) {
        show(context, title, message,
                context.getResources().getString(R.string.Yes),
                context.getResources().getString(R.string.No),
                new Runnable1<Boolean>() {
            @Override
            public void run(Boolean confirmed) {
                if (confirmed)
                    onOkListener.run();
            }
        });
    }

    /**
     * Same as the full form, using the Yes and No labels from resources.
     */
    public static void show(final Context context, final String title, final CharSequence message, final Runnable1<Boolean> onConfirmListener) {
        show(context, title, message,
                context.getResources().getString(R.string.Yes),
                context.getResources().getString(R.string.No),
                onConfirmListener);
    }

    /**
     * onConfirmListener must not be null, because both buttons and the cancel path call it
     * unconditionally.
     */
    public static void show(final Context context, String title, CharSequence message, CharSequence positiveText, CharSequence negativeText,
                            final Runnable1<Boolean> onConfirmListener) {
        final AlertDialog.Builder dlgb = new ExtAlertDialog.Builder(context);
        dlgb.setTitle(title);
        dlgb.setMessage(message);
        dlgb.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmListener.run(true);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirmListener.run(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        onConfirmListener.run(false);
                    }
                })
        ;
        final AlertDialog dlg = dlgb.create();
        dlg.show();
    }
}
