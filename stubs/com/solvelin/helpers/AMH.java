/*
 * Stand-in for the house-ad view (its ad pages come from a server that cannot be reached here). It
 * shows a plain view marked as a house ad instead of the page, and writes its events to the log.
 */
package com.solvelin.helpers;

import android.content.Context;

public class AMH {
    /** The store campaign a house ad links with: the campaign name. */
    public static class PlayCampaignParameters {
        public final String campaign;

        public PlayCampaignParameters(Context context, String campaign) { this.campaign = campaign; }
    }
}
