package com.melvonex.ricerecipes;

import static com.melvonex.ricerecipes.AppDriver.shown;
import static com.melvonex.ricerecipes.AppDriver.startHome;
import static com.melvonex.ricerecipes.AppDriver.tap;
import static com.melvonex.ricerecipes.AppDriver.top;
import static com.melvonex.ricerecipes.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** First start, settings, languages, the privacy policy, and the ads behind the purchase check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAdsTest {


    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    static MainActivity openSettings() throws Exception {
        MainActivity activity = startHome();
        MainActivity.result.setSelection(13, true);
        AppDriver.settle();
        return activity;
    }

    @Test
    public void theIntroMovesThroughItsSlidesAndDoneLeadsHomeFromThenOn() throws Exception {
        AppDriver.startServer();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppDriver.settle();
        assertNotNull(shown(intro, "Welcome"));
        for (String next : new String[]{"Search", "Shopping list", "Favourites", "Kitchen store"}) {
            tap(intro, "Next");
            assertNotNull(next, shown(intro, next));
        }
        tap(intro, "Done");
        assertEquals(1, prefs().getInt("welcome_done", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        waitUntil("home", () -> shown(again, "BIRYANI") != null);
    }

    @Test
    public void settingsClearTheCacheToggleNotificationsAndShare() throws Exception {
        MainActivity activity = openSettings();
        tap(activity, "Clear image cache");
        assertNotNull(shown(activity, "Image cache cleared"));

        assertNotNull(shown(activity, "OFF"));
        tap(activity, "Notifications");
        assertEquals(1, prefs().getInt("notification", 0));
        assertNotNull(shown(activity, "ON"));
        assertTrue(logged("FirebaseMessaging", "subscribed to ricerecipes"));
        tap(activity, "Notifications");
        assertEquals(0, prefs().getInt("notification", 1));
        assertTrue(logged("FirebaseMessaging", "unsubscribed from ricerecipes"));

        tap(activity, "Share the app");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // no market app: the Play Store web page in the browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Melvonex"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        tap(activity, "More apps");
        assertEquals("https://play.google.com/store/apps/developer?id=Melvonex", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity, "Open-source licences");
        assertTrue(top(activity) instanceof OpenSourceLicenses);
        assertNotNull(shown(activity, "MaterialDrawer"));
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static Dialog openConsent(MainActivity activity) {
        tap(activity, "Privacy Policy & Terms of Use");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theConsentDialogRecordsAgreementAndAnEuDisagreement() throws Exception {
        MainActivity activity = openSettings();
        Dialog consent = openConsent(activity);
        tap(consent.getWindow().getDecorView(), "Terms of Use");
        assertEquals("http://recipes-site.example/terms.php", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(consent.getWindow().getDecorView(), "Agree");
        assertEquals(1, prefs().getInt("termsaccept", 0));

        consent = openConsent(activity);
        tap(consent.getWindow().getDecorView(), "Disagree");
        assertEquals("outside the EU a disagreement is not recorded", 1, prefs().getInt("termsaccept", 0));

        AppDriver.prefs("region", "EU");
        consent = openConsent(activity);
        tap(consent.getWindow().getDecorView(), "Privacy Policy");
        assertEquals("http://recipes-site.example/privacy.php", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(consent.getWindow().getDecorView(), "Disagree");
        assertEquals(2, prefs().getInt("termsaccept", 0));
    }

    @Test
    public void theLanguageScreenStoresTheRegionAndAppliesTheChosenLanguage() throws Exception {
        AppDriver.prefs("lang", "es");
        MainActivity activity = startHome();
        MainActivity.result.setSelection(7, true);
        AppDriver.settle();
        assertTrue(top(activity) instanceof Language);
        waitUntil("the region", () -> "EU".equals(prefs().getString("region", "")));
        android.widget.RadioButton spanish = (android.widget.RadioButton) top(activity).getView().findViewById(R.id.radio4);
        assertTrue(spanish.isChecked());

        tap(activity, "Deutsch");
        tap(activity, "Apply");
        assertEquals("de", prefs().getString("lang", ""));
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOpenTheLanguagesAndAFirstStartLanguageLeadsToTheIntro() throws Exception {
        MainActivity activity = openSettings();
        tap(activity, "Languages");
        assertTrue(top(activity) instanceof Language);
        AppDriver.prefs("welcome_done", 0);
        tap(activity, "Français");
        tap(activity, "Apply");
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePrivacyPolicyShowsItsTextAndItsWebPage() throws Exception {
        MainActivity activity = startHome();
        MainActivity.result.setSelection(14, true);
        AppDriver.settle();
        assertNotNull(shown(activity, "This application provides Privacy Policy"));
        top(activity).getView().findViewById(R.id.privacyweb).performClick();
        assertEquals("http://policy-pages.example/privacy.php", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    static List<String> adRequests() {
        List<String> requests = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            requests.add(item.msg);
        }
        return requests;
    }

    @Test
    public void adsAreRequestedButNoneIsShownAndAConsentRefusalMakesThemNonPersonalised() throws Exception {
        MainActivity activity = startHome();
        tap(activity, "BIRYANI");
        AppDriver.waitForScreen(activity, GridFragment.class, "Egg Biryani");
        AppDriver.settle();
        assertTrue(adRequests().toString(), adRequests().contains("native ad request (personalised): no ad served"));
        assertTrue(adRequests().contains("interstitial ad request (personalised): no ad served"));

        AppDriver.prefs("termsaccept", 2);
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        assertTrue(adRequests().contains("banner ad request (non-personalised): no ad served"));
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.adViewfav).getVisibility());
    }

    @Test
    public void aPremiumUserGetsNoAdRequests() throws Exception {
        AppDriver.prefs("premiumuser", 1);
        MainActivity activity = startHome();
        tap(activity, "BIRYANI");
        AppDriver.waitForScreen(activity, GridFragment.class, "Egg Biryani");
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        assertEquals(new ArrayList<String>(), adRequests());
    }
}
