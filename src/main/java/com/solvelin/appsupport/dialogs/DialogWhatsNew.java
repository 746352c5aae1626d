/*
 * Builds and shows a fixed-width "what's new" dialog: a scrollable column holding an info area
 * with a self-promotion web view below it. For English locales the caller's callback fills the
 * info area. Other locales get one generated line with the app title and the installed version
 * name. The Close button cancels the dialog, so both the button and any other cancel end in the
 * cancel listener. That listener logs an event, stores the current version code under
 * "whatsnew_on" and may show a preloaded interstitial.
 */
package com.solvelin.appsupport.dialogs;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvelin.SelfAdView;
import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.components.ExtAlertDialog;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.solvelin.appsupport.runnables.Runnable1;
import com.solvelin.helpers.AMH;

import java.util.Locale;

public class DialogWhatsNew
{

    public static void show(final BaseActivity<?, ?, ?> activity, Runnable1<LinearLayout> whatsNewInfo)
    {

        ExtAlertDialog dlg = new ExtAlertDialog(activity);

        // Title
        dlg.setTitle(R.string.what_s_new);

        ScrollView dlgScroll = new ScrollView(activity);
        // The scroll view takes the theme's dialog background colour so the whole content area
        // matches the dialog.
        dlgScroll.setBackgroundColor(AH.getCurrentThemeAttrColor(activity, R.attr.dialogBackgroundColor));

        // Dialog main container
        LinearLayout dlgView = new LinearLayout(activity);
        dlgView.setOrientation(LinearLayout.VERTICAL);
        dlgScroll.addView(dlgView);

        // Info container
        LinearLayout dlgInfoView = new LinearLayout(activity);
        dlgInfoView.setOrientation(LinearLayout.VERTICAL);
        // 18 dp of horizontal padding, reused for the ad view below so both blocks line up.
        int pad = AH.px(activity, 18);
        dlgInfoView.setPadding(pad, 0, pad, 0);
        dlgView.addView(dlgInfoView);

        // Only the language code is compared, so every English region gets the caller's content.
        if (Locale.getDefault().getLanguage().equals("en"))
        {
            whatsNewInfo.run(dlgInfoView);
        }
        else
        {
            // Any failure while reading the package info is printed and leaves the info area
            // empty; the dialog is still shown.
            try
            {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getApplicationInfo().packageName, 0);
                TextView txt = new TextView(activity);
                txt.setText(activity.getString(R.string.app_title) + " " + activity.getString(R.string.has_been_updated_to_version) + " " + pi.versionName);
                txt.setPadding(0, AH.px(activity, 4), 0, 0);
                dlgInfoView.addView(txt);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        // SelfAdView ad message container
        final SelfAdView selfAdView = new SelfAdView(activity);
        selfAdView.setPadding(pad, 0, pad, 0);
        AMH.PlayCampaignParameters campaign = new AMH.PlayCampaignParameters(activity, "WhatsNew SelfAd");
        selfAdView.addJavascriptInterface(selfAdView.new JsInterface(activity, dlgView, campaign));
        selfAdView.appendThemeFontColor(new TextView(activity).getCurrentTextColor());
        // Before the ad view is appended, it is told whether the ad-removal purchase is already
        // known.
        selfAdView.appendPurchasedAdRemoval(InAppBillingHelper.knownPurchasedNoAds());
        selfAdView.appendTo(dlgView, true, pad);

        dlg.setView(dlgScroll);

        dlg.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.button_text_close),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                        // The logged event carries the ad view's status string at the moment of
                        // closing.
                        SelfAdView.sendEvent("close (" + selfAdView.getStatusString() + ")");
                        try
                        {
                            // cancel, not dismiss, so the cancel listener below also runs when the
                            // button is used.
                            dialoginterface.cancel();
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                SelfAdView.sendEvent("cancel (" + selfAdView.getStatusString() + ")");
                try
                {
                    PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getApplicationInfo().packageName, 0);
                    // Saves the installed version code under whatsnew_on; if the package lookup
                    // fails, nothing is saved but the interstitial check still runs.
                    AH.saveSetting(activity, "whatsnew_on", pi.versionCode);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }

                // shows the install time interstitial after whatsnew, if the activity allows it
                if (activity.canShowInstallTimeInterstitialOnStart())
                    activity.adManager.showInterstitialAdIfPreloaded(activity);
            }
        });


        // Finally show
        dlg.getWindow().setLayout(AH.px(activity, 290), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window width was fixed to 290 dp with content height just before this, and the
        // dialog is shown with that size.
        dlg.show();
    }
}
