/*
 * Robolectric tests that drive the example's MainActivity through its ad, billing, analytics and
 * debug-log helpers, and read the results from shown dialogs, logged lines, toasts and saved
 * settings. Before each test, newProcess uses reflection to reset static fields of the ad and
 * billing helpers, so no cached interstitial loader or billing result carries over from an earlier
 * test. Each test starts the activity with Run, then idles the main looper so posted work runs.
 * Where background tasks are involved, it waits with awaitBackground instead. The private helpers
 * shownAds and hits pick out ad dialogs and "Analytics" log messages for the assertions.
 */
package com.solvelin.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.solvelin.appsupport.helper.AH;
import com.solvelin.appsupport.payment.InAppBillingHelper;
import com.solvelin.payment.util.PaidBilling;
import com.zalvotec.ads.AdHelper;
import com.zalvotec.ads.InterstitialAdLoader;
import com.zalvotec.analytics.A;
import com.zalvotec.debug.D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** J26 ads, J27 in-app billing, J28 analytics, J29 debug logging. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Field.set with a null receiver writes a static field. A renamed field fails here with
     * NoSuchFieldException, and that fails the test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Each test starts as a new process would: no loaded ads, no billing state. */
    @Before
    public void newProcess() throws Exception {
        // The map is cleared in place rather than replaced. Any reference the helper already holds
        // to it therefore stays valid, and the next getInterstitial call has to build a new
        // loader.
        Field loaders = AdHelper.class.getDeclaredField("interstitials");
        loaders.setAccessible(true);
        ((Map<?, ?>) loaders.get(null)).clear();
        setStatic(InAppBillingHelper.class, "mIabHelper", null);
        setStatic(InAppBillingHelper.class, "mInventory", null);
        setStatic(InAppBillingHelper.class, "mNoAdsPurchased", null);
        setStatic(InAppBillingHelper.class, "mNoAdsPrice", null);
        // The nested enum is looked up by its binary name. Its first constant is taken as the
        // starting setup state, so reordering the enum changes the state every test starts from.
        Class<?> states = Class.forName(InAppBillingHelper.class.getName() + "$SetupState");
        setStatic(InAppBillingHelper.class, "mSetupState", states.getEnumConstants()[0]);
    }

    /**
     * A dialog counts as an ad only while it is still showing and the first child of its content
     * root has the content description "ad". Dialogs without a content view are skipped by the
     * null check.
     */
    private static List<Dialog> shownAds() {
        List<Dialog> ads = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(android.R.id.content) != null
                    && "ad".equals(String.valueOf(((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0).getContentDescription())))
                ads.add(d);
        return ads;
    }

    /** Lets AsyncTasks end, and what they post run. */
    private static void awaitBackground() throws InterruptedException {
        // Twenty rounds of a 10 ms sleep give about 200 ms in total. While the test thread sleeps,
        // the task threads can finish, and each idle then runs whatever they posted to the main
        // thread. Work that takes longer than this is not waited for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * ShadowLog keeps every line logged during the test, so the counts include all earlier sends
     * in the same test method.
     */
    private static List<String> hits(String part) {
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).filter(m -> m.contains(part)).collect(Collectors.toList());
    }

    @Test
    public void bannerGoesIntoTheAdHolderForTheBannerTypeAndLeavesWhenAdsAreOff() throws Exception {
        // The setting is saved on the application before the activity starts, so the first
        // settings load already has ads on and fills the holder with a banner.
        AH.saveSetting(RuntimeEnvironment.getApplication(), "show_ads", true);
        MainActivity a = Run.startMain();
        awaitBackground();
        ViewGroup holder = (ViewGroup) a.findViewById(com.solvelin.appsupport.R.id.adHolder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertTrue(holder.getChildAt(0) instanceof AdView);

        // onDestroyView releases the old holder, and a new LinearLayout plays the part of a
        // recreated view. The banner reaches the new holder only after the billing check in
        // updateBannerAdWithIAPCheck completes in the background, hence awaitBackground.
        a.adManager.onDestroyView();
        holder = new android.widget.LinearLayout(a);
        a.adManager.setBannerAdHolder((android.widget.LinearLayout) holder);
        a.adManager.updateBannerAdWithIAPCheck();
        awaitBackground();
        assertTrue("a new view gets its banner again", holder.getChildAt(0) instanceof AdView);

        // With ads switched off, applying the settings must hide the holder and also remove the
        // banner from it. A looper idle is enough here because nothing runs in the background.
        AH.saveSetting(a, "show_ads", false);
        a.loadAndApplySettings();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void installTimeInterstitialShowsWithProgressThenNotTooSoonAgain() {
        // No ad setting is saved, so this is a first start. The install-time interstitial is shown
        // once with its progress dialog, and both counters read 1.
        MainActivity a = Run.startMain();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AdHelper.getInterstitialAdsProgressDialogShown(a));
        assertEquals(1, AdHelper.getInterstitialAdsShown(a));
        List<Dialog> ads = shownAds();
        assertEquals(1, ads.size());
        assertFalse(AdHelper.interstitialAdReshowIntervalPassed(a));
        assertEquals("shown=1, progress=1, leftApp=0", AdHelper.getInterstitialAdStats(a));
        List<Integer> codes = new ArrayList<>();
        InterstitialAdLoader.InterstitialAdEventsListener finish = new InterstitialAdLoader.InterstitialAdEventsWrapper(null) {
            @Override
            public void onInterstitialAdFinished(int statusCode) { codes.add(statusCode); }
        };
        // The order of the codes matters. The first request comes while the ad is still showing,
        // so it reports ALREADY_SHOWING. After the dismiss, the second request reports TOO_SOON
        // because the reshow interval has not passed, and for the same reason
        // showInterstitialAdIfPreloaded returns false.
        AdHelper.showInterstitialAdWithProgress(a, a.adManager.getInterstitialAdCode(), finish);
        ads.get(0).dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(shownAds().isEmpty());

        AdHelper.showInterstitialAdWithProgress(a, a.adManager.getInterstitialAdCode(), finish);
        assertFalse(AdHelper.showInterstitialAdIfPreloaded(a, a.adManager.getInterstitialAdCode(), null));
        assertEquals("[" + InterstitialAdLoader.STATUS_CODE_ERROR_ALREADY_SHOWING + ", " + InterstitialAdLoader.STATUS_CODE_ERROR_TOO_SOON + "]", codes.toString());
        // The result is a boxed Boolean, and right after a show it must be FALSE rather than null.
        assertEquals(Boolean.FALSE, AdHelper.isTimeSinceLastInterstitialShown(a, 10, 168));
    }

    @Test
    public void backPressShowsThePreloadedInterstitialAndGoesBackWhenItCloses() throws Exception {
        AH.saveSetting(RuntimeEnvironment.getApplication(), "show_ads", true);
        AH.saveSetting(RuntimeEnvironment.getApplication(), "sett_ad_type", "interstitial");
        // The counters are preset and the last show is dated 3600000 ms, one hour, back, so the
        // reshow interval has already passed when the activity starts.
        AdHelper._getSettings(RuntimeEnvironment.getApplication()).edit()
                .putInt("interstitial_ads_shown", 3).putInt("interstitial_ads_progress_dialog_shown", 1)
                .putString("interstitial_ad_last_show_time", String.valueOf(System.currentTimeMillis() - 3600000)).apply();
        // The first start can only begin loading an interstitial, so nothing shows. The second
        // start finds it preloaded and shows it, which raises the shown count from 3 to 4.
        Run.startMain();
        ShadowLooper.idleMainLooper();
        assertTrue("no interstitial while none was loaded", shownAds().isEmpty());
        MainActivity a = Run.startMain();
        List<Dialog> shownAtStart = shownAds();
        assertEquals("the preloaded interstitial shows on start", 1, shownAtStart.size());
        shownAtStart.get(0).dismiss();
        ShadowLooper.idleMainLooper();

        // The last show time is moved back an hour again so that the back press is not refused as
        // too soon. The back press then shows ad number 5 and defers finishing.
        AdHelper._getSettings(a).edit().putString("interstitial_ad_last_show_time", String.valueOf(System.currentTimeMillis() - 3600000)).apply();
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("the back waits for the ad", a.isFinishing());
        assertEquals(5, AdHelper.getInterstitialAdsShown(a));
        shownAds().get(0).dismiss();
        ShadowLooper.idleMainLooper();
        // Finishing follows the ad's close only through posted and background work, so this polls
        // up to 100 times at 30 ms, about 3 s, before the assertion.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLoadThatCannotBeServedIsReportedAndNotRetried() {
        MainActivity a = Run.startMain();
        List<Integer> codes = new ArrayList<>();
        // An empty ad code gives a loader whose load fails. The listener gets status 1 once, and
        // the loader keeps the ERROR state and the error text. Getting the same cached loader back
        // shows it was not replaced for a retry.
        InterstitialAdLoader broken = AdHelper.getInterstitial(a, "");
        broken.tryToShow(5000, new InterstitialAdLoader.InterstitialAdEventsWrapper(null) {
            @Override
            public void onInterstitialAdFinished(int statusCode) { codes.add(statusCode); }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("[1]", codes.toString());
        assertEquals(InterstitialAdLoader.State.ERROR, broken.getState());
        assertEquals("fail@1", broken._lastErrorDesc);
        assertSame(broken, AdHelper.getInterstitial(a, ""));
    }

    @Test
    public void aShowWhoseFirstLoadFailsShowsTheRetriedAd() {
        MainActivity a = Run.startMain();
        // The active network is removed before tryToShow, so the first load fails. It is restored
        // before idling so the retried load succeeds. The single SHOWN_AND_CLOSED code shows that
        // the first failure was not passed to the listener.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        List<Integer> codes = new ArrayList<>();
        InterstitialAdLoader loader = AdHelper.getInterstitial(a, "ca-app-pub-offline/1");
        loader.tryToShow(5000, new InterstitialAdLoader.InterstitialAdEventsWrapper(null) {
            @Override
            public void onInterstitialAdFinished(int statusCode) { codes.add(statusCode); }
        });
        shadowOf(network).setActiveNetworkInfo(online);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("[" + InterstitialAdLoader.STATUS_CODE_SHOWN_AND_CLOSED + "]", codes.toString());
    }

    @Test
    public void billingAnswersUnpaidAndShowsTheFailedPurchase() {
        // Once billing setup completes at start, the app is unpaid. The price is saved under
        // "naprice" and nothing is saved under "nakey". Because the answer is already known,
        // canShowAdsAsync runs its callback at once, before returning.
        MainActivity a = Run.startMain();
        ShadowLooper.idleMainLooper();
        assertEquals("COMPLETED", String.valueOf((Object) InAppBillingHelper.getSetupState()));
        assertEquals(Boolean.TRUE, InAppBillingHelper.canShowAds(a));
        assertFalse(InAppBillingHelper.knownPurchasedNoAds());
        assertEquals("1.99 EUR", AH.getSettings(a).getString("naprice", null));
        assertNull(AH.getSettings(a).getString("nakey", null));
        List<String> called = new ArrayList<>();
        InAppBillingHelper.canShowAdsAsync(a, () -> called.add("known"));
        assertEquals("[known]", called.toString());

        // The failed purchase is reported only by a toast. The paid callback never runs and ads
        // stay allowed.
        InAppBillingHelper.launchNoAdsPurchaseFlow(a, () -> called.add("paid"));
        ShadowLooper.idleMainLooper();
        assertEquals("Error purchasing: Billing is not available (stand-in).", ShadowToast.getTextOfLatestToast());
        assertEquals("[known]", called.toString());
        assertEquals(Boolean.TRUE, InAppBillingHelper.canShowAds(a));

        // Saving "Pro" under the translation key for app_release turns ads off whatever billing
        // answered.
        AH.saveSetting(a, com.solvelin.appsupport.dialogs.TranslationDialogPreference.getKey("en", "app_release"), "Pro");
        assertEquals("the Pro release shows no ads", Boolean.FALSE, InAppBillingHelper.canShowAds(a));
    }

    @Test
    public void aPaidStandInRemovesTheAds() throws Exception {
        // The helper is installed before the activity starts, so setup finds the purchase.
        // newProcess clears it again before the next test.
        setStatic(InAppBillingHelper.class, "mIabHelper", new PaidBilling(RuntimeEnvironment.getApplication()));
        AH.saveSetting(RuntimeEnvironment.getApplication(), "show_ads", true);
        MainActivity a = Run.startMain();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, InAppBillingHelper.canShowAds(a));
        assertTrue(InAppBillingHelper.knownPurchasedNoAds());
        assertNotNull(AH.getSettings(a).getString("nakey", null));
        a.loadAndApplySettings();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(com.solvelin.appsupport.R.id.adHolder).getVisibility());
    }

    @Test
    public void analyticsSendsScreensEventsAndExceptionsUnlessSwitchedOff() throws Exception {
        MainActivity a = Run.startMain();
        A.sendScreen("Notes");
        assertTrue(hits("&t=screenview").stream().anyMatch(h -> h.contains("&cd=Notes,") || h.endsWith("&cd=Notes}")));
        A.sendBehaviorEvent("note saved", "toolbar");
        assertEquals(1, hits("&ea=note saved").size());
        assertTrue(hits("&ea=note saved").get(0).contains("&ec=behavior") && hits("&ea=note saved").get(0).contains("&el=toolbar"));
        // At a rate of 0.005, 3000 calls send about 15 hits on average. The chance of none being
        // sent is about e^-15, and each hit that is sent carries the rate in its label.
        for (int i = 0; i < 3000; i++)
            A.sendAdEvent("rare", "x", 5, 0.005f);
        List<String> sampled = hits("&ea=rare");
        assertFalse("about one in 200 is sent", sampled.isEmpty());
        for (String hit : sampled)
            assertTrue(hit, hit.contains("&ea=rare [sampling 0.5%]") && hit.contains("&ec=ad") && hit.contains("&ev=5"));
        // At a rate of 0.5, 60 calls send about 30 hits, and the label shows 50%.
        for (int i = 0; i < 60; i++)
            A.sendAdEvent("half", "x", 5, 0.5f);
        List<String> half = hits("&ea=half");
        assertFalse(half.isEmpty());
        for (String hit : half)
            assertTrue(hit, hit.contains("&ea=half [sampling 50%]"));
        A.sendException("boom", false);
        assertEquals(1, hits("&exd=boom").size());
        // Pausing sends the last screen name again with " (paused)" appended. dispatch logs how
        // many hits it sent.
        A.activityPause();
        assertFalse(hits("&cd=Notes (paused)").isEmpty());
        A.dispatch();
        assertFalse(ShadowLog.getLogsForTag("Analytics").stream().noneMatch(l -> l.msg.matches("dispatch \\d+ hits")));

        // contextStart with false turns analytics off, so none of the following calls may add a
        // log line.
        int before = ShadowLog.getLogsForTag("Analytics").size();
        A.contextStart(a, false, false);
        A.sendBehaviorEvent("not sent", "");
        A.sendException("not sent", true);
        A.activityStart(a);
        assertEquals(before, ShadowLog.getLogsForTag("Analytics").size());

        // Clearing the static instance lets contextStart choose the implementation again. A type
        // with no implementation leaves analytics off, and activityStart must still run without
        // throwing.
        setStatic(A.class, "analytics", null);
        A.contextStart(a, A.Type.FIREBASE_ANALYTICS, true, false);
        assertFalse("a type without implementation switches analytics off", A.isOn());
        A.activityStart(a);
    }

    @Test
    public void debugLogsWithTheCallerLocationAndTracesWholeStacks() {
        Run.startMain();
        // D.on is static, so the finally block switches it off again for the other tests.
        D.on = true;
        try {
            D.w("hello");
            // The logged line ends with the message and names the calling method and file, which
            // shows that D.w adds the caller's location.
            String line = ShadowLog.getLogsForTag(D.TAG).stream().filter(l -> l.msg.endsWith("hello")).findFirst().get().msg;
            assertTrue(line, line.contains(".debugLogsWithTheCallerLocationAndTracesWholeStacks(ServicesTest.java:"));

            StackTraceElement[] stack = {
                    new StackTraceElement("com.solvelin.notes.A", "one", "A.java", 1),
                    new StackTraceElement("com.solvelin.notes.B", "two", "B.java", 2),
                    new StackTraceElement("com.solvelin.notes.C", "three", "C.java", 3),
                    new StackTraceElement("android.app.Activity", "performCreate", "Activity.java", 4)};
            // Starting at index 0 with the prefix given, each frame loses the prefix and becomes
            // "Class.method():line". The frame outside the prefix is left out, so the result is
            // "A.one():1, B.two():2, C.three():3".
            assertEquals("A.one():1, B.two():2, C.three():3", D.getTrace(stack, 0, "com.solvelin.notes."));
            Exception e = new IllegalStateException("bad");
            e.setStackTrace(stack);
            String info = D.getExceptionInfo(e);
            // The info starts with the exception class, the quoted message and the first frame
            // under its full name, and it includes device details in brackets.
            assertTrue(info, info.startsWith("java.lang.IllegalStateException \"bad\" at com.solvelin.notes.A.one():1, "));
            assertTrue(info, info.contains("[device="));
            assertFalse(D.isTestDevice(RuntimeEnvironment.getApplication()));
        } finally {
            D.on = false;
        }
    }
}
