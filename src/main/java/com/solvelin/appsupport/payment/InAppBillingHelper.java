/*
 * Keeps process-wide static state for Google Play billing of a single "no ads" product. startSetup
 * can first answer from a SharedPreferences cache made of a price, a device-derived key and a
 * last-update time. It then sets up IabHelper and queries the inventory asynchronously, moving
 * mSetupState through RUNNING_SETUP and RUNNING_QUERY to COMPLETED or an error state. Callers
 * waiting for an answer queue Runnables on mOnQueryFinished, which is fired and cleared whenever a
 * result or error becomes known. canShowAds gives AdManager a true, false or null answer, and
 * purchase results must be routed back through handleActivityResult.
 */
package com.solvelin.appsupport.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.activity.BaseActivity;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.runnables.Event;
import com.solvelin.payment.util.Base64;
import com.solvelin.payment.util.IabHelper;
import com.solvelin.payment.util.IabResult;
import com.solvelin.payment.util.Inventory;
import com.solvelin.payment.util.Purchase;
import com.solvelin.payment.util.SkuDetails;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import java.util.Collections;
import java.util.Date;

/**
 * This class handles Google Play In-App Billing.
 */
public class InAppBillingHelper {
	private enum SetupState {
		PENDING,
		RUNNING_SETUP,
		RUNNING_QUERY,
		COMPLETED,
		ERROR_GENERAL,
		ERROR_BILLING_UNAVAILABLE,
		ERROR_INVENTORY_QUERY_FAILED;

		// static
		public static boolean isError(SetupState setupState) {
			// Error states are terminal: startSetup never retries after reaching one.
			return setupState == ERROR_GENERAL || setupState == ERROR_BILLING_UNAVAILABLE || setupState == ERROR_INVENTORY_QUERY_FAILED;
		}

		public static boolean isRunning(SetupState setupState) {
			return setupState == RUNNING_SETUP || setupState == RUNNING_QUERY;
		}
	}

	// (arbitrary) request code for the purchase flow
	private static final int RC_IAB_REQUEST = 13701;

	// SKUs for our products
	private static final String SKU_NO_ADS = "no_ads";

	/**
	 * The cached answer is used early only if the last successful query was less than this many
	 * hours ago.
	 */
	private static final float FORCED_UPDATE_INTERVAL_HOURS = 6;

	// Setting names
	private static final String SETTING_NO_ADS_PRICE = "naprice";
	private static final String SETTING_NO_ADS_KEY = "nakey";
	private static final String SETTING_IAB_LAST_UPDATE = "iablu";

	private static IabHelper mIabHelper;
	private static String mNoAdsPrice;
	private static volatile SetupState mSetupState = SetupState.PENDING;
	private static Inventory mInventory;
	/**
	 * Runnables waiting for the billing answer; each is run once, then removed.
	 */
	private static Event mOnQueryFinished = new Event();

	/**
	 * If non-null, must be in synch with purchase variable.
	 */
	private static volatile Boolean mNoAdsPurchased = null;

	// Public

	public static SetupState getSetupState() {
		return mSetupState;
	}

	public static void startSetup(final Context context) {
		if(SetupState.isRunning(mSetupState))
			return; // already running
		if(mSetupState == SetupState.COMPLETED || SetupState.isError(mSetupState)) {
			// Once finished, a new call just runs any queued listeners at once.
			mOnQueryFinished.callAndClear();
			return; // do not retry again
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		mNoAdsPrice = prefs.getString(SETTING_NO_ADS_PRICE, null);
		String nakey = prefs.getString(SETTING_NO_ADS_KEY, null);
		long iablu = prefs.getLong(SETTING_IAB_LAST_UPDATE, -1);
		// Example: a last update 3 hours ago gives 10800000 / 3600000 = 3.0, under the limit. With
		// no stored time the default of -1 yields a very large value, so the cache is skipped.
		float hoursSinceLastUpdate = ((new Date()).getTime() - iablu) / 3600000f;

		boolean nakeyValid = false;
		if(nakey != null) { // skip key generation if null
			// The stored key counts only if it equals the key regenerated from this device's build
			// properties.
			String validNakey = _generateNAKey();
			nakeyValid = validNakey.equals(nakey);
		}

		// The early answer needs a fresh timestamp, a cached price, and either a valid key or an
		// already known state. The purchase flag becomes the key's validity, and setup still goes
		// on, so the query can later overwrite it.
		if(hoursSinceLastUpdate < FORCED_UPDATE_INTERVAL_HOURS && mNoAdsPrice != null && (nakeyValid || mNoAdsPurchased != null)) {
			mNoAdsPurchased = nakeyValid;
			mOnQueryFinished.callAndClear();
		}

		_initIabHelper(context);
		mSetupState = SetupState.RUNNING_SETUP;

		try {
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if(!result.isSuccess()) {
						// Oh noes, there was a problem.
						Log.e("Iab", "Problem setting up in-app billing: " + result);
						if(result.getResponse() == 3) { // billing unavailable
							// Response 3 is kept as its own state; canShowAds treats it like every
							// other error.
							mSetupState = SetupState.ERROR_BILLING_UNAVAILABLE;
						} else {
							mSetupState = SetupState.ERROR_GENERAL;
						}
						// Waiters are released on failure too; canShowAds then answers true, since
						// the state is an error.
						mOnQueryFinished.callAndClear();
						return;
					}

					// quit if the helper is gone
					if(mIabHelper == null)
						return;

					_queryInventory(context);
				}
			});
		} catch(IllegalStateException ise) {
			ise.printStackTrace();
			try {
				// If the helper refuses setup with this exception, the inventory query is tried
				// directly.
				_queryInventory(context);
			} catch(IllegalStateException ise2) {
			}
		}
	}

	private static void _queryInventory(final Context context) {
		mSetupState = SetupState.RUNNING_QUERY;
		// true asks for SKU details as well, limited to the no-ads SKU.
		mIabHelper.queryInventoryAsync(true, Collections.singletonList(SKU_NO_ADS), new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if(mIabHelper == null)
					return; // quit if the helper is gone

				if(result.isFailure()) {
					Log.e("Iab", "In-App Billing failed to query inventory: " + result);
					D.e("In-App Billing failed to query inventory: " + result);
					mSetupState = SetupState.ERROR_INVENTORY_QUERY_FAILED;
				} else {
					mInventory = inventory;
					if(inventory != null) {
						// The purchase and the details can each be missing; the update helpers
						// accept null.
						_updateNoAdsPurchase(context, inventory.getPurchase(SKU_NO_ADS));
						_updateNoAdsDetails(context, inventory.getSkuDetails(SKU_NO_ADS));
					}

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					// The timestamp is stored only after a successful query, which is what the
					// cache freshness check reads.
					prefs.edit().putLong(SETTING_IAB_LAST_UPDATE, (new Date()).getTime()).apply();
					mSetupState = SetupState.COMPLETED;
				}

				// Listeners run after both success and failure.
				mOnQueryFinished.callAndClear();
			}
		});
	}

	public static void onceInventoryAvailable(Runnable action) {
		// The inventory is set only on success, so after a failed query the action waits for a
		// later callAndClear.
		if(mInventory != null) {
			action.run();
		} else {
			mOnQueryFinished.addListener(action);
		}
	}

	@SuppressWarnings("unused")
	public static boolean knownPurchasedNoAds() {
		return mNoAdsPurchased != null && mNoAdsPurchased;
	}

	public static Inventory getInventory() {
		return mInventory;
	}

	@SuppressWarnings("unused")
	public static String getNoAdsPrice() {
		return mNoAdsPrice;
	}

	/**
	 * Check if developer prohibited showing ads (flavor pro).
	 */
	public static Boolean canShowAds(Activity act) {
		return canShowAds(act, null);
	}

	/**
	 * @return true, false or null if undetermined yet.
	 */
	public static Boolean canShowAds(Activity act, Runnable onQueryFinished) {
		// A "Pro" release never shows ads, whatever the billing state.
		if("Pro".equals(act.getResources().getString(R.string.app_release)))
			return false;

		// Billing errors fall back to allowing ads.
		if(SetupState.isError(mSetupState))
			return true;

		if(mNoAdsPurchased != null)
			return !mNoAdsPurchased;

		if(onQueryFinished != null) {
			mOnQueryFinished.addListener(onQueryFinished);
			// With a callback, setup is started unless it is already running; if setup has already
			// finished, startSetup runs the callback at once.
			if(!SetupState.isRunning(mSetupState)) {
				startSetup(act);
			}
		}
		return null;
	}

	public static void canShowAdsAsync(Activity act, Runnable callback) {
		if(callback == null)
			throw new IllegalArgumentException("Callback cannot be null");

		// A known answer runs the callback right away; otherwise canShowAds has queued it on
		// mOnQueryFinished to run later.
		Boolean canShowAds = canShowAds(act, callback);
		if(canShowAds != null) {
			callback.run();
		}
	}

	public static void launchNoAdsPurchaseFlow(@NonNull final BaseActivity activity, @Nullable final Runnable onPurchaseFinished) {
		// Creates the helper if needed even when setup has not completed; the
		// IllegalStateException catch covers launching too early.
		_initIabHelper(activity);

		try {
			mIabHelper.launchPurchaseFlow(activity, SKU_NO_ADS, RC_IAB_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					if(mIabHelper == null)
						return;
					if(result.isFailure()) {
						// Failures with response 1 or -1005 stay silent; any other failure is
						// shown to the user and reported.
						if(result.getResponse() != 1 && result.getResponse() != -1005) { // not cancelled by the user
							Toast.makeText(activity, "Error purchasing: " + result.getMessage(), Toast.LENGTH_LONG).show();
							A.sendDebugEvent("InAppBillingHelper.launchNoAdsPurchaseFlow() failure", "[" + result.getResponse() + "] " + result.getMessage()
								+ ", mSetupState=" + mSetupState + ", mNoAdsPurchased=" + mNoAdsPurchased);
						}
						return;
					}
					if(!_verifyDeveloperPayload(purchase)) {
						Toast.makeText(activity, "Error purchasing. Authenticity verification failed.", Toast.LENGTH_LONG).show();
						return;
					}

					// Records the purchase and caches the device key, so later cache checks report
					// no ads.
					_updateNoAdsPurchase(activity, purchase);
					if(onPurchaseFinished != null)
						onPurchaseFinished.run();
				}
			}, "");
		} catch(IllegalStateException ise) {
			activity.toast("Error launching purchase flow: " + ise.getMessage());
			A.sendDebugEvent("InAppBillingHelper.launchNoAdsPurchaseFlow() called before setup done", "ise=" + D.getExceptionInfo(ise));
		}
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean res = false;
		try {
			// Only results with this request code are forwarded; any exception yields false,
			// leaving the result to the caller.
			if(mIabHelper != null && requestCode == RC_IAB_REQUEST) {
				res = mIabHelper.handleActivityResult(requestCode, resultCode, data);
			}
		} catch(Throwable ignore) {
		}
		return res;
	}

	public static void dispose() {
	}

	// Private

	private static void _initIabHelper(Context context) {
		// One helper per process, built with the first context passed in.
		if(mIabHelper == null) {
			mIabHelper = new IabHelper(context, AH.getBase64EncodedPublicKey());
			mIabHelper.enableDebugLogging(D.isTestDevice(context));
		}
	}

	private static void _updateNoAdsPurchase(Context context, Purchase noAdsPurchase) {
		// A missing purchase gives false.
		mNoAdsPurchased = noAdsPurchase != null && _verifyDeveloperPayload(noAdsPurchase);

		// cache the purchased state
		if(mNoAdsPurchased) {
			// The key is written only when the purchase counts; this method never removes it.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SETTING_NO_ADS_KEY, _generateNAKey()).apply();
		}

	}

	private static void _updateNoAdsDetails(Context context, SkuDetails noAdsDetails) {
		if(noAdsDetails != null) {
			// cache the price
			mNoAdsPrice = noAdsDetails.getPrice();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SETTING_NO_ADS_PRICE, mNoAdsPrice).apply();
		}
	}

	private static String _generateNAKey() {
		// Depends only on manufacturer, model and product, so the same device build always
		// produces the same key.
		String fingerprint = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.PRODUCT;
		String salt = "com.example.pepper";
		return Base64.encode((salt + fingerprint).getBytes());
	}

	private static boolean _verifyDeveloperPayload(Purchase p) {
		return true; // payload is not verified
	}
}
