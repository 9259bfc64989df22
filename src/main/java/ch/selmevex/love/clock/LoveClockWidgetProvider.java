/*
 * Builds and refreshes the home-screen love clock widgets, and routes their clicks, alarms and
 * deletions. Every refresh goes through updateWidget: it inflates the widget's layout and places a
 * flipper or grid child inside it. It binds that child to ViewFlipperWidgetService and sets the
 * background, name, image, phone icon and click intents from per-widget settings. It then
 * schedules or cancels the refresh alarm and pushes the views to AppWidgetManager. Settings live
 * in the "LoveClockSettings" SharedPreferences file, under keys made of a setting name plus the
 * widget id. updateLogo fills two static icon fields that the image-area code reads later, so the
 * background must be set before the image area.
 */
package ch.selmevex.love.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import ch.selmevex.love.clock.helper.ImageHelper;
import ch.selmevex.love.clock.receivers.AlarmBroadcastReceiver;
import ch.selmevex.love.clock.services.PhoneCall;
import ch.selmevex.love.clock.services.ViewFlipperWidgetService;
import ch.selmevex.love.clock.settings.SettingsActivity;
import ch.selmevex.love.clock.settings.layout.WidgetLayoutFragment;

import java.util.Random;

/**
 * Abstract base class of the love clock widget providers.
 * It contains most of the functionality/code to handle the widgets.
 */
public abstract class LoveClockWidgetProvider extends AppWidgetProvider  {

	public static String widgetUri = "widget_uri";

	/**
	 * Icon resources written by updateLogo and read by setUserImageFallback and
	 * setPhoneIconVisibility. They keep whatever value the most recent background update left, and
	 * are 0 until the first one.
	 */
	private static int phoneIconResource;
	private static int smallPhoneIconResource;

	/**
	 * Orientation recorded by onUpdate. It is shared by all instances because it is static.
	 */
	private static int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
	
	
	/**
	 * Only logs before handing the new size options to the base class. The
	 * ACTION_APPWIDGET_OPTIONS_CHANGED broadcast itself is handled in onReceive and does not reach
	 * the base class from there.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		Log.d("LoveClockWidget", "************** onAppWidgetOptionsChanged: " + appWidgetId);
		super.onAppWidgetOptionsChanged(context, appWidgetManager,
				appWidgetId, newOptions);
	}
	
	/**
	 * Dispatches on the broadcast action. The delete, update, settings-saved, flipper-click,
	 * refresh and resize cases are handled here, and any other action goes to the base class.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		Log.i("LoveClockWidget", "*********************** onReceive Action: " + action );

		Log.d("LoveClockWidget", "****************************************************************************************************************************************** ");
		Log.d("LoveClockWidget", "****************************************************************************************************************************************** ");

		// Deletion is handled here instead of in super.onReceive, so onDeleted runs once, from
		// this branch.
		boolean widgetWasDeleted = AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction());
		
		if (widgetWasDeleted) {
			// An id missing from the extras comes back as INVALID_APPWIDGET_ID, and such
			// broadcasts are ignored.
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				Log.i("Widget deleted...", "Widget deleted, widgetID:" +appWidgetId);
				onDeleted(context, new int[] {appWidgetId});
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Log.i("LoveClockWidget", "************************ ACTION_APPWIDGET_UPDATE: "+ intent.getScheme());
			Bundle extras = intent.getExtras();

			if (extras != null) {
				// A missing or empty id array does nothing; otherwise each id gets a full rebuild,
				// as onUpdate would do.
				int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					Log.d("LoveClockWidget","onReceive, amount: " +	appWidgetIds.length			);
					for (final int widgetId : appWidgetIds) {
						updateWidget(context, widgetId, intent.getAction());
					}
				}
			}
		} else if (("ch.selmevex.love.clock.WIDGET_SETTINGS_SAVED").equals(intent.getAction())) {
			Log.i("LoveClockWidget", "************* Action: WIDGET_SETTINGS_SAVED , " + intent.getAction());
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int appWidgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				updateWidget(context, appWidgetId, intent.getAction());
			}
		} else if (("ch.selmevex.love.clock.DATE_DURATION_CLICKED").equals(intent.getAction())) {
			Log.i("LoveClockWidget", "************* Action: DATE_DURATION_CLICKED , " + intent.getAction());
			Bundle extras = intent.getExtras();
			if (extras!=null) {
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				// Acts only while the id still belongs to a bound widget, since the layout id
				// comes from that widget's provider info.
				if (getWidgetInfo(context, appWidgetId) != null) {

					// Only the flipper layout has pages to advance; in grid mode a click changes
					// nothing.
					if(isViewFlipperEnabled(context, appWidgetId)) {

						// Holds only the flip, merged into the widget's views by the partial update.
						RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getWidgetInfo(context, appWidgetId).initialLayout);

						if (remoteViews != null) {
							// showNext moves the adapter flipper to its next page. For example, a
							// flipper on page 2 of 3 moves to page 3.
							remoteViews.showNext(R.id.duration_view);

							AppWidgetManager widgetManager = getWidgetManager(context);

							// A partial update applies just the flip to the views the host already
							// has, leaving the image, colors and intents alone.
							widgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
						}
					}
				}
			}
		} else if (("ch.selmevex.love.clock.UPDATE_DURATION").equals(intent.getAction())) {
			// Reached from the refresh button intent built in setClickActions. The comment text
			// also links it to the alarm, which itself is sent to AlarmBroadcastReceiver.
			Log.i("LoveClockWidget", "************* UPDATE_DURATION action, user clicked REFRESH-Button or ALarm !, " + intent.getAction());
			Bundle extras = intent.getExtras();
			if (extras!=null) {
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				Log.i("LoveClockWidget","AL We will call notifyAppWidgetViewDataChanged for WidgetID: "+ appWidgetId);
				// Asks the collection bound to duration_view to reload its data. The layout and
				// intents are left unchanged.
				AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.duration_view);
			}
		} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
			// A resize only reloads the collection data, so its items can be rebuilt for the new
			// size.
			Log.d("LoveClockWidget","**************** Resize event...we update our date display");
			Bundle extras = intent.getExtras();
			if (extras!=null) {
				int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.duration_view);
			} 
		}

		else
		{
			super.onReceive(context, intent);
		}
	}


	/**
	 * Full rebuild of one widget. It attaches the collection adapter and the item click template,
	 * applies the visual settings, refreshes the alarm, and finally replaces the widget's views.
	 * Ids with no provider info, such as ones already deleted, are skipped entirely.
	 */
	public static void updateWidget(Context context, int appWidgetId, String action) {
		
		Log.i("LoveClockWidget", "************** doUpdateForSpecificWidgetId: " + appWidgetId  + ", action: " + action);
		if (getWidgetInfo(context, appWidgetId) != null) {
			Intent svcIntent = new Intent(context, ViewFlipperWidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			// The URI includes the widget id, so intents for different widgets have different
			// data.
			svcIntent.setData(Uri.withAppendedPath(Uri.parse(widgetUri+ "://widget/id/"),String.valueOf(appWidgetId)));
			// This random content URI replaces the one set on the line above, so the adapter
			// intent carries different data from call to call.
			svcIntent.setData(Uri.fromParts("content", String.valueOf(new Random().nextInt()),null));
			
			RemoteViews remoteViews = getRemoteViews(context, appWidgetId, action);

			// The service intent decides which RemoteViewsService supplies duration_view's items.
			// empty_view is shown while the collection has no items.
			remoteViews.setRemoteAdapter(R.id.duration_view, svcIntent);
			remoteViews.setEmptyView(R.id.duration_view, R.id.empty_view);
			
			// The click target is the concrete provider subclass registered for this widget, so
			// the DATE_DURATION_CLICKED broadcast arrives back in this onReceive. If that class
			// lookup fails, this is null.
			Intent clickIntentTemplate = new Intent(context, getProviderClass(context, appWidgetId));

			clickIntentTemplate.setAction(
					"ch.selmevex.love.clock.DATE_DURATION_CLICKED");
			clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The per-widget data keeps each widget's template separate despite request code 0.
			clickIntentTemplate.setData(Uri.withAppendedPath(Uri.parse(widgetUri+ "://widget/id/"),String.valueOf(appWidgetId)));
			// Turns the service intent into its own intent-scheme URI and stores that as its data.
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			PendingIntent clickPendingIntentTemplate =
					PendingIntent.getBroadcast(context, 0,
							clickIntentTemplate,
							PendingIntent.FLAG_UPDATE_CURRENT);
			// Collection items can only fire PendingIntents through a template. Each item's
			// fill-in intent is merged into this broadcast.
			remoteViews.setPendingIntentTemplate(R.id.duration_view, clickPendingIntentTemplate);

			// updateViews must run after getRemoteViews: its click intents and images target views
			// of the inflated layout.
			updateViews(context, remoteViews, appWidgetId);

			// Alarm
			refreshAlarm(context, appWidgetId);

			// The collection data is reloaded first. After that the widget's views are set to null
			// and then replaced by the fully built RemoteViews.
			getWidgetManager(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.duration_view);
			getWidgetManager(context).updateAppWidget(appWidgetId, null);
			getWidgetManager(context).updateAppWidget(appWidgetId, remoteViews);
			
			
		}
		
	}
	
	/**
	 * Reads the per-widget alarm switch and interval and either (re)starts or cancels the
	 * repeating alarm. If the interval key is missing it reads as 1000 seconds, and if the switch
	 * key is missing the alarm is stopped.
	 */
	public static void refreshAlarm(Context context, int appWidgetId) {
		Boolean alarmActive = getBooleanPreference(context, appWidgetId,"ALARMACTIVE");
		int intervalSeconds = getIntPreference(context, appWidgetId,"ALARMINTERVALSECONDS", (1000 * 1));
		Log.e("LoveClockWidget", "isAlarmActive: " + alarmActive + ", Intervall: " + intervalSeconds);
		if (alarmActive) {
			startAlarm(context, appWidgetId, intervalSeconds);
		} else {
			stopAlarm(context, appWidgetId);
		}
	}
	
	/**
	 * The interval is in seconds and is turned into milliseconds as an int. For example, 60 gives
	 * 60000 ms, so the first trigger is 60 seconds from now on the elapsed clock. The product
	 * stays in int range only up to 2147483 seconds.
	 */
	private static void startAlarm(Context context, int appWidgetId, int intervalSeconds) {
		long timeToRefresh = SystemClock.elapsedRealtime()+ (intervalSeconds*1000);

		PendingIntent alarmIntent = createAlarmIntent(context, appWidgetId);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first removes any alarm already scheduled with the same PendingIntent, so a
		// settings change never leaves two schedules.
		alarmManager.cancel(alarmIntent);
		// ELAPSED_REALTIME counts time since boot including sleep but does not wake the device.
		// Inexact repeating lets the system batch the triggers around the given interval.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, timeToRefresh,
				(intervalSeconds*1000), alarmIntent);
		Log.i("LoveClockWidget", "Start ALarm with WidgetID: " + appWidgetId);
	}

	/**
	 * Builds the broadcast that the alarm delivers. startAlarm and stopAlarm both call this, and
	 * because the component, action and per-widget data are identical each time, the PendingIntent
	 * that stopAlarm cancels matches the one startAlarm scheduled.
	 */
	private static PendingIntent createAlarmIntent(Context context, int appWidgetId) {
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.setData(Uri.withAppendedPath(Uri.parse(widgetUri + "://widget/id/"),String.valueOf(appWidgetId)));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setAction("ch.selmevex.love.clock.ALARM");
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	
	/**
	 * Cancels this widget's alarm. It is safe to call when none is scheduled, as the cancel then
	 * matches nothing.
	 */
	public static void stopAlarm(Context context, int appWidgetId) {
		Log.d("LoveClockWidget", "Stop ALarm");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(createAlarmIntent(context, appWidgetId));
	}
	
	
	/**
	 * Update all love clock instances. Right before the update, the current orientation is remembered.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,	int[] appWidgetIds) {
		Log.i("LoveClockWidget", "**************** Action: onUpdate updateWidgets: "	+ appWidgetIds.length		);

		// Stores the current orientation if it differs from the stored one; the update itself does
		// not depend on it.
		if (context.getResources().getConfiguration().orientation != lastOrientation) {
			lastOrientation = context.getResources().getConfiguration().orientation;
		}   
		
		// A null manager skips every rebuild, but the base class is still called.
		if (appWidgetManager != null) {
			for (int widgetId : appWidgetIds) {
				updateWidget(context, widgetId,  "onUpdate");
			}
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

	/**
	 * The order matters: updateVisualComponents sets the icon fields through updateLogo before
	 * updateUserImageArea reads them. setClickActions reads the same preferences to choose the
	 * handlers.
	 */
	public static void updateViews(Context context, RemoteViews remoteViews, int appWidgetId) {
		updateVisualComponents(remoteViews, context, appWidgetId);
		updateUserImageArea(context, remoteViews, appWidgetId);
		setClickActions(context, remoteViews, appWidgetId);
	}

	/**
	 * 
	 * We have to distinguish three different cases here
	 * 1. There is no telephone number --> show the visible user image, otherwise the placeholder
	 * 2. There is telephone number and a visible image --> show image and phone icon
	 * 3. There is telephone number but no visible image --> show the phone icon instead of the image
	 * 
	 */
	private static void updateUserImageArea(Context context, RemoteViews remoteViews, int appWidgetId) {
		
		// Missing keys give "" and false, so the first branch below (no number, placeholder) is
		// the default for a fresh widget.
		String image = getStringPreference(context,appWidgetId,"UserImage");
		String telephoneNumber = getStringPreference(	context,	appWidgetId,"TelephoneNumber");
		boolean isUserImageVisible = getBooleanPreference(context, appWidgetId, "UserImageVisible");
		
		// Placeholder, user image and fallback all set userImageView, and RemoteViews applies its
		// actions in order, so the last call in each branch decides what that view shows. For
		// example, with no number and no visible image, setUserImagePlaceholder(true) runs last
		// and leaves the placeholder visible.
		if (telephoneNumber.equals("")) {  
			// there is no telephone Number. Dont show phone icon, dont show fallback icon
			if(image.length()>0&& isUserImageVisible) {
				// A stored image path with the visibility switch on shows the decoded picture and
				// no phone icon.
				setUserImageFallback(remoteViews, false);
				setPhoneIconVisibility(remoteViews, false);
				setUserImagePlaceholder(remoteViews, false);
				setUserImage(context, appWidgetId, remoteViews, true);
			} else {
				setUserImageFallback(remoteViews, false);
				setPhoneIconVisibility(remoteViews, false);
				setUserImage(context, appWidgetId, remoteViews, false);
				setUserImagePlaceholder(remoteViews, true);
			}
		} else {
			// we have a telephone number. 
			if(isUserImageVisible && image.length()>0) {				
				// setUserImage(true) comes after the two calls that set userImageView invisible,
				// so the picture ends up visible, with the small phone icon beside it.
				setUserImageFallback(remoteViews, false);
				setUserImagePlaceholder(remoteViews, false);
				setUserImage(context, appWidgetId, remoteViews, true);
				setPhoneIconVisibility(remoteViews, true);
			} else {
				// There is an telephone number but no visible user image 
				setUserImagePlaceholder(remoteViews, false);
				// setUserImageFallback(true) runs last, so userImageView shows the large phone
				// icon chosen by updateLogo in place of a picture.
				setUserImage(context, appWidgetId, remoteViews, false);
				setPhoneIconVisibility(remoteViews, false);
				setUserImageFallback(remoteViews, true);
			}			
		}	
	}

	/**
	 * Chooses what taps on the logo, picture, phone icon and relation area open, depending on
	 * whether a number is stored, whether the picture is shown and whether tapping the picture
	 * should call. The refresh button always gets the UPDATE_DURATION broadcast.
	 */
	private static void setClickActions(Context context,
			RemoteViews remoteViews, int appWidgetId) {

		// User Image and Phone Icon
		setActivityClickAction(context, remoteViews,appWidgetId,	SettingsActivity.class, R.id.logoLayout);
		// Missing keys read as "" and false, so a widget with no settings takes the branch that
		// opens settings for every area.
		String telephoneNumber =  getStringPreference(context, appWidgetId,	"TelephoneNumber" );
		String userImage = getStringPreference(context,appWidgetId,"UserImage");
		boolean userImageVisible = getBooleanPreference(context, appWidgetId, "UserImageVisible");
		if (telephoneNumber.length() > 0) {

			Log.d("LoveClockWidget", "Telefon number is:" + telephoneNumber);
			boolean activateCallOnUserImageClicked = getBooleanPreference(context, appWidgetId,  "ActivateCallOnUserImageClicked" );
			Log.d("LoveClockWidget", "setOnClickSettings, userImage value:" + userImage);
			// With a visible picture, the phone icon always calls and the picture calls only when
			// that option is on. Without a picture, the fallback phone image itself starts the
			// call.
			if (userImage.length() > 0&& userImageVisible) {
				setCallClickAction(context, remoteViews,	appWidgetId, PhoneCall.class, 	R.id.phoneIcon);
				if (activateCallOnUserImageClicked) {
					setCallClickAction(context,remoteViews,	appWidgetId,PhoneCall.class,R.id.PicturePart	);
				} else {
					// setCallClickAction is used here with the settings activity, so the settings
					// screen also receives the confirmCall extra.
					setCallClickAction(	context,remoteViews,	appWidgetId,SettingsActivity.class,	R.id.PicturePart	);
				}
			} else {
				setCallClickAction(context,remoteViews, appWidgetId,PhoneCall.class,R.id.PicturePart	);
			}
		} else {
			Log.d("LoveClockWidget", "Set Onclick Settings: Telephone number was empty");
			// With no number, the picture, phone icon and relation area all open the settings
			// activity for this widget.
			setActivityClickAction(context,	remoteViews,appWidgetId, SettingsActivity.class,R.id.relationLayout	);
			setActivityClickAction(context, remoteViews,appWidgetId,	SettingsActivity.class,	R.id.PicturePart);
			setActivityClickAction(	context,remoteViews,appWidgetId,SettingsActivity.class,	R.id.phoneIcon	);
			Log.d("LoveClockWidget", "End of setOnclick Settings");
		}

		// Refresh onClick event
		Intent intent = new Intent(context, getProviderClass(context, appWidgetId));
		intent.setAction("ch.selmevex.love.clock.UPDATE_DURATION");
		intent.setData(Uri.withAppendedPath(Uri.parse(widgetUri+ "://widget/id/"),String.valueOf(appWidgetId)));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Flags 0 with the per-widget data gives one refresh PendingIntent per widget. It is
		// delivered to the concrete provider class, whose onReceive reloads the collection.
		remoteViews.setOnClickPendingIntent(R.id.refreshLayout, PendingIntent.getBroadcast(context, 0, intent, 0));
	}

	/**
	 * Finds the concrete subclass registered for this widget by class name, so intents reach that
	 * subclass and not the abstract base. It returns null if the class cannot be loaded, and it
	 * expects the id to be bound because it reads the provider info directly.
	 */
	public static Class<?> getProviderClass(Context context, int appWidgetId) {
		String className =  getWidgetManager(context).getAppWidgetInfo(appWidgetId).provider.getClassName();
		Class<?> myProviderClass = null;
		try {
			myProviderClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e("myProviderClass", "Class:" + className + " not found!");
			e.printStackTrace();
		}
		return myProviderClass;
	 }
 

	/**
	 * Showing the placeholder sets the drawable and makes the view visible. Hiding uses INVISIBLE,
	 * so the view keeps its space in the layout.
	 */
	private static void setUserImagePlaceholder(RemoteViews remoteViews,boolean visible) {
		if (visible) {
			remoteViews.setImageViewResource(R.id.userImageView,	R.drawable.image_placeholder);
			remoteViews.setViewVisibility(R.id.userImageView,	View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.userImageView,	View.INVISIBLE);
		}
	}

	/**
	 * Reads the stored Base64 image, not the image path checked by the callers. The view is made
	 * visible first; an empty string leaves whatever bitmap the view already has. Any decoding
	 * failure is logged and caught, so the rest of the update continues.
	 */
	private static void setUserImage(Context context, int appWidgetId,	RemoteViews remoteViews, boolean userImageVisible) {
		if (userImageVisible) {
			Log.i("LoveClockWidget", "updateUserImage: " + appWidgetId);
			long start = System.currentTimeMillis();
			try {
				String base64Image = getStringPreference(context,	appWidgetId, "UserImageRotatedBase64");
				remoteViews.setViewVisibility(R.id.userImageView, View.VISIBLE);

				if (!base64Image.equals("")) {
					Log.d("LoveClockWidget","Start to setNewUserImage convert image Base64 to Bitmap");
					remoteViews.setImageViewBitmap(R.id.userImageView,ImageHelper.base64ToBitmap(base64Image));
				}
			} catch (Exception e) {
				Log.e("LoveClockWidget", "Can't set user image!", e);
				e.printStackTrace();
			}
			long stop = System.currentTimeMillis();
			long elapsedTime = stop - start;
			Log.d("SettingsActivity", "Time for setNewImage(ms):"+ elapsedTime);
		} else {
			remoteViews.setViewVisibility(R.id.userImageView,View.INVISIBLE);
		}
	}

	/**
	 * Showing sets the small icon that matches the text color chosen by updateLogo. Hiding sets
	 * the PicturePart2 container to GONE.
	 */
	private static void setPhoneIconVisibility(RemoteViews remoteViews,	boolean visible) {
		if (visible) {
			remoteViews.setViewVisibility(R.id.phoneIcon, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.phoneIcon,	smallPhoneIconResource);
		} else {
			remoteViews.setViewVisibility(R.id.PicturePart2, View.GONE);
		}
	}

	/**
	 * The fallback reuses userImageView with the large phone icon. It depends on updateLogo having
	 * run earlier in the same update.
	 */
	private static void setUserImageFallback(RemoteViews remoteViews,	boolean visible) {
		if (visible) {
			remoteViews.setViewVisibility(R.id.userImageView, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.userImageView, 	phoneIconResource);
		} else {
			remoteViews.setViewVisibility(R.id.userImageView,	View.INVISIBLE);
		}
	}

	
	/**
	 * Update clock area: background color, logo, lovers name, text color
	 * 
	 */
	private static void updateVisualComponents(RemoteViews remoteViews, Context context, int appWidgetId) {
		// All three steps share one try block, so an exception in one skips the steps after it.
		// For example, a bad background value means no name or custom text color is applied, yet
		// the image area and clicks are still set.
		Log.i("LoveClockWidget", "updateVisualComponents: " + appWidgetId );

		try {
			updateBackground(remoteViews, context, appWidgetId);
			updateLoversName(remoteViews, context, appWidgetId);
			updateTextColor(remoteViews, context, appWidgetId);
		} catch (Exception e) {
			Log.e("LoveClockWidget", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	private static void updateLoversName(RemoteViews remoteViews, Context context, int appWidgetId) {
		Log.d("LoveClockWidget", "updateLoversName: " + appWidgetId );	
		String loversName = getStringPreference(context, appWidgetId, "LoversName");
		// An empty name hides the text view entirely (GONE) rather than showing blank text.
		if (loversName == null || loversName.equals("")) {
			remoteViews.setViewVisibility(R.id.TxtLoversName,View.GONE); 
		} else {
			remoteViews.setViewVisibility(R.id.TxtLoversName,View.VISIBLE);
			remoteViews.setTextViewText(R.id.TxtLoversName, loversName);
		}
	}

	private static void updateTextColor(RemoteViews remoteViews, Context context, int appWidgetId) {
		Log.d("LoveClockWidget", "updateTextColor: " + appWidgetId );
		String textColor = getStringPreference(context,appWidgetId,"TextColor");

		// Color.parseColor accepts strings such as "#FF0000"; an unparsable value throws, and
		// updateVisualComponents catches it. Because this runs after updateBackground, a stored
		// color overrides the black or white text picked for the background.
		if (!textColor.equals("") && textColor.length() != 0 ) {
			setTextColor(remoteViews, Color.parseColor(textColor) );
		}

	}

	/**
	 * Two modes: a custom tinted shape drawn in backgroundImage, or one of the predefined layout
	 * backgrounds. Each mode clears what the other one sets, so switching modes leaves no leftover
	 * tint or background.
	 */
	private static void updateBackground(RemoteViews remoteViews, Context context, int appWidgetId) {
		Log.i("LoveClockWidget", "updateBackground: " + appWidgetId );

		boolean customWidgetBackgroundEnabled = getBooleanPreference(context, appWidgetId,	"CustomWidgetBackgroundEnabled");

		if (customWidgetBackgroundEnabled) {
			// Each missing channel defaults to 255, so an unset custom background comes out white
			// and fully opaque.
			int backgroundColorRed = readIntPreference(context,	appWidgetId,"CustomWidgetBackgroundColorRed",	255);
			int backgroundColorGreen = readIntPreference(context,	appWidgetId,"CustomWidgetBackgroundColorGreen", 255);
			int backgroundColorBlue = readIntPreference(context,	appWidgetId,"CustomWidgetBackgroundColorBlue", 255);

			Log.i("LoveClockWidget", "********* new backgroundcolor: " + backgroundColorRed + "," + backgroundColorGreen + "," + backgroundColorBlue);
			int alpha = readIntPreference(context, appWidgetId,"WidgetBackgroundAlpha",255);

			int drawable = 0;
			
			int borderType = readIntPreference(context, appWidgetId,	"WidgetBackgroundBorderType",0);
			int cornerType = readIntPreference(context, appWidgetId,	"WidgetBackgroundCornerType",0);
		
			// The border and corner selections, both 0 by default, choose the drawable that the
			// tint and alpha below are applied to.
			drawable = WidgetLayoutFragment.getBackgroundDrawable(borderType,cornerType); 
		
			remoteViews.setImageViewResource(R.id.backgroundImage,drawable);		
			
			// Resource id 0 clears the layout's own background, so only the tinted image shows
			// behind the content.
			remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", 0);

			remoteViews.setInt(R.id.backgroundImage,	"setColorFilter",			Color.rgb(backgroundColorRed, backgroundColorGreen,backgroundColorBlue));
			// Alpha runs from 0 (transparent) to 255 (opaque) and applies to the whole background
			// image view.
			remoteViews.setInt(R.id.backgroundImage, "setAlpha",	alpha);

			int iconsColor = readIntPreference(context, appWidgetId,  "WidgetBackgroundIconsColor",0);
			
			// Only 0 means dark icons: black text with the plain logo and white phone icons. Any
			// other value gives white text with the inverted logo and black phone icons.
			if (iconsColor == 0 ) {
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "BLACK");
			} else {
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "WHITE");
			}
			
		} else {

			// The stored value is a drawable resource id saved as a long; it is compared with the
			// int ids below, widened to long.
			long backgroundImage = getLongPreference(context,	appWidgetId, "BackgroundImage", 0);

			Log.i("LoveClockWidget", "********* background: " + backgroundImage);	
			remoteViews.setImageViewResource(R.id.backgroundImage,0);
			// The custom-mode tint is removed and the image view is made fully transparent, so the
			// layout background set below is what shows.
			remoteViews.setInt(R.id.backgroundImage,"setColorFilter",0);
            remoteViews.setInt(R.id.backgroundImage, "setAlpha", 0);
            
			// Each known background pairs a text color with a logo variant. A "WHITE" logo gives
			// the inverted icon and black phone icons, and "BLACK" gives the plain icon and white
			// phone icons.
			if (backgroundImage == R.drawable.bgpink) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource",R.drawable.bgpink);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews,"WHITE");
			} else if (backgroundImage == R.drawable.bgpinkbright) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bgpinkbright);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgpinkwet) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bgpinkwet);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgpinkdark) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bgpinkdark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgblack) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bgblack);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgblacktotal) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bgblacktotal);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgwhitetotal) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bgwhitetotal);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgwhitewithline) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource",R.drawable.bgwhitewithline );
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bggrey) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bggrey	);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgblackgrid) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource",R.drawable.bgblackgrid	);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgblue) {

				remoteViews.setInt(R.id.RelativeLayout01,
						"setBackgroundResource", R.drawable.bgblue);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgbluelight) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgbluelight);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgbluedark) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgbluedark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgbluerelief) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bgbluerelief);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bggrass) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bggrass);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bggreenleaves) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bggreenleaves);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bghearts) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bghearts);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bglila) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource",R.drawable.bglila	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bglilabright) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bglilabright);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgliladark) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgliladark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			}

			else if (backgroundImage == R.drawable.bgmagenta) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgmagenta);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgorange) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bgorange);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgorangedark) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgorangedark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgorangebright) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgorangebright);	
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgyellow) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgyellow	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgyellowdark) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource",	R.drawable.bgyellowdark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgyellowbright) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource",R.drawable.bgyellowbright	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			}

			else if (backgroundImage == R.drawable.bggreen) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggreen);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bggreendark) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bggreendark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bggreenbright) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource",	R.drawable.bggreenbright	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgred) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource", R.drawable.bgred	);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgreddark) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgreddark);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgredbright) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource",	R.drawable.bgredbright	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgtuerkis) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtuerkis	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgtuerkisdark) {
				remoteViews.setInt(R.id.RelativeLayout01,	"setBackgroundResource",	R.drawable.bgtuerkisdark	);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgtuerkisbright) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource",	R.drawable.bgtuerkisbright	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgtrans_full_white) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource",	R.drawable.bgtrans_full_white	);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgtrans_full_black) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource",	R.drawable.bgtrans_full_black	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else if (backgroundImage == R.drawable.bgtrans_white) {
				remoteViews.setInt(R.id.RelativeLayout01, "setBackgroundResource", R.drawable.bgtrans_white );
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			} else if (backgroundImage == R.drawable.bgtrans_black) {
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bgtrans_black	);
				setTextColor(remoteViews, Color.BLACK);
				updateLogo(remoteViews, "WHITE");
			} else {
				// Any id not listed, including the default 0, falls back to the plain black
				// background with white text.
				remoteViews.setInt(R.id.RelativeLayout01,"setBackgroundResource", R.drawable.bgblacktotal	);
				setTextColor(remoteViews, Color.WHITE);
				updateLogo(remoteViews, "BLACK");
			}

		}

	}



	/**
	 * Besides setting the logo, this records the phone icon resources in the static fields, which
	 * the image-area code reads later in the same update. The comparison ignores case, and any
	 * value other than "white" takes the second branch.
	 */
	private static void updateLogo(RemoteViews remoteViews, String color) {
		Log.i("LoveClockWidget", "updateLogo" );
		if (color.equalsIgnoreCase("white")) {
			remoteViews.setImageViewResource(R.id.widgetLogo,R.drawable.icon_inverted);
			phoneIconResource = R.drawable.phone_icon_black;
			smallPhoneIconResource = R.drawable.phone_icon_black_small;
			
		} else {
			remoteViews.setImageViewResource(R.id.widgetLogo,  R.drawable.icon);
			phoneIconResource = R.drawable.phone_icon_white;
			smallPhoneIconResource = R.drawable.phone_icon_white_small;
		}
	}

	// *******************************************************************
	// Set text color
	// *******************************************************************
	private static void setTextColor(RemoteViews remoteViews, int color) {
		Log.i("LoveClockWidget", "updateTextColors" );

		// Only the lover's name text view is recolored.
		remoteViews.setTextColor(R.id.TxtLoversName, color);
	}
	

	/**
	 * Return an int preference of the widget
	 */
	public static int getIntPreference(Context context, int appWidgetId,	String key, int defaultValue) {
		// The widget id is appended to the key, so "ALARMINTERVALSECONDS" for widget 42 is stored
		// as "ALARMINTERVALSECONDS42". Each widget's settings therefore share one preferences file
		// without colliding.
		return getSettings(context).getInt(key + appWidgetId, defaultValue);
	}

	/**
	 * Return an int preference of the widget and log the lookup
	 */
	public static int readIntPreference(Context context, int appWidgetId, String key,int defaultValue) {
		SharedPreferences settings = getSettings(context);
		Log.i("LoveClockWidget", "Looking for int preference:" + key+ appWidgetId + " inside : LoveClockSettings");
		// Same lookup as getIntPreference, with the composed key logged first.
		return settings.getInt(key + appWidgetId, defaultValue);
	}
	
	/**
	 * Return a long preference of the widget
	 */
	public static long getLongPreference(Context context, int appWidgetId,	String key, long defaultValue) {
		return getSettings(context).getLong(key + appWidgetId, defaultValue);
	}
	
	/**
	 * Return a boolean preference of the widget
	 */
	private static boolean getBooleanPreference(Context context,int appWidgetId, String key) {
		// A missing key reads as false, so every switch defaults to off.
		return getSettings(context).getBoolean(key + appWidgetId, false);
	}

	/**
	 * Return a String preference of the widget
	 */
	public static String getStringPreference(Context context, int appWidgetId,	String key) {
		SharedPreferences settings = getSettings(context);
		Log.d("LoveClockWidget", "Looking for preference:" + key + appWidgetId+ " inside : LoveClockSettings");
		// A missing key reads as the empty string and never as null, which lets callers call
		// equals and length directly.
		return settings.getString(key + appWidgetId, "");
	}

	private static SharedPreferences getSettings(Context context) {
		// Every setting for every widget lives in this one private file; the key suffix tells the
		// widgets apart.
		return context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
	}

	// *******************************************************************
	// Widget did it's work
	// *******************************************************************
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("LoveClockWidget", "onDeleted number of Love clock instances: " + appWidgetIds.length	);
		
		// Each deleted widget has its listed settings removed and its alarm cancelled, so no alarm
		// keeps firing for an id that has no widget.
		for (int appWidgetId : appWidgetIds) {
			removePreferences(context, appWidgetId);
			stopAlarm(context, appWidgetId);
		}
		
		super.onDeleted(context, appWidgetIds);
		
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Removes all preferences of the widget
	 */
	private void removePreferences(Context context, int appWidgetId) {
		// Removes a fixed list of key names for this id. Keys not named below stay in the file.
		Log.d("Widget", "Remove preferences for appWidgetID:" + appWidgetId);

		SharedPreferences settings = context.getSharedPreferences(	"LoveClockSettings", Context.MODE_PRIVATE);
		Editor settingsEditor = settings.edit();

		settingsEditor.remove("RelationStartDateYear" + appWidgetId);
		settingsEditor.remove("RelationStartDateMonth" + appWidgetId);
		settingsEditor.remove("RelationStartDateDay" + appWidgetId);
		settingsEditor.remove("RelationStartHour" + appWidgetId);
		settingsEditor.remove("RelationStartMinute" + appWidgetId);
		settingsEditor.remove("RelationStartSecond" + appWidgetId);

		settingsEditor.remove("LoversName" + appWidgetId);
		settingsEditor.remove("TelephoneNumber" + appWidgetId);
		settingsEditor.remove("BackgroundImage" + appWidgetId);
		settingsEditor.remove("TextColor" + appWidgetId);

		settingsEditor.remove("DAYSSSS" + appWidgetId);
		settingsEditor.remove("DECADES" + appWidgetId);
		settingsEditor.remove("HOURSSS" + appWidgetId);
		settingsEditor.remove("MINUTES" + appWidgetId);

		settingsEditor.remove("MMWWWDD" + appWidgetId);
		settingsEditor.remove("MMMWD" + appWidgetId);
		settingsEditor.remove("MONTHSS" + appWidgetId);
		settingsEditor.remove("SECONDS" + appWidgetId);

		settingsEditor.remove("WEEKSSS" + appWidgetId);
		settingsEditor.remove("YEARSSS" + appWidgetId);
		settingsEditor.remove("YYDDDHH" + appWidgetId);
		settingsEditor.remove("YYMMDD" + appWidgetId);

		settingsEditor.remove("YYMMMDDHHMMSS" + appWidgetId);
		settingsEditor.remove("YYWWWDD" + appWidgetId);
		settingsEditor.remove("UserImageRotatedBase64" + appWidgetId);
		settingsEditor.remove("ShowConfirmBeforeCall" + appWidgetId);
		settingsEditor.remove("UserImage" + appWidgetId);

		settingsEditor.remove("UserImageVisible" + appWidgetId);
		settingsEditor.remove("ActivateCallOnUserImageClicked" + appWidgetId);

		// commit writes the removals synchronously before this method returns.
		settingsEditor.commit();

		Log.d("Widget", "Removed all preferences for appWidgetID:"
				+ appWidgetId);
	}

	/**
	 * Registers click action
	 * 
	 * @param context
	 * @param remoteViews
	 * @param appWidgetId
	 * @param activityClass activity to start
	 * @param viewId view that receives the click
	 */
	private static void setActivityClickAction(Context context, RemoteViews remoteViews, int appWidgetId, Class<?> activityClass, int viewId) {
							
		// Builds a PendingIntent that starts activityClass for this widget and attaches it to
		// viewId. The same class with the same per-widget data yields the same PendingIntent.
		// Under FLAG_UPDATE_CURRENT, the newest extras replace those of any earlier matching one.
		Intent settingsIntent = new Intent(	context, activityClass);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// setFlags replaces all flags, so only FLAG_ACTIVITY_NEW_TASK is kept from these two
		// calls. Starting an activity from a widget, which has no activity of its own, requires a
		// new task.
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,	appWidgetId);
		settingsIntent.setData(Uri.withAppendedPath(	Uri.parse(widgetUri+ "://widget/id/"), 	String.valueOf(appWidgetId)));

		PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent,PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(viewId,settingsPendingIntent);
		Log.d("LoveClockWidget","Finished to set onClickPendingIntent on class" + activityClass+ ", layoutId:" + viewId);
	}

	/**
	 * Registers call click action - passes whether the call has to be confirmed first
	 * 
	 * @param context
	 * @param remoteViews
	 * @param appWidgetId
	 * @param activityClass activity to start
	 * @param viewId view that receives the click
	 */
	private static void setCallClickAction(Context context, RemoteViews remoteViews, int appWidgetId, Class<?> activityClass, int viewId) {
		// Same as setActivityClickAction, plus the confirmCall extra. It is read from
		// "ShowConfirmBeforeCall" and is false when that key is unset.
		Intent settingsIntent = new Intent(context, activityClass);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
		settingsIntent.setData(Uri.withAppendedPath(Uri.parse(widgetUri+ "://widget/id/"),String.valueOf(appWidgetId)));
		settingsIntent.putExtra("confirmCall", getBooleanPreference(context, appWidgetId,"ShowConfirmBeforeCall"));

		// Extras are not part of PendingIntent matching, so with FLAG_UPDATE_CURRENT any matching
		// PendingIntent created earlier for this widget now carries this confirmCall value.
		PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent,	PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(viewId,	settingsPendingIntent);

		Log.d("LoveClockWidget",
				"Finished to set CallonClickPendingIntent on class" + activityClass
				+ ", layoutId:" + viewId);
	}
	
	/**
	 * Returns null for an id that no longer belongs to a bound widget. updateWidget and the
	 * flipper-click branch check this before using the info.
	 */
	private static AppWidgetProviderInfo getWidgetInfo(Context context, int appWidgetId) {
		return getWidgetManager(context).getAppWidgetInfo(appWidgetId);
	}
	
	private static AppWidgetManager getWidgetManager(Context context) {
		return AppWidgetManager.getInstance(context);
	}
	
	/**
	 * Inflates the provider's initial layout and inserts the flipper or the grid child into
	 * relationLayout. The caller must have checked that the widget info exists, because its layout
	 * id is read without a null check.
	 */
	private static RemoteViews getRemoteViews(Context context, int appWidgetId, String action) {
		Log.i("LoveClockWidget", "getRemoteView for " + appWidgetId + ", action: " + action);
		int layoutId = getWidgetInfo(context, appWidgetId).initialLayout;
		RemoteViews remoteViews = new RemoteViews(	context.getPackageName(), layoutId);
		// Only after a settings save are relationLayout's existing children removed before the new
		// child is added.
		if (action.equals(("ch.selmevex.love.clock.WIDGET_SETTINGS_SAVED"))) {
			remoteViews.removeAllViews(R.id.relationLayout);
		}
				
		if (isViewFlipperEnabled(context, appWidgetId)) {
			// The flipper layout holds duration_view, which showNext advances when tapped. The
			// grid layout is used otherwise, including on every release this class treats as
			// legacy.
			remoteViews.addView(R.id.relationLayout, new RemoteViews( context.getPackageName(), R.layout.adapter_view_flipper));				
		} else {
			remoteViews.addView(R.id.relationLayout, new RemoteViews( context.getPackageName(), R.layout.grid_view));
		}
		
		return remoteViews;
	}

	/**
	 * The flipper requires a non-legacy release and the "DISPLAYVIEWFLIPPER" switch; the switch
	 * defaults to off.
	 */
	public static boolean isViewFlipperEnabled(Context context, int appWidgetId) {
		return !isLegacyAndroidVersion() && getBooleanPreference(context, appWidgetId,	"DISPLAYVIEWFLIPPER");	
	}
	
	public static boolean isLegacyAndroidVersion() {
		// The check is on the leading character of the release string. "6.0.1" and "4.4" count as
		// legacy, while "7.1" and "12" do not.
		return (Build.VERSION.RELEASE.startsWith("4")||Build.VERSION.RELEASE.startsWith("5")||Build.VERSION.RELEASE.startsWith("6"));
	}

}
