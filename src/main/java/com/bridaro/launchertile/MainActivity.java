/*
 * Shows six app slots, each with a label and an icon, and lets the user choose which app fills a
 * slot. Tapping slot N stores N under "appNumber" in the "PREFS" shared preferences and opens
 * AppsActivity. onResume then calls setAppNames, which rereads the per-slot "appNname" and
 * "appNpackage" keys, rebuilds the installed-launcher list through loadAppsList and matches icons
 * by package name. The options menu can reset consent, show help or a bonus prompt, open the
 * policy page, or wipe every slot through clearEverything followed by an immediate refresh.
 */
package com.bridaro.launchertile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Index k of each group belongs to slot k: onCreate binds the buttons, labels and icons, and
     * setAppNames refreshes every slot-indexed field together.
     */
    Button b_app1, b_app2, b_app3, b_app4, b_app5, b_app6;
    TextView tv_app1, tv_app2, tv_app3, tv_app4, tv_app5, tv_app6;
    ImageView iv_app1, iv_app2, iv_app3, iv_app4, iv_app5, iv_app6;
    String app1name, app2name, app3name, app4name, app5name, app6name;
    String app1package, app2package, app3package, app4package, app5package, app6package;
    /**
     * Installed launcher entries in case-insensitive label order; loadAppsList replaces this list
     * with a new one on each call and is the only place that fills it.
     */
    List<Item> items;
    PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Edge-to-edge drawing is set up only on API 29 and above; older devices keep the default
        // system bar layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Dark navigation icons are requested only in day mode. The flag is ORed into the
            // current value rather than written over it, so the layout flags set just above are
            // kept.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            // Because the layout now extends under the system bars, each inset pass moves the
            // content: the top inset becomes top padding on content_view, the bottom inset plus 20
            // px becomes scroll padding so the last row clears the navigation bar, and the side
            // insets become margins.
            getWindow().getDecorView().setOnApplyWindowInsetsListener((view, windowInsets) -> {
                LinearLayout content_view = findViewById(R.id.content_view);
                content_view.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, 0);
                ScrollView scrollView = findViewById(R.id.scrollView);
                scrollView.setPadding(0, 0, 0, windowInsets.getSystemWindowInsetBottom() + 20);
                // The cast requires content_view to sit inside a FrameLayout; any other parent
                // would make this line throw ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) content_view.getLayoutParams();
                layoutParams.setMargins(windowInsets.getSystemWindowInsetLeft(), 0, windowInsets.getSystemWindowInsetRight(), 0);
                content_view.setLayoutParams(layoutParams);
                // Consuming the insets stops them from being dispatched further, so child views do
                // not pad a second time for the same bars.
                return windowInsets.consumeSystemWindowInsets();
            });
        }

        MobileAds.initialize(this, this.getString(R.string.appId));
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        b_app1 = findViewById(R.id.b_app1);
        b_app2 = findViewById(R.id.b_app2);
        b_app3 = findViewById(R.id.b_app3);
        b_app4 = findViewById(R.id.b_app4);
        b_app5 = findViewById(R.id.b_app5);
        b_app6 = findViewById(R.id.b_app6);

        tv_app1 = findViewById(R.id.tv_app1);
        tv_app2 = findViewById(R.id.tv_app2);
        tv_app3 = findViewById(R.id.tv_app3);
        tv_app4 = findViewById(R.id.tv_app4);
        tv_app5 = findViewById(R.id.tv_app5);
        tv_app6 = findViewById(R.id.tv_app6);

        iv_app1 = findViewById(R.id.iv_app1);
        iv_app2 = findViewById(R.id.iv_app2);
        iv_app3 = findViewById(R.id.iv_app3);
        iv_app4 = findViewById(R.id.iv_app4);
        iv_app5 = findViewById(R.id.iv_app5);
        iv_app6 = findViewById(R.id.iv_app6);

        // All six buttons follow one pattern. Each stores its 1-based slot number under
        // "appNumber" with apply(), which updates the in-memory preferences at once, so the value
        // can already be read when AppsActivity starts.
        b_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("appNumber", 1);
                editor.apply();
                startActivity(new Intent(getApplicationContext(), AppsActivity.class));
            }
        });

        b_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("appNumber", 2);
                editor.apply();
                startActivity(new Intent(getApplicationContext(), AppsActivity.class));
            }
        });

        b_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("appNumber", 3);
                editor.apply();
                startActivity(new Intent(getApplicationContext(), AppsActivity.class));
            }
        });

        b_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("appNumber", 4);
                editor.apply();
                startActivity(new Intent(getApplicationContext(), AppsActivity.class));
            }
        });

        b_app5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("appNumber", 5);
                editor.apply();
                startActivity(new Intent(getApplicationContext(), AppsActivity.class));
            }
        });

        b_app6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("appNumber", 6);
                editor.apply();
                startActivity(new Intent(getApplicationContext(), AppsActivity.class));
            }
        });
    }

    /**
     * Refreshes all six slots from "PREFS". A missing name key falls back to the slot's default
     * string resource, and a missing package key falls back to the marker "package", which means
     * no app is chosen.
     */
    private void setAppNames() {
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        app1name = prefs.getString("app1name", this.getString(R.string.text_app_1));
        app2name = prefs.getString("app2name", this.getString(R.string.text_app_2));
        app3name = prefs.getString("app3name", this.getString(R.string.text_app_3));
        app4name = prefs.getString("app4name", this.getString(R.string.text_app_4));
        app5name = prefs.getString("app5name", this.getString(R.string.text_app_5));
        app6name = prefs.getString("app6name", this.getString(R.string.text_app_6));
        tv_app1.setText(app1name);
        tv_app2.setText(app2name);
        tv_app3.setText(app3name);
        tv_app4.setText(app4name);
        tv_app5.setText(app5name);
        tv_app6.setText(app6name);
        // The app list must be loaded before the icon loop below, because items is only created in
        // loadAppsList and would still be null on the first call.
        loadAppsList();
        app1package = prefs.getString("app1package", "package");
        app2package = prefs.getString("app2package", "package");
        app3package = prefs.getString("app3package", "package");
        app4package = prefs.getString("app4package", "package");
        app5package = prefs.getString("app5package", "package");
        app6package = prefs.getString("app6package", "package");
        // Each installed entry is compared with all six stored packages, so one app can fill
        // several slots. If a package has several launcher activities, the last one in sorted
        // order sets the icon. A stored package that is no longer installed matches nothing and
        // leaves the ImageView's current icon in place.
        for (int i = 0; i < items.size(); i++) {
            if (app1package.equals(items.get(i).packageName.toString())) iv_app1.setImageDrawable(items.get(i).appIcon);
            if (app2package.equals(items.get(i).packageName.toString())) iv_app2.setImageDrawable(items.get(i).appIcon);
            if (app3package.equals(items.get(i).packageName.toString())) iv_app3.setImageDrawable(items.get(i).appIcon);
            if (app4package.equals(items.get(i).packageName.toString())) iv_app4.setImageDrawable(items.get(i).appIcon);
            if (app5package.equals(items.get(i).packageName.toString())) iv_app5.setImageDrawable(items.get(i).appIcon);
            if (app6package.equals(items.get(i).packageName.toString())) iv_app6.setImageDrawable(items.get(i).appIcon);
        }
        // The placeholder is applied after the loop, so after clearEverything it replaces the icon
        // a slot showed before the reset.
        if (app1package.equals("package")) iv_app1.setImageResource(R.drawable.ic_placeholder);
        if (app2package.equals("package")) iv_app2.setImageResource(R.drawable.ic_placeholder);
        if (app3package.equals("package")) iv_app3.setImageResource(R.drawable.ic_placeholder);
        if (app4package.equals("package")) iv_app4.setImageResource(R.drawable.ic_placeholder);
        if (app5package.equals("package")) iv_app5.setImageResource(R.drawable.ic_placeholder);
        if (app6package.equals("package")) iv_app6.setImageResource(R.drawable.ic_placeholder);
    }

    /**
     * Queries every activity that handles MAIN with CATEGORY_LAUNCHER, which is the set a home
     * screen lists. It sorts them by label, ignoring case, and copies each entry's package, label
     * and icon into a new Item.
     */
    private void loadAppsList() {
        packageManager = getPackageManager();
        items = new ArrayList<>();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
        // Labels are loaded again from the PackageManager on every comparison, so sorting n
        // entries performs on the order of n log n label lookups.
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
     * Resets all six slots in "PREFS" to their default names and to the "package" and "activity"
     * markers, which ShortcutsActivity.startApp treats as an empty slot. It does not update the
     * views, so the caller must refresh afterwards.
     */
    private void clearEverything() {
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor= prefs.edit();
        editor.putString("app1name", this.getString(R.string.text_app_1));
        editor.putString("app2name", this.getString(R.string.text_app_2));
        editor.putString("app3name", this.getString(R.string.text_app_3));
        editor.putString("app4name", this.getString(R.string.text_app_4));
        editor.putString("app5name", this.getString(R.string.text_app_5));
        editor.putString("app6name", this.getString(R.string.text_app_6));
        editor.putString("app1package", "package");
        editor.putString("app2package", "package");
        editor.putString("app3package", "package");
        editor.putString("app4package", "package");
        editor.putString("app5package", "package");
        editor.putString("app6package", "package");
        editor.putString("app1activity", "activity");
        editor.putString("app2activity", "activity");
        editor.putString("app3activity", "activity");
        editor.putString("app4activity", "activity");
        editor.putString("app5activity", "activity");
        editor.putString("app6activity", "activity");
        editor.apply();
    }

    /**
     * Opens the store listing for packageName through the market: scheme. If no app handles that
     * scheme, startActivity throws ActivityNotFoundException and the same listing is opened as a
     * web page instead.
     */
    private void downloadNow(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each handled item returns true to mark the selection as consumed; any other id falls
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.item_consent:
                // The stored consent value is replaced with "none" and this activity is finished,
                // so ConsentActivity becomes the visible screen with no main screen left beneath
                // it.
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putString("consent", "none");
                editor.apply();
                startActivity(new Intent(getApplicationContext(), ConsentActivity.class));
                finish();
                return true;
            case R.id.item_help:
                AlertDialog.Builder alertHelp = new AlertDialog.Builder(this);
                alertHelp.setCancelable(true);
                alertHelp.setMessage(this.getString(R.string.dialog_help));
                alertHelp.setPositiveButton(this.getString(R.string.dialog_ok),
                        (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        });
                AlertDialog dialogHelp = alertHelp.create();
                dialogHelp.setCanceledOnTouchOutside(true);
                dialogHelp.show();
                return true;
            case R.id.item_policy:
                // Opens the privacy policy page in whatever app handles ACTION_VIEW for web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/Documents/privacy.html")));
                return true;
            case R.id.item_bonus:
                AlertDialog.Builder alertBonus = new AlertDialog.Builder(this);
                alertBonus.setCancelable(true);
                alertBonus.setMessage(this.getString(R.string.dialog_message));
                alertBonus.setPositiveButton(this.getString(R.string.dialog_yes),
                        (dialogInterface, which) -> {
                            // Yes passes a fixed package id to downloadNow and then closes the
                            // dialog.
                            downloadNow("com.example.apptiles");
                            dialogInterface.dismiss();
                        });
                alertBonus.setNegativeButton(this.getString(R.string.dialog_no),
                        (dialogInterface, which) -> {
                            dialogInterface.dismiss();
                        });
                AlertDialog dialogBonus = alertBonus.create();
                dialogBonus.setCanceledOnTouchOutside(true);
                dialogBonus.show();
                return true;
            // clearEverything uses apply(), whose in-memory update takes effect at once, so
            // setAppNames on the next line already reads the reset values.
            case R.id.item_clear:
                clearEverything();
                setAppNames();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshing on every resume picks up slot choices made in AppsActivity when the user comes
     * back. It also runs once right after onCreate at launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setAppNames();
    }
}
