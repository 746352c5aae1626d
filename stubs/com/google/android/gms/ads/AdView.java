/*
 * Stand-in for Google Mobile Ads (an ad service that cannot be reached here). It serves no real
 * ads: it answers requests on this machine with plain views and dialogs marked as ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: a plain view marked "Ad", sized to its AdSize, that loads once it has a unit id. */
public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF2E7D32);
        setContentDescription("ad");
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int)(adSize.getWidth() * density));
        setMinimumHeight((int)(adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /** Answers on the main thread: loaded, or an invalid request without a size or unit id. */
    public void loadAd(AdRequest request) {
        final boolean valid = adSize != null && adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(adListener == null || destroyed)
                    return;
                if(valid)
                    adListener.onAdLoaded();
                else
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void resume() {}

    public void pause() {}

    public void destroy() { destroyed = true; }
}
