/*
 * Shows a modal text-input dialog whose OK button passes the trimmed text to a caller callback and
 * closes only when that callback allows it. The Context overload builds and shows the dialog and
 * stores its input field in the shared static etValue. The Activity overload calls it first and
 * then opens the soft keyboard on that field, so those two calls must stay in that order.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Function1;

public class DialogPrompt
{

    /**
     * Input field of the most recent prompt; each show call overwrites it, and the Activity
     * overload reads it right after building.
     */
    protected static EditText etValue;

    public static void show(final Activity activity, String title, String defaultValue, Function1<Boolean, String> onConfirmFunc)
    {
        // The cast selects the Context overload; without it this call would resolve to this same
        // method and recurse.
        show((Context) activity, title, defaultValue, onConfirmFunc);
        AH.showKeyboard(activity, etValue);
    }

    public static void show(final Context ct, String title, String defaultValue, final Function1<Boolean, String> onConfirmFunc)
    {
        if (onConfirmFunc == null)
            throw new Error("onConfirmFunc=" + onConfirmFunc);

        AlertDialog.Builder builder = new ExtAlertDialog.Builder(ct);
        LayoutInflater li = LayoutInflater.from(ct);
        View inputView = li.inflate(R.layout.dialog_input, null);

        etValue = (EditText) inputView.findViewById(R.id.input_value);
        builder.setTitle(title);
        etValue.setText(defaultValue);

        builder.setView(inputView);
        // The listener is left null here because the real handler is attached after show.
        builder.setPositiveButton(R.string.Ok, null);

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        final AlertDialog alertDialog = builder.create();
        // getButton returns the button only once the dialog is shown, so the listener replacement
        // below has to follow show.
        alertDialog.show();

        // overrides onclick positive button so the dialog is only dismissed when the callback allows it
        final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final EditText input = etValue; // this dialog's own field; etValue moves on to the next prompt
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Boolean canClose = onConfirmFunc.run(input.getText().toString().trim());
                // A null result also closes the dialog; returning false keeps it open, for example
                // so the caller can reject the input and let the user retry.
                if (canClose == null || canClose)
                    alertDialog.dismiss();
            }
        });
    }
}
