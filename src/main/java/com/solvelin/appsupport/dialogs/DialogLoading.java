/*
 * Shows a full-screen, untitled loading dialog from a layout and returns it.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.solvelin.appsupport.R;

public class DialogLoading {
    public static Dialog show(@NonNull Context context, boolean withProgress) {
        Dialog dlg = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dlg.setContentView(R.layout.dialog_loading);
        // Not cancelable, so the user cannot close it; the caller must dismiss the returned
        // dialog.
        dlg.setCancelable(false);
        ProgressBar loadingProgressView = (ProgressBar)dlg.findViewById(R.id.loading_progress);
        // Recolors the spinner's indeterminate drawable with 0xFFFFFFFF using SRC_ATOP, which
        // keeps its shape and replaces its color.
        loadingProgressView.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        // With withProgress false the spinner is removed from layout entirely, not just made
        // invisible.
        if (!withProgress)
            loadingProgressView.setVisibility(View.GONE);
        dlg.show();
        return dlg;
    }
}
