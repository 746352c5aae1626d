/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be reached here). It serves no real
 * ads: it answers requests on this machine with plain views and dialogs marked as ads.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A full-screen ad. loadAd answers later on the main thread (an empty unit id is an invalid
 * request, and a request made with no network connection fails with a network error); show() opens a plain full-screen dialog marked "Ad", whose closing reports onAdClosed.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) { this.context = context; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void loadAd(AdRequest request) {
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = valid && online;
                if(adListener == null)
                    return;
                if(loaded)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(valid ? AdRequest.ERROR_CODE_NETWORK_ERROR : AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /** Shows the loaded ad; without one it does nothing. */
    public void show() {
        if(!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView content = new TextView(context);
                content.setText("Ad");
                content.setGravity(Gravity.CENTER);
                content.setTextColor(Color.WHITE);
                content.setBackgroundColor(0xFF2E7D32);
                content.setContentDescription("ad");
                final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.setContentView(content);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if(adListener != null)
                            adListener.onAdClosed();
                    }
                });
                dialog.show();
                if(adListener != null)
                    adListener.onAdOpened();
            }
        });
    }
}
