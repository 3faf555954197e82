// Stand-in for the Cast framework's CastButtonFactory (play-services-cast-framework needs Google
// Play services, absent here): shows the cast menu item, and tapping it connects the stand-in device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(final Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        // Drops the item's media route action provider, which hides the item while the media
        // router knows no route, so the item shows and its tap reaches the click listener.
        item.setActionView((View) null);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clicked) {
                CastContext.getSharedInstance(context).getSessionManager().connect();
                return true;
            }
        });
        return item;
    }
}
