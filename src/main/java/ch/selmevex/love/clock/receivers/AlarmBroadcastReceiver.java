/*
 * Handles alarm broadcasts for the home-screen clock widgets. An intent with the ALARM action
 * carrying a widget id is turned into an UPDATE_DURATION broadcast aimed at that widget's own
 * provider class. Any other action makes the receiver gather widget ids from the three provider
 * types and ask LoveClockWidgetProvider.refreshAlarm to reschedule each one.
 */
package ch.selmevex.love.clock.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ch.selmevex.love.clock.LoveClock22;
import ch.selmevex.love.clock.LoveClockSquare;
import ch.selmevex.love.clock.LoveClockWidgetProvider;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ALARM BROADCAST", "...AlarmBroadcastReceiver.onReceive, action: " + intent.getAction());
        // The action is matched case-insensitively; a null action also falls to the else branch
        // and refreshes every widget.
        if ("ch.selmevex.love.clock.ALARM".equalsIgnoreCase(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // An alarm without extras is dropped silently.
            if (extras != null) {
                // A missing id becomes INVALID_APPWIDGET_ID, which sendUpdateDurationBroadcast
                // then ignores.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                onAlarmForWidget(appWidgetId, context);
            }
        } else {
            //refresh all widget types and instances
            int[] appWdigetIDs = getAllWidgetIds(context);
            for (int loopWidgetId : appWdigetIDs) {
                LoveClockWidgetProvider.refreshAlarm(context, loopWidgetId);
            }
        }
    }

    private void onAlarmForWidget(int widgetID, Context context) {
        Log.d("ALARM BROADCAST", "...notifyAppWidgetViewDataChanged widgetID: " + widgetID);
        sendUpdateDurationBroadcast(widgetID, context);
    }

    private void sendUpdateDurationBroadcast(int widgetID, Context context) {
        if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The provider class is looked up per id, so the update reaches whichever widget type
            // owns that id.
            Class widgetClass = LoveClockWidgetProvider.getProviderClass(context, widgetID);
            Intent broadcastIntent = new Intent(context, widgetClass);
            broadcastIntent.setAction("ch.selmevex.love.clock.UPDATE_DURATION");
            // A per-widget data Uri such as widgetUri + "://widget/id/7" keeps intents for
            // different widgets distinct, since intent equality compares data but not extras.
            broadcastIntent.setData(Uri.withAppendedPath(Uri.parse(LoveClockWidgetProvider.widgetUri + "://widget/id/"), String.valueOf(widgetID)));
            broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            Log.i("ALARM BROADCAST", "AL Broadcast an UPDATE_DURATION from ALarm");
            context.sendBroadcast(broadcastIntent);
        }
    }

    private int[] getAllWidgetIds(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, LoveClock22.class));
        int[] ids2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, LoveClockSquare.class));
        int[] ids3 = appWidgetManager.getAppWidgetIds(new ComponentName(context, LoveClockWidgetProvider.class));
        // The three id arrays are joined in order; for example, lengths 2, 0 and 3 give 5 slots,
        // with ids2 and ids3 both starting at offset 2.
        int[] appWidgetIds = new int[ids1.length + ids2.length + ids3.length];
        System.arraycopy(ids1, 0, appWidgetIds, 0, ids1.length);
        System.arraycopy(ids2, 0, appWidgetIds, ids1.length, ids2.length);
        System.arraycopy(ids3, 0, appWidgetIds, ids1.length + ids2.length, ids3.length);
        Log.v("ALARM BROADCAST", "allWidgetIds.length: " + appWidgetIds.length);
        return appWidgetIds;
    }
}
