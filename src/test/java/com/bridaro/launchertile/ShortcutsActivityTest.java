/*
 * Tests the quick settings tile and the panel it opens. The tile service is found by querying this
 * package for ACTION_QS_TILE, so the manifest declaration is tested too. A tap on the tile opens
 * ShortcutsActivity in a new task. The panel shows each slot's icon and starts the saved
 * component. When a slot is empty or its activity is not installed, it opens this app's launcher
 * entry, ConsentActivity.
 */
package com.bridaro.launchertile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsActivityTest {

    private static ShortcutsActivity openPanel() {
        return Robolectric.buildActivity(ShortcutsActivity.class).setup().get();
    }

    @Test
    public void tileIsActiveAndItsClickOpensThePanelInANewTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the query to this app; get(0) takes the first tile service it declares.
        Intent bind = new Intent(TileService.ACTION_QS_TILE).setPackage(app.getPackageName());
        ServiceInfo declared = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo;
        // Android binds a tile service only when it is protected by this permission.
        assertEquals(Manifest.permission.BIND_QUICK_SETTINGS_TILE, declared.permission);
        // The class comes from the manifest's service name, so a renamed or undeclared service
        // fails here.
        TileService tile = Robolectric.buildService(Class.forName(declared.name).asSubclass(TileService.class)).create().get();

        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ShortcutsActivity.class.getName(), started.getComponent().getClassName());
        // The click comes from a service, not an activity, and starting an activity from such a
        // context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void panelShowsSlotIconsAndClosesOnTouchOutside() {
        Drawable alpha = LauncherApps.install("Alpha");
        Drawable beta = LauncherApps.install("beta");
        LauncherApps.assign(1, "Alpha");
        LauncherApps.assign(4, "beta");

        ShortcutsActivity panel = openPanel();

        assertSame(alpha, panel.iv_app1.getDrawable());
        assertSame(beta, panel.iv_app4.getDrawable());
        // Slots 2 and 6 were never assigned, so they keep the placeholder.
        assertTrue(LauncherApps.showsPlaceholder(panel.iv_app2));
        assertTrue(LauncherApps.showsPlaceholder(panel.iv_app6));
        // ACTION_OUTSIDE at (-50, -50) is a touch beyond the panel's window, and it must close the
        // panel.
        panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void assignedSlotStartsExactlyTheSavedActivity() {
        LauncherApps.install("beta");
        LauncherApps.assign(4, "beta");
        // With checking on, the start goes through only if the saved component resolves. It does
        // here, since beta is installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShortcutsActivity panel = openPanel();

        panel.iv_app4.performClick();

        Intent started = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The component must match exactly the package and class saved for slot 4.
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void emptySlotOrRemovedActivityOpensThisAppsLauncherEntry() {
        // "Removed" is saved but never installed, so its component does not resolve. Slot 3 was
        // never assigned.
        LauncherApps.assign(2, "Removed");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Two panels are needed because each click finishes the panel it came from.
        ShortcutsActivity[] panels = {openPanel(), openPanel()};

        panels[0].iv_app3.performClick();
        panels[1].iv_app2.performClick();

        for (ShortcutsActivity panel : panels) {
            Intent started = shadowOf(panel).getNextStartedActivity();
            // Both cases fall back to ConsentActivity, this package's launcher entry.
            assertEquals(ConsentActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(panel.isFinishing());
        }
    }
}
