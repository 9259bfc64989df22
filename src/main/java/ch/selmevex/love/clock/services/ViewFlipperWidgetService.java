/*
 * Backs widget collection views: each bind request gets a new ViewFlipperRemoteViewsFactory built
 * from the application context and the incoming intent.
 */
package ch.selmevex.love.clock.services;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class ViewFlipperWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.i("ViewFlipperWidgetService", "public constructor");
        return (new ViewFlipperRemoteViewsFactory(this.getApplicationContext(), intent));
    }
}
