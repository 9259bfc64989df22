package ch.selmevex.love.clock;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget host's answer to updateAppWidget(id, null), which Robolectric's shadow cannot take:
 * like a launcher, it drops the widget's view, and the next update inflates it afresh.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {
    private final Set<Integer> cleared = new HashSet<>();

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (views == null) {
            cleared.add(appWidgetId);
            return;
        }
        boolean recreate = getAlwaysRecreateViewsDuringUpdate();
        setAlwaysRecreateViewsDuringUpdate(recreate || cleared.remove(appWidgetId));
        super.updateAppWidget(appWidgetId, views);
        setAlwaysRecreateViewsDuringUpdate(recreate);
    }
}
