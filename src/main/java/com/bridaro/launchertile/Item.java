/*
 * Holds one launcher entry's package, activity class, label and icon for the list.
 */
package com.bridaro.launchertile;

import android.graphics.drawable.Drawable;

public class Item {
    CharSequence packageName;
    CharSequence activityName;
    CharSequence appName;
    Drawable appIcon;
}
