/*
 * Lets the user pick a launchable app for a numbered slot, or clear that slot, and saves the
 * choice in the "PREFS" shared preferences. onCreate sets up edge-to-edge drawing on Android 10
 * and later and loads an interstitial ad according to the stored consent. It then builds the list
 * in a fixed order: loadAppsList fills items, loadListView binds them and assigns lv_list, and
 * setListViewClick attaches the handler. The slot to write comes from the "appNumber" preference,
 * and picking, clearing, up and back all try to show the ad and then finish.
 */
package com.bridaro.launchertile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsActivity extends AppCompatActivity {

    /**
     * Assigned in loadListView; both the insets listener and setListViewClick use it.
     */
    ListView lv_list;

    PackageManager packageManager;
    /**
     * Launcher entries sorted by label; list positions index straight into it.
     */
    List<Item> items;

    /**
     * Stays null when the stored consent is "none", which makes displayInterstitial do nothing.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Transparent navigation bar
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            // Lets the layout draw under the system bars; the insets listener below pads the
            // content back out.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            //Light navigation buttons
            int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Dark navigation buttons are only requested in day mode, where the background is
            // light; the flag is ORed in so the layout flags set above are kept.
            if (nightMode == Configuration.UI_MODE_NIGHT_NO)
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

            //Avoid overlapping with navigation buttons
            final View rootView = getWindow().getDecorView();
            rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                    LinearLayout content = findViewById(R.id.content_view);
                    // The top inset pads the content below the status bar. The list gets 20 px
                    // plus the bottom inset, so a 48 px navigation bar gives 68 px. This relies on
                    // loadListView having assigned lv_list by the time insets are dispatched.
                    content.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, 0);

                    //Increase the bottom padding of the ListView
                    lv_list.setPadding(0, 0, 0, 20 + windowInsets.getSystemWindowInsetBottom());

                    //Increase the left and right margins
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
                    // Side insets become margins so rows are not hidden under a navigation bar
                    // placed at the left or right.
                    params.setMargins(windowInsets.getSystemWindowInsetLeft(), 0, windowInsets.getSystemWindowInsetRight(), 0);
                    content.setLayoutParams(params);

                    // Consuming the insets keeps child views from receiving them as well.
                    return windowInsets.consumeSystemWindowInsets();
                }
            });
        }

        //load interstitial ad
        loadInterstitial(getString(R.string.interstitialId));

        //set the toolbar
        setSupportActionBar(findViewById(R.id.my_toolbar));
        // Shows the up arrow, handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: the adapter reads items, and the click handler needs the lv_list that
        // loadListView sets.
        loadAppsList();
        loadListView();
        setListViewClick();
    }


    private void loadListView() {
        // The custom getView binds the label and icon from items, so the item layout must contain
        // tv_name and iv_image.
        ArrayAdapter adapter = new ArrayAdapter<Item>(this,
                R.layout.item, items) {
            @Override
            public View getView(int position,
                                View convertView,
                                ViewGroup parent) {
                // Recycled rows are reused; a new row is inflated only when none is offered.
                if (convertView == null) {
                    convertView = getLayoutInflater()
                            .inflate(R.layout.item, null);
                }
                TextView tv_name = convertView
                        .findViewById(R.id.tv_name);
                tv_name.setText(items.get(position).appName);
                ImageView iv_image = convertView
                        .findViewById(R.id.iv_image);
                iv_image.setImageDrawable(items.get(position).appIcon);
                return convertView;
            }
        };

        lv_list = findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter);
    }

    private void setListViewClick() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The selection goes into the slot named by "appNumber" (1 when unset). With
                // appNumber 3 the keys are app3name, app3package and app3activity.
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                int appNumber = prefs.getInt("appNumber", 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("app" + appNumber + "name", items.get(position).appName.toString());
                editor.putString("app" + appNumber + "package", items.get(position).packageName.toString());
                editor.putString("app" + appNumber + "activity", items.get(position).activityName.toString());
                // apply writes asynchronously, so finishing right after does not wait on disk.
                editor.apply();

                displayInterstitial();
                finish();
            }
        });
    }

    private void loadAppsList() {
        packageManager = getPackageManager();
        items = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Asks for every activity that handles MAIN with the LAUNCHER category, which are the
        // entries a home screen lists.
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);
        // Sorts by visible label ignoring case, so "camera" and "Calendar" end up in the order
        // Calendar, camera.
        Collections.sort(availableActivities, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo ri, ResolveInfo ri2) {
                return ri.loadLabel(packageManager).toString()
                        .compareToIgnoreCase(ri2.loadLabel(packageManager).toString());
            }
        });
        for (ResolveInfo ri : availableActivities) {
            Item item = new Item();
            // Package and activity class name are what the click handler stores for starting this
            // entry.
            item.packageName = ri.activityInfo.packageName;
            item.activityName = ri.activityInfo.name;
            item.appName = ri.loadLabel(packageManager);
            item.appIcon = ri.loadIcon(getPackageManager());
            items.add(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_apps, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow leaves without changing the slot.
            case android.R.id.home:
                displayInterstitial();
                finish();
                break;

            // Clears the current slot. The label becomes the default text for slots 1 to 6, and
            // the package and activity keys get the fixed strings "package" and "activity". For
            // any other number no label is chosen, so the initial value is stored.
            case R.id.item_empty:
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                int appNumber = prefs.getInt("appNumber", 1);

                String appName = "";
                switch (appNumber) {
                    case 1:
                        appName = getString(R.string.text_app_1);
                        break;
                    case 2:
                        appName = getString(R.string.text_app_2);
                        break;
                    case 3:
                        appName = getString(R.string.text_app_3);
                        break;
                    case 4:
                        appName = getString(R.string.text_app_4);
                        break;
                    case 5:
                        appName = getString(R.string.text_app_5);
                        break;
                    case 6:
                        appName = getString(R.string.text_app_6);
                        break;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("app" + appNumber + "name", appName);
                editor.putString("app" + appNumber + "package", "package");
                editor.putString("app" + appNumber + "activity", "activity");
                editor.apply();

                displayInterstitial();
                finish();
                break;
            default:
                // Unhandled items go to the superclass, whose result is returned instead of true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds an interstitial and starts loading it only when consent was given; "none", which is
     * also the default when the key is missing, skips ads entirely.
     */
    public void loadInterstitial(String interstitialId) {
        //read the consent
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        String value = prefs.getString("consent", "none");

        //load the corresponding ad
        switch (value) {
            case "none":
                break;
            case "personalized":
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(interstitialId);
                AdRequest adRequestPersonalized = new AdRequest.Builder().build();
                interstitial.loadAd(adRequestPersonalized);
                break;
            case "non-personalized":
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(interstitialId);
                Bundle extras = new Bundle();
                // The "npa" extra set to "1" asks AdMob for non-personalized ads.
                extras.putString("npa", "1");
                AdRequest adRequestNonpersonalized = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                interstitial.loadAd(adRequestNonpersonalized);
                break;
        }
    }

    public void displayInterstitial() {
        // Returns without showing anything when no ad was requested or it has not finished
        // loading, so leaving the screen does not wait for it.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up arrow: it tries the ad, then closes without saving.
        displayInterstitial();
        finish();
    }
}
