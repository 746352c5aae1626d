/*
 * Builds a bug-report dialog around a description field and, on submit, turns it into an email
 * sent through an ACTION_SEND chooser. Device and app details are collected into a text body
 * first. An optional callback may then append more lines, and the user's text follows after a
 * separator. The submit handler is attached after show(), so a description that is too short
 * leaves the dialog open with a toast instead of closing it.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.item.ThemeInfo;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.runnables.Runnable1;

import java.util.Locale;

public class DialogBugReportFragment {

	/**
	 * Same as the two-argument form, with no extra body lines.
	 */
	public static void show(Activity activity) {
		DialogBugReportFragment.show(activity, null);
	}
	
	/**
	 * When bodyCallback is not null, it receives the StringBuilder after the device details and
	 * before the separator, so anything it appends lands in the header block.
	 */
	public static void show(final Activity activity, final Runnable1<StringBuilder> bodyCallback) {

        final Resources res = activity.getResources();
		
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_bugreport, null);
		final EditText description = (EditText)view.findViewById(R.id.description);

		AlertDialog.Builder dlgb = new ExtAlertDialog.Builder(activity);
		dlgb.setTitle(R.string.settings_report_title);
		dlgb.setView(view);
		dlgb.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
		   	}
        });
		// Cancelling does nothing beyond closing the dialog.
		dlgb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		// set later
		dlgb.setPositiveButton(R.string.Submit,null);
		
		final AlertDialog dlg = dlgb.create();
		dlg.show();

		// getButton only returns the button once the dialog has been shown, so this must come
		// after dlg.show().
		Button positiveButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		    	
		    	// A description shorter than 20 characters is rejected, and the dialog stays open
		    	// so the user can add more.
		    	if(description.getText().length() < 20) {
                Toast.makeText(activity.getApplicationContext(), "Please describe your issue in more detail", Toast.LENGTH_LONG).show();
		    	} else {

			    	try {
				    	StringBuilder body = new StringBuilder();
				    	
				    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					    // If the app's own package info can't be read, the version line is skipped
					    // and the rest of the report is still built.
					    try {
					    	PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					    	body.append(res.getString(R.string.App_version) + ": " +
					    			res.getString(R.string.app_title) + " " + pi.versionName + "\n");
				    	} catch (PackageManager.NameNotFoundException e) {
				    		e.printStackTrace();
					    }
						// Bytes times ten, divided by 1048576 in long arithmetic, gives tenths of
						// a megabyte, and dividing by 10.0 turns that into MB. For example,
						// 52428800 bytes gives 524288000 / 1048576 = 500, shown as 50.0.
						double freeMemory = Math.ceil((Runtime.getRuntime().freeMemory() * 10 / 1048576)) / 10.0;
				    	double maxMemory = Math.ceil((Runtime.getRuntime().maxMemory() * 10 / 1048576)) / 10.0;
						
					    body.append(res.getString(R.string.Android_version) + ": " +
				    		Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "\n");
					    body.append(res.getString(R.string.Manufacturer) + ": " +
					    		Build.MANUFACTURER + "\n");
					    body.append(res.getString(R.string.Model) + ": " +
					    		Build.MODEL + "\n");
					    body.append(res.getString(R.string.Product) + ": " +
					    		Build.PRODUCT + "\n");
					    body.append(res.getString(R.string.Cores) + ": " +
					    		Runtime.getRuntime().availableProcessors() + "\n");
					    body.append(res.getString(R.string.Memory) + ": " +
					    		freeMemory + "/" + maxMemory + "MB\n");
					    body.append(res.getString(R.string.Language) + ": " +
								Locale.getDefault().getDisplayLanguage() + " ("+ Locale.getDefault().getLanguage() + ")\n");
					    body.append(res.getString(R.string.Country) + ": " +
								Locale.getDefault().getDisplayCountry() + " (" + Locale.getDefault().getCountry() + ")\n");
					    // Reads the stored theme setting, falling back to
					    // ThemeInfo.defaultThemeResourceId when none was saved.
					    body.append(res.getString(R.string.Theme) + ": " + settings.getString("sett_theme", ThemeInfo.defaultThemeResourceId) + "\n");

						if(bodyCallback != null)
							bodyCallback.run(body);
				    	
				    	body.append("\n_______________________\n\n");
				    	body.append(description.getText());

				    	final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				    	sendIntent.setType("plain/text");
				    	sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
				    	sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.Bug_report) + ": " + res.getString(R.string.app_title));
				    	sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.toString());
				    	// The dialog is dismissed before the chooser starts, so a failure from
				    	// this point on is reported only by the toast below.
				    	dlg.dismiss();
				    	activity.startActivity(Intent.createChooser(sendIntent, res.getString(R.string.Send_Email)));
		            } catch (Throwable e) {
		            	Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		            }
			    }
		    }
		});

	}
}
