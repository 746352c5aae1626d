/*
 * Abstract AlertDialog.Builder for confirmation dialogs; subclasses react to clicks by
 * implementing onButtonClick, which receives the clicked button's label. buttons() only stores the
 * texts, and show() turns them into buttons. show() creates and shows the dialog and then replaces
 * each button's click listener, so the subclass's return value decides whether the dialog closes.
 * Cancelling calls onButtonClick with null.
 */
package com.solvelin.appsupport.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.solvelin.appsupport.R;
import com.zalvotec.analytics.A;

public abstract class DialogConfirmBuilder
        extends AlertDialog.Builder {
    /**
     * Labels set by buttons(). A null label falls back to the Yes/No strings in show(), and a null
     * neutralText means there is no neutral button.
     */
    protected CharSequence negativeText, neutralText, positiveText;

    public DialogConfirmBuilder(@NonNull Context context, @NonNull CharSequence title, @NonNull CharSequence message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }

    public DialogConfirmBuilder(@NonNull Context context, @NonNull CharSequence title, @NonNull View view) {
        super(context);
        setTitle(title);
        setView(view);
    }

    /**
     * Chainable; any neutral text set earlier is left in place.
     */
    public DialogConfirmBuilder buttons(CharSequence negativeText, CharSequence positiveText) {
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        return this;
    }

    public DialogConfirmBuilder buttons(@NonNull CharSequence negativeText, @Nullable CharSequence neutralText, @NonNull CharSequence positiveText) {
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        this.positiveText = positiveText;
        return this;
    }

    /**
     * Call this rather than create() alone, because the button handlers are only wired up here,
     * after dlg.show().
     */
    @Override
    public AlertDialog show() {
        setPositiveButton(negativeText != null ? negativeText : getString(R.string.No, "No"), null);
        if (neutralText != null)
            setNeutralButton(neutralText, null);
        setNegativeButton(positiveText != null ? positiveText : getString(R.string.Yes, "Yes"), null);
        // The value returned by onButtonClick is ignored here, since the dialog is already
        // closing.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                onButtonClick(null);
            }
        });

        final AlertDialog dlg = create();
        dlg.show();
        // Each getButton call needs the dialog to be shown already. Setting a View.OnClickListener
        // replaces the default handler, which would otherwise dismiss the dialog on every click.
        _setButtonEvent(dlg, DialogInterface.BUTTON_NEGATIVE);
        if (neutralText != null) {
            _setButtonEvent(dlg, DialogInterface.BUTTON_NEUTRAL);
        }
        _setButtonEvent(dlg, DialogInterface.BUTTON_POSITIVE);
        return dlg;
    }

    /**
     * Returns the resource string, or fallback when the lookup throws NoSuchMethodError; that
     * error is also reported as a debug event. Other exceptions are not caught.
     */
    protected String getString(int stringResId, String fallback) {
        try {
            String str = getContext().getResources().getString(stringResId);
            fallback = str;
        } catch (NoSuchMethodError nsme) {
            A.sendDebugEvent("DialogConfirmBuilder.getString() NoSuchMethodError", "nsme=" + nsme.getMessage());
        }
        return fallback;
    }

    /**
     * Called when a button is clicked
     *
     * @param clickedText OPTIONAL if null then window was closed without having clicked any button
     * @return if true then the dialog does not automatically close
     */
    public abstract boolean onButtonClick(@Nullable CharSequence clickedText);

    /**
     * Passes the button's current label to onButtonClick and dismisses the dialog unless
     * onButtonClick returns true.
     */
    protected void _setButtonEvent(final AlertDialog dlg, int which) {
        Button button = dlg.getButton(which);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean keepDialogOpen = onButtonClick(((Button) view).getText());
                if (keepDialogOpen == null || !keepDialogOpen)
                    dlg.dismiss();
            }
        });
    }
}
