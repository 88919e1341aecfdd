package com.bridaro.launchertile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs launcher apps in Robolectric's package manager and reads the app's "PREFS". */
class LauncherApps {

    /** Adds a MAIN/LAUNCHER activity com.example.LABEL/.Main with that label and its own icon. */
    static Drawable install(String label) {
        String packageName = "com.example." + label.toLowerCase();
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo info = packageManager.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.icon = 0x7f990001;
        packageManager.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
        Drawable icon = new ColorDrawable(Color.rgb(label.length() * 40, 120, 200));
        packageManager.addDrawableResolution(packageName, info.icon, icon);
        return icon;
    }

    /** Saves slot N as the user would by picking the app installed under that label. */
    static void assign(int slot, String label) {
        String packageName = "com.example." + label.toLowerCase();
        prefs().edit().putString("app" + slot + "name", label)
                .putString("app" + slot + "package", packageName)
                .putString("app" + slot + "activity", packageName + ".Main").apply();
    }

    /** Checks the name, package and activity that slot N holds in "PREFS". */
    static void assertSlot(int slot, String name, String packageName, String activity) {
        assertEquals(name, prefs().getString("app" + slot + "name", null));
        assertEquals(packageName, prefs().getString("app" + slot + "package", null));
        assertEquals(activity, prefs().getString("app" + slot + "activity", null));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0);
    }

    static boolean showsPlaceholder(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.ic_placeholder;
    }
}
