/*
 * Shows a rate-and-comment dialog built from a layout, logging each step as a behavior event. The
 * star rating is saved under store_user_rating and shown next to a matching description. Choosing
 * five stars opens the app's market page and, if the comment is empty, closes the dialog.
 * Submitting saves the rating and sends the comment by email through a chooser, with the rating in
 * the subject line.
 */
package com.solvelin.appsupport.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.zalvotec.analytics.A;

public class DialogFeedbackFragment  extends DialogFragment {
	
	public static void show(final Activity activity) {
        A.sendBehaviorEvent("review", "opened dialog");

		final Resources res = activity.getResources();
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

		View view = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);
		final RatingBar ratingBar = ((RatingBar)view.findViewById(R.id.rating));
        final EditText comment = ((EditText)view.findViewById(R.id.comment));
		final TextView ratingDescription = ((TextView)view.findViewById(R.id.rating_description));

        // The array is indexed by rating minus one, so it needs at least five entries to cover
        // ratings 1 to 5.
        final String[] descs = res.getStringArray(R.array.review_rating_description);

        AlertDialog.Builder dlgb = new ExtAlertDialog.Builder(activity);
        dlgb.setTitle(R.string.Rate_this_app);
        dlgb.setView(view);
        dlgb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                A.sendBehaviorEvent("review", "cancelled");
            }
        });
		dlgb.setPositiveButton(R.string.Submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

                A.sendBehaviorEvent("review", "submitted");
		        try {
                    // Rounds the float rating, so 3.5 becomes 4 and 0 stays 0 when nothing was
                    // chosen.
                    int rating = Math.round(ratingBar.getRating());
                    settings.edit().putInt("store_user_rating", rating).commit();

                    final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
					sendIntent.setType("plain/text");
					sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
					// A rating of 0 shows as "-", so the subject ends in "(-/5)"; otherwise it
					// ends in, for example, "(4/5)".
					sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.Review) +
                            ": " + res.getString(R.string.app_title) + " (" +
                            (rating == 0 ? "-" : rating) + "/5)");
					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, comment.getText().toString());
					activity.startActivity(Intent.createChooser(sendIntent, res.getString(R.string.Send_Email)));
					dialog.dismiss();
                } catch (Throwable e) {
                	Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
		});

        // The dialog is created before the rating listener is attached, because the listener needs
        // d in order to close it.
        final AlertDialog d = dlgb.create();
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only changes made by the user act here. The setRating call below restores the
                // saved value with fromUser false, so it triggers nothing.
                if (fromUser) {
                    A.sendBehaviorEvent("review", "set rating to " + ratingBar.getRating());

                    // For example, 3 stars gives index 2, while 0 stars gives -1 and leaves the
                    // description unchanged.
                    int ratingIndex = Math.round(ratingBar.getRating()) - 1;
                    if (ratingIndex >= 0 && ratingIndex <= 4)
                        ratingDescription.setText(descs[ratingIndex]);

                    int ratingInt = Math.round(rating);
                    // Five stars sends the user to the store listing for this package.
                    if (ratingInt >= 5)
                    {
                        // store rating in market
                        try {
                            AH.launchMarketUrl(activity, activity.getApplicationInfo().packageName);
                        } catch (Throwable e) {
                            Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // close
                        if(comment.getText().length() == 0) {
                            settings.edit().putInt("store_user_rating", ratingInt).commit();
                            d.dismiss();
                        }
                    }
                }
            }
        });
        // Restores the last saved rating (0 if none) and shows its description before the dialog
        // appears.
        ratingBar.setRating(settings.getInt("store_user_rating", 0));
        int ratingIndex = Math.round(ratingBar.getRating()) - 1;
        if (ratingIndex >= 0 && ratingIndex <= 4)
            ratingDescription.setText(descs[ratingIndex]);
        d.show();
	}
}
