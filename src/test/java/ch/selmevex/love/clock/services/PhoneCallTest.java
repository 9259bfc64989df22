/*
 * Checks the path from a tap on the widget picture to an outgoing phone call. tapWidgetPicture
 * places a widget and writes its partner name, number and confirm flag. It then sends an update so
 * the widget view is built, clicks the picture, and starts PhoneCall with the intent that tap
 * produced. The tests press dialog buttons and feed permission results by hand, because
 * Robolectric never answers a permission request itself. Request code 25 ties each request to its
 * result, and the stored number " 0791 " carries spaces so both the trimmed call URI and the
 * untrimmed confirm text are checked.
 */
package ch.selmevex.love.clock.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import ch.selmevex.love.clock.*;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {
    /**
     * One array serves as the requested, granted and reported permission set, so the array
     * comparisons match like with like.
     */
    private static final String[] CALL = {Manifest.permission.CALL_PHONE};

    private static PhoneCall tapWidgetPicture(boolean confirm) throws Exception {
        int id = WidgetHost.place(LoveClock22.class, R.xml.loveclock22_info);
        // Every setting key ends with the widget id, so each placed widget has its own name,
        // number and confirm flag; commit writes at once, before the update reads them.
        WidgetHost.context().getSharedPreferences("LoveClockSettings", 0).edit()
                .putString("LoversName" + id, "Sam").putString("TelephoneNumber" + id, " 0791 ")
                .putBoolean("ShowConfirmBeforeCall" + id, confirm).commit();
        // Without this update the host holds no view for the widget, and getViewFor would have
        // nothing to click.
        WidgetHost.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(WidgetHost.context(), LoveClock22.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(WidgetHost.manager()).getViewFor(id).findViewById(R.id.PicturePart).performClick();
        // The click fires the widget's pending intent, so the started activity is recorded on the
        // application and not on an activity.
        Intent tap = shadowOf((Application) WidgetHost.context()).getNextStartedActivity();
        assertEquals(PhoneCall.class.getName(), tap.getComponent().getClassName());
        PhoneCall call = Robolectric.buildActivity(PhoneCall.class, tap).setup().get();
        // Lets dialogs posted during startup appear before the caller reads the latest one.
        WidgetHost.idle();
        return call;
    }

    private static void click(int button) {
        // Always acts on the most recent dialog, so callers must click in the order the dialogs
        // appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        WidgetHost.idle();
    }

    @Test // rationale dialog first, then the request; once granted the trimmed number is called
    public void callsAfterRationaleAndGrant() throws Exception {
        PhoneCall call = tapWidgetPicture(false);
        // With confirm off and no rationale flag from the system, the app's own explanation comes
        // first, and no request has been sent yet.
        assertEquals(call.getString(R.string.callingNotAllowedNow), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(call).getLastRequestedPermission());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(25, shadowOf(call).getLastRequestedPermission().requestCode);
        assertArrayEquals(CALL, shadowOf(call).getLastRequestedPermission().requestedPermissions);
        shadowOf(call.getApplication()).grantPermissions(CALL);
        // The callback is called directly with the same code 25; the shadow grant just before it
        // makes a later permission check agree with the result array.
        call.onRequestPermissionsResult(25, CALL, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The stored " 0791 " reaches the dial URI with its spaces removed.
        assertEquals("tel:0791", dial.getDataString());
        assertTrue(call.isFinishing());
    }

    @Test // confirm dialog names partner and number, No closes; Cancel on our rationale closes; system rationale asks at once; denial toasts
    public void confirmNoRationaleAndDenial() throws Exception {
        PhoneCall call = tapWidgetPicture(true);
        // The confirm text keeps the number exactly as stored, spaces included, inside the
        // brackets.
        assertEquals("Do you want to call Sam ( 0791 ) now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(call.isFinishing());
        assertNull(shadowOf(call).getLastRequestedPermission());

        // With confirm off, the app's own explanation dialog appears, and its negative button ends
        // the activity without sending a request.
        call = tapWidgetPicture(false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(call.isFinishing());
        assertNull(shadowOf(call).getLastRequestedPermission());

        // Once the system reports that a rationale should be shown, one positive click on the
        // confirm dialog is enough to send the request with code 25.
        shadowOf(WidgetHost.context().getPackageManager()).setShouldShowRequestPermissionRationale(CALL[0], true);
        call = tapWidgetPicture(true);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(25, shadowOf(call).getLastRequestedPermission().requestCode);
        call.onRequestPermissionsResult(25, CALL, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Calling was not allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
        // Drains every queued start and checks that none is a call, so a denial never dials.
        for (Intent started; (started = shadowOf(call).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }
}
