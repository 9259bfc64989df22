package ch.selmevex.love.clock;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget host's answer to updateAppWidget(id, null), which Robolectric's shadow cannot take:
 * like a launcher, it drops the widget's view, and the next update inflates it afresh. A partial
 * update is applied to the view the widget shows.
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

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }
}
