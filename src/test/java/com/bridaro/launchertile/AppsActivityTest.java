/*
 * Robolectric tests of the app picker. Each test installs fake launcher activities through
 * LauncherApps, opens MainActivity, taps a slot button, and builds AppsActivity from the intent
 * that tap started. It then checks what the picker writes under that slot's keys in "PREFS" and
 * that it finishes. The last test reads the "Ads" log to see which interstitial requests follow
 * each stored consent value.
 */
package com.bridaro.launchertile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    /** Opens the picker for slot N the way the app does: a tap on that slot's button. */
    private static AppsActivity pick(MainActivity main, int buttonId) {
        // MainActivity's start request is not carried out here; the shadow only records it, so the
        // next line reads it back.
        main.findViewById(buttonId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Building the picker from this same intent hands it whatever MainActivity put into it, as
        // a real tap would.
        assertEquals(AppsActivity.class.getName(), next.getComponent().getClassName());
        AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, next).setup().get();
        // Runs work posted to the main thread, so the list is filled before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return apps;
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * InterstitialAd.loadAd and show log under this tag, so the list gives their order. It holds
     * only what was logged since the last ShadowLog.clear().
     */
    private static List<String> adLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void tappedRowIsSavedInTheSlotAndShownOnReturn() {
        // Mixed case tests the sort: expected order is Alpha, beta, Gamma, which is
        // case-insensitive. A plain string sort would put "beta" after "Gamma", since capitals
        // sort first.
        LauncherApps.install("beta");
        LauncherApps.install("Alpha");
        Drawable gamma = LauncherApps.install("Gamma");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        AppsActivity apps = pick(main, R.id.b_app3);

        // Tapping the third button stores appNumber 3 before any choice; this value tells the
        // picker which slot to write.
        assertEquals(3, LauncherApps.prefs().getInt("appNumber", 0));
        ListView list = apps.findViewById(R.id.lv_list);
        // The app's own launcher entry, labelled with app_name, is expected as the fourth row.
        String[] labels = {"Alpha", "beta", "Gamma", main.getString(R.string.app_name)};
        for (int i = 0; i < labels.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        View row = list.getAdapter().getView(2, null, list);
        // assertSame requires the exact Drawable instance the package manager resolves for Gamma.
        assertSame(gamma, ((ImageView) row.findViewById(R.id.iv_image)).getDrawable());
        // Clicking position 2 (id 2) picks Gamma, the third row in sorted order.
        list.performItemClick(row, 2, 2);

        LauncherApps.assertSlot(3, "Gamma", "com.example.gamma", "com.example.gamma.Main");
        assertTrue(apps.isFinishing());
        // The main screen shows the new slot only after pause and resume, when it reloads the
        // slots from "PREFS".
        controller.pause().resume();
        assertEquals("Gamma", main.tv_app3.getText().toString());
        assertSame(gamma, main.iv_app3.getDrawable());
    }

    @Test
    public void emptyItemResetsTheSlotAndAnUnknownSlotGetsAnEmptyName() {
        LauncherApps.install("Alpha");
        LauncherApps.assign(2, "Alpha");
        AppsActivity apps = pick(startMain(), R.id.b_app2);

        // Choosing "empty" writes the slot's default name and the literal "package" and "activity"
        // values, the same defaults the clear item in MainActivityTest leaves.
        Toolbar toolbar = apps.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.item_empty, 0));

        LauncherApps.assertSlot(2, apps.getString(R.string.text_app_2), "package", "activity");
        assertTrue(apps.isFinishing());

        // Slot 7 has no button on the main screen, so no text_app_7 string is checked. This picker
        // is built without an intent and takes its slot from appNumber alone.
        LauncherApps.prefs().edit().putInt("appNumber", 7).apply();
        apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        shadowOf(apps).clickMenuItem(R.id.item_empty);
        // For such a slot the stored name is the empty string rather than a default label.
        assertEquals("", LauncherApps.prefs().getString("app7name", null));
    }

    @Test
    public void backAndUpArrowLeaveTheSlotUnchanged() {
        LauncherApps.install("Alpha");
        LauncherApps.assign(4, "Alpha");
        MainActivity main = startMain();

        AppsActivity apps = pick(main, R.id.b_app4);
        // Back and the toolbar's up arrow (android.R.id.home) must both finish without writing
        // anything. The check below covers both.
        apps.onBackPressed();
        assertTrue(apps.isFinishing());

        apps = pick(main, R.id.b_app4);
        shadowOf(apps).clickMenuItem(android.R.id.home);
        assertTrue(apps.isFinishing());

        LauncherApps.assertSlot(4, "Alpha", "com.example.alpha", "com.example.alpha.Main");
    }

    @Test
    public void interstitialFollowsTheConsent() {
        MainActivity main = startMain();
        String unit = main.getString(R.string.interstitialId);
        // Expected lines per consent: "none" loads no ad. "personalized" sends empty extras.
        // "non-personalized" sends npa=1 keyed by the adapter's simple class name, since
        // AdRequest.Builder keys the map that way.
        String[] consents = {"none", "personalized", "non-personalized"};
        String[] expectedLoads = {null, "loadAd " + unit + " extras {}", "loadAd " + unit + " extras {AdMobAdapter=Bundle[{npa=1}]}"};
        for (int i = 0; i < consents.length; i++) {
            LauncherApps.prefs().edit().putString("consent", consents[i]).apply();
            // Clearing per round keeps each comparison to the lines this round produced.
            ShadowLog.clear();

            // Leaving the picker is what triggers the interstitial. Because loadAd marks the ad
            // loaded at once, show follows directly.
            pick(main, R.id.b_app1).onBackPressed();

            List<String> expected = new ArrayList<>();
            if (expectedLoads[i] != null) {
                expected.add(expectedLoads[i]);
                expected.add("show " + unit);
            }
            // The consent string is the failure message, naming which round broke.
            assertEquals(consents[i], expected, adLog());
        }
    }
}
