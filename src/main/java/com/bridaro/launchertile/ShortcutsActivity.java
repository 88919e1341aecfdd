/*
 * Shows the six configured slots as tappable icons in a window that closes when touched outside,
 * and launches the app stored for a slot. onCreate binds the icons, fills them through setAppNames
 * and loadAppsList using the same "PREFS" keys and "package" marker as MainActivity, and then
 * wires each icon to startApp with its slot number. startApp builds an explicit MAIN intent from
 * the slot's stored package and activity names. If the slot is empty or its target cannot be
 * found, startApp opens this app's own launch screen instead. Every path through startApp ends by
 * finishing the activity.
 */
package com.bridaro.launchertile;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutsActivity extends AppCompatActivity {

    ImageView iv_app1, iv_app2, iv_app3, iv_app4, iv_app5, iv_app6;
    String app1name, app2name, app3name, app4name, app5name, app6name;
    String app1package, app2package, app3package, app4package, app5package, app6package;
    List<Item> items;
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts);
        setFinishOnTouchOutside(true);

        iv_app1 = findViewById(R.id.iv_app1);
        iv_app2 = findViewById(R.id.iv_app2);
        iv_app3 = findViewById(R.id.iv_app3);
        iv_app4 = findViewById(R.id.iv_app4);
        iv_app5 = findViewById(R.id.iv_app5);
        iv_app6 = findViewById(R.id.iv_app6);

        // Icons are filled once, here, so they show the slot choices as they were when the
        // activity was created.
        setAppNames();

        // Each icon passes its 1-based slot number, which startApp turns into keys such as
        // "app3package" and "app3activity".
        iv_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(1);
            }
        });

        iv_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(2);
            }
        });

        iv_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(3);
            }
        });

        iv_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(4);
            }
        });

        iv_app5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(5);
            }
        });

        iv_app6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startApp(6);
            }
        });
    }

    /**
     * Fills the icons the same way MainActivity.setAppNames does. Each stored package is matched
     * against the launcher list, the last matching entry's icon is used, and the "package" marker
     * shows the placeholder.
     */
    private void setAppNames() {
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        app1name = prefs.getString("app1name", this.getString(R.string.text_app_1));
        app2name = prefs.getString("app2name", this.getString(R.string.text_app_2));
        app3name = prefs.getString("app3name", this.getString(R.string.text_app_3));
        app4name = prefs.getString("app4name", this.getString(R.string.text_app_4));
        app5name = prefs.getString("app5name", this.getString(R.string.text_app_5));
        app6name = prefs.getString("app6name", this.getString(R.string.text_app_6));
        loadAppsList();
        app1package = prefs.getString("app1package", "package");
        app2package = prefs.getString("app2package", "package");
        app3package = prefs.getString("app3package", "package");
        app4package = prefs.getString("app4package", "package");
        app5package = prefs.getString("app5package", "package");
        app6package = prefs.getString("app6package", "package");
        // A slot whose package is not installed matches no entry and keeps the icon defined in the
        // layout.
        for (int i = 0; i < items.size(); i++) {
            if (app1package.equals(items.get(i).packageName.toString())) iv_app1.setImageDrawable(items.get(i).appIcon);
            if (app2package.equals(items.get(i).packageName.toString())) iv_app2.setImageDrawable(items.get(i).appIcon);
            if (app3package.equals(items.get(i).packageName.toString())) iv_app3.setImageDrawable(items.get(i).appIcon);
            if (app4package.equals(items.get(i).packageName.toString())) iv_app4.setImageDrawable(items.get(i).appIcon);
            if (app5package.equals(items.get(i).packageName.toString())) iv_app5.setImageDrawable(items.get(i).appIcon);
            if (app6package.equals(items.get(i).packageName.toString())) iv_app6.setImageDrawable(items.get(i).appIcon);
        }
        if (app1package.equals("package")) iv_app1.setImageResource(R.drawable.ic_placeholder);
        if (app2package.equals("package")) iv_app2.setImageResource(R.drawable.ic_placeholder);
        if (app3package.equals("package")) iv_app3.setImageResource(R.drawable.ic_placeholder);
        if (app4package.equals("package")) iv_app4.setImageResource(R.drawable.ic_placeholder);
        if (app5package.equals("package")) iv_app5.setImageResource(R.drawable.ic_placeholder);
        if (app6package.equals("package")) iv_app6.setImageResource(R.drawable.ic_placeholder);
    }

    /**
     * Rebuilds items from every MAIN/LAUNCHER activity, sorted by label with case ignored.
     * setAppNames reads items right after this call, so it depends on this running first.
     */
    private void loadAppsList() {
        packageManager = getPackageManager();
        items = new ArrayList<>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
        Collections.sort(availableActivities, new Comparator<ResolveInfo>() {
            public int compare(ResolveInfo object1, ResolveInfo object2) {
                return object1.loadLabel(packageManager).toString().compareToIgnoreCase(object2.loadLabel(packageManager).toString());
            }
        });
        for (ResolveInfo ri : availableActivities) {
            Item item = new Item();
            item.packageName = ri.activityInfo.packageName;
            item.appName = ri.loadLabel(packageManager);
            item.appIcon = ri.loadIcon(getPackageManager());
            items.add(item);
        }
    }

    /**
     * Reads the slot's package and activity names, defaulting to their markers; for example, slot
     * 2 reads "app2package" and "app2activity".
     */
    private void startApp(int appNumber) {
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        String packageAppString = prefs.getString("app"+appNumber+"package", "package");
        String activityAppString = prefs.getString("app"+appNumber+"activity", "activity");
        try {
            // If either value is still its marker, the slot counts as empty and this app's own
            // launch intent is started instead.
            if (packageAppString.equals("package") || activityAppString.equals("activity")) {
                startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName));
                finish();
            } else {
                ComponentName component = new ComponentName(packageAppString, activityAppString);
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                // NEW_TASK starts the target app in its own task instead of on top of this one.
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.setComponent(component);
                startActivity(startMain);
                finish();
            }
        } catch (ActivityNotFoundException e) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName));
            finish();
        }
    }
}
