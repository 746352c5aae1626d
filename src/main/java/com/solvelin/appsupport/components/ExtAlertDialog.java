/*
 * An AlertDialog whose dismiss() always runs on its activity's UI thread and tolerates a window
 * that is already detached, plus a Builder whose convenience constructors set the title, the
 * message and an OK button that dismisses the dialog. The static showDialog methods build and show
 * in one call through createAndShow, which hands both creation and display to AH.runOnUiThread and
 * returns the builder rather than the dialog.
 */
package com.solvelin.appsupport.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

public class ExtAlertDialog extends AlertDialog {
	
	Activity activity;
	
	public ExtAlertDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}
	
	@NonNull
	public static Builder showDialog(@NonNull Context context,
									 @StringRes int messageId,
									 @StringRes int titleId) {
		return new Builder(context, messageId, titleId).createAndShow();
	}
	
	@NonNull
	public static Builder showDialog(@NonNull Context context,
									 @NonNull String messageId,
									 @NonNull String titleId) {
		return new Builder(context, messageId, titleId).createAndShow();
	}
	
	@Override
	public void dismiss() {
		// Posting through the activity lets dismiss be called from any thread; runOnUiThread runs
		// the work immediately when the caller is already on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_dismissDialogSafeOnlyOnUI();
			}
		});
	}
	
	void _dismissDialogSafeOnlyOnUI() {
		try {
			// this may throw "IllegalArgumentException: ... not attached to window manager"
			super.dismiss();
		} catch (Throwable e) {
			// Only the window-manager detach error is treated as expected; any other failure is
			// passed to A.sendDebugEvent, and the stack trace is printed in both cases.
			final boolean ignore = e instanceof IllegalArgumentException && e.getMessage() != null && e.getMessage().contains("not attached to window manager");
			if (! ignore)
				A.sendDebugEvent("ExtAlertDialog._dismissDialogSafeOnlyOnUI()", "e=" + D.getExceptionInfo(e));
			e.printStackTrace();
		}
	}
	
	public static class Builder extends AlertDialog.Builder {
		
		public Builder(@NonNull Context context, @StyleRes int themeResId) {
			super(context, themeResId);
		}
		
		public Builder(@NonNull Context context) {
			super(context);
		}
		
		public Builder(@NonNull Context context, @StringRes int messageId, @StringRes int titleId) {
			// getText keeps any styling in the string resources, while the OK label comes from
			// R.string.Ok.
			this(context, context.getText(messageId), context.getText(titleId), context.getString(R.string.Ok));
		}
		
		public Builder(Context context, @NonNull CharSequence message, @NonNull CharSequence title) {
			this(context, message, title, context.getString(R.string.Ok));
		}
		
		public Builder(Context context, @NonNull CharSequence message, @NonNull CharSequence title, @NonNull CharSequence okText) {
			super(context);
			
			setTitle(title);
			setMessage(message);
			setPositiveButton(okText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		
		/** Deprecated to steer creation to the createAndShow() method
		 * :
		 * Creates an {@link AlertDialog} with the arguments supplied to this
		 * builder.
		 * <p>
		 * Calling this method does not display the dialog. If no additional
		 * processing is needed, {@link #show()} may be called instead to both
		 * create and display the dialog.
		 * */
		@Deprecated
		@Override
		public AlertDialog create() {
			return super.create();
		}
		
		public Builder createAndShow() {
			// Builder.super.create() calls AlertDialog.Builder.create directly, bypassing the
			// deprecated override; the result is a plain AlertDialog, so ExtAlertDialog's dismiss
			// handling does not apply to it, and no reference to it is returned.
			AH.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Builder.super.create().show();
				}
			});
			return this;
		}
		
		@Override
		public Builder setOnDismissListener(OnDismissListener onDismissListener) {
			super.setOnDismissListener(onDismissListener);
			return this;
		}
	}
	
	
}
