/*
 * Stand-in for the house-ad view (its ad pages come from a server that cannot be reached here). It
 * shows a plain view marked as a house ad instead of the page, and writes its events to the log.
 */
package com.solvelin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelin.helpers.AMH;

public class SelfAdView extends TextView {
    private int fontColor;
    private boolean purchasedAdRemoval, appended;
    private JsInterface jsInterface;

    public SelfAdView(Context context) {
        super(context);
        setContentDescription("house ad");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void sendEvent(String action) { Log.i("SelfAdView", action); }

    public void addJavascriptInterface(JsInterface jsInterface) { this.jsInterface = jsInterface; }

    public void appendThemeFontColor(int color) { fontColor = color; }

    public void appendPurchasedAdRemoval(boolean purchased) { purchasedAdRemoval = purchased; }

    /** Adds the house ad at the end of parent, unless the user bought the ad removal. */
    public void appendTo(ViewGroup parent, boolean withTopMargin, int margin) {
        if(purchasedAdRemoval)
            return;
        setText("More apps: " + (jsInterface != null ? jsInterface.campaign.campaign : ""));
        setTextColor(fontColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(withTopMargin)
            lp.topMargin = margin;
        parent.addView(this, lp);
        appended = true;
    }

    public String getStatusString() { return appended ? "shown" : "hidden"; }

    /** What the ad page may call: its campaign. */
    public class JsInterface {
        final AMH.PlayCampaignParameters campaign;

        public JsInterface(Context context, ViewGroup container, AMH.PlayCampaignParameters campaign) { this.campaign = campaign; }
    }
}
