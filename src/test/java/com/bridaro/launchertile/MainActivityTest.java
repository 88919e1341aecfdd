/*
 * Tests of the six-slot main screen and its toolbar menu. Slots take name, package and activity
 * from "PREFS" and their icon from the package manager, with a placeholder when unassigned. choose
 * drives a menu item through the toolbar as a user would. latestDialog, assertDialogSays and press
 * then act on the most recent AlertDialog. Menu items clear all slots, reset consent, show help,
 * open the policy, and offer a bonus app through a store URI with a web fallback.
 */
package com.bridaro.launchertile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets posted work finish before assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Chooses a menu item the way a user does, through the toolbar's options menu. */
    private static void choose(MainActivity main, int itemId) {
        Toolbar toolbar = main.findViewById(R.id.my_toolbar);
        // performIdentifierAction returns false when no item handles the id, so a missing or
        // unhandled item fails here. The idle lets a dialog or started activity settle.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // Returns the last dialog shown in this test. With none shown the cast value is null and
        // the helpers below fail.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertDialogSays(String text) {
        // android.R.id.message is the framework TextView in which AlertDialog shows its message.
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(text, message.getText().toString());
    }

    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slotsShowSavedAppsOrDefaultsAndRefreshOnResume() {
        Drawable alpha = LauncherApps.install("Alpha");
        Drawable beta = LauncherApps.install("beta");
        LauncherApps.assign(2, "Alpha");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // MobileAds.initialize logs "initialize " plus the app id first, so the suffix check
        // proves the configured appId was passed.
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.endsWith(main.getString(R.string.appId)));
        // Slot 1 was never assigned, so it shows the default text_app_1 name and the placeholder
        // icon.
        assertEquals(main.getString(R.string.text_app_1), main.tv_app1.getText().toString());
        assertTrue(LauncherApps.showsPlaceholder(main.iv_app1));
        assertEquals("Alpha", main.tv_app2.getText().toString());
        assertSame(alpha, main.iv_app2.getDrawable());
        assertTrue(LauncherApps.showsPlaceholder(main.iv_app5));

        // Assigned after creation, slot 5 changes only once onResume reloads the slots.
        LauncherApps.assign(5, "beta");
        controller.pause().resume();

        assertEquals("beta", main.tv_app5.getText().toString());
        assertSame(beta, main.iv_app5.getDrawable());
    }

    @Test
    public void drawsBehindTheNavigationBarWithLightButtons() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Masking with flags checks only these four bits; other visibility bits may also be set.
        assertEquals(flags, start().getWindow().getDecorView().getSystemUiVisibility() & flags);
    }

    @Test
    public void clearResetsAllSlotsOnScreenAtOnce() {
        LauncherApps.install("Alpha");
        LauncherApps.assign(1, "Alpha");
        // Assigning the first and last slots proves the clear reaches both ends.
        LauncherApps.assign(6, "Alpha");
        MainActivity main = start();

        choose(main, R.id.item_clear);

        TextView[] names = {main.tv_app1, main.tv_app2, main.tv_app3, main.tv_app4, main.tv_app5, main.tv_app6};
        for (int n = 1; n <= 6; n++) {
            // The resource is looked up by name, e.g. n=4 gives R.string.text_app_4.
            String defaultName = main.getString(main.getResources().getIdentifier("text_app_" + n, "string", main.getPackageName()));
            LauncherApps.assertSlot(n, defaultName, "package", "activity");
            // The screen must update at once, without a pause and resume.
            assertEquals(defaultName, names[n - 1].getText().toString());
        }
        assertTrue(LauncherApps.showsPlaceholder(main.iv_app1));
        assertTrue(LauncherApps.showsPlaceholder(main.iv_app6));
    }

    @Test
    public void changeConsentForgetsTheAnswerAndAsksAgain() {
        LauncherApps.prefs().edit().putString("consent", "personalized").apply();
        MainActivity main = start();

        choose(main, R.id.item_consent);

        // Changing consent writes "none" instead of removing the key.
        assertEquals("none", LauncherApps.prefs().getString("consent", null));
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), next.getComponent().getClassName());
        // "none" counts as no answer: ConsentActivity stays open, unlike when a real answer is
        // stored.
        assertFalse(Robolectric.buildActivity(ConsentActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void helpShowsDialogThatOkDismisses() {
        MainActivity main = start();

        choose(main, R.id.item_help);

        assertDialogSays(main.getString(R.string.dialog_help));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void policyOpensInBrowser() {
        MainActivity main = start();

        choose(main, R.id.item_policy);

        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://developer.example/Documents/privacy.html", view.getDataString());
    }

    @Test
    public void bonusAppOpensStoreOrFallsBackToWebPage() {
        MainActivity main = start();

        choose(main, R.id.item_bonus);
        assertDialogSays(main.getString(R.string.dialog_message));
        // The negative button only closes the dialog; no activity is started.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        choose(main, R.id.item_bonus);
        press(DialogInterface.BUTTON_POSITIVE);
        // Until checkActivities is turned on, the shadow records any started intent, even one no
        // app resolves.
        assertEquals("market://details?id=com.example.apptiles", shadowOf(main).getNextStartedActivity().getDataString());

        // With no store app, market:// is not handled; a browser handles http.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, web);
        // From here, starting an intent that nothing resolves fails. The market URI is therefore
        // refused, and the recorded intent is the http one the registered browser accepts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(main, R.id.item_bonus);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.apptiles", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
