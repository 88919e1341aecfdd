/*
 * Quick settings tile that opens ShortcutsActivity and collapses the panel when tapped, and marks
 * itself active whenever the panel starts listening.
 */
package com.bridaro.launchertile;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public class AppsTileService extends TileService {
    @Override
    public void onClick() {
        Intent intent = new Intent(getApplicationContext(), ShortcutsActivity.class);
        // A new task is needed because the intent is started from a service, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAndCollapse(intent);
    }

    @Override
    public void onStartListening() {
        Tile tile = getQsTile();
        tile.setState(Tile.STATE_ACTIVE);
        tile.updateTile();
    }
}
