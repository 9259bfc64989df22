/*
 * Places a phone call to the number saved for one widget. onCreate reads the widget id from the
 * intent and loads that widget's number and name from the LoveClockSettings preferences into
 * fields. It then either shows a confirmation dialog (id 0, built in onCreateDialog) or goes
 * straight to the permission check. On API 23 and later the CALL_PHONE permission is requested
 * with code 25, and onRequestPermissionsResult places the call from the stored number. The
 * activity finishes after a call attempt, a refusal or a cancel, and also whenever it stops.
 */
package ch.selmevex.love.clock.services;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import ch.selmevex.love.clock.R;

public class PhoneCall extends Activity {

    private SharedPreferences pref;
    /**
     * Set in onCreate and read later by the dialog and the permission callback, which have no
     * other way to get the number.
     */
    private String number;
    private String lover;

    public void onCreate(Bundle savedInstanceState) {
        Log.d("PhoneCallActivity", "onCreate");
        super.onCreate(savedInstanceState);
        int appWidgetId;

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is loaded or shown; the activity then ends only through onStop.
        if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                pref = this.getApplicationContext().getSharedPreferences("LoveClockSettings", MODE_PRIVATE);

                Log.d("Widget", "Looking for preference:" + "TelephoneNumber" + appWidgetId + " inside : LoveClockSettings" );
                // Keys are per widget; for example, widget 7 reads "TelephoneNumber7" and
                // "LoversName7", and each defaults to "" when unset.
                number = pref.getString("TelephoneNumber" + appWidgetId, "");
                lover = pref.getString("LoversName" + appWidgetId, "");
                // A missing confirmCall extra reads as false, so the call proceeds without
                // confirmation.
                if (extras.getBoolean("confirmCall")) {
                    showDialog(0);
                } else {
                    requestCallPermissionAndCall(number);
                }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;

        // The message is built before the switch from the fields set in onCreate, so showDialog
        // must not run before they are loaded.
        String message = getResources().getString(R.string.callingDialog1) + " " + lover + " (" + number + ") " + getResources().getString(R.string.callingDialog2);

        // Only id 0 produces a dialog; any other id returns null.
        switch (id) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the back key cannot dismiss the dialog and leave the activity
                // open with nothing shown.
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.callingDialogYes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestCallPermissionAndCall(number);
                            }
                        })
                        .setNegativeButton(R.string.callingDialogNo, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                alert = builder.create();
        }
        return alert;
    }

    @Override
    protected void onStart() {
        // The activity is about to become visible.
        Log.d("PhoneCallActivity", "onStart with number:" + number);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The activity is no longer visible (it is now "stopped")
        Log.d("PhoneCallActivity", "onStop with number:" + number);
        // Finishing on stop means that once the screen is hidden, for example by the dialer, this
        // activity does not stay in the back stack.
        finish();
        super.onStop();
    }

    private void callNumber(String phoneNumber) {
        Log.d("PhoneCallActivity", "call("+phoneNumber+")");
        try {
            // For example, " 123 " becomes "tel:123"; a null number would throw here and be caught
            // by the general catch.
            phoneNumber = "tel:" + phoneNumber.trim(); // trim удаляет случайные пробелы, если в номере они были.
            Log.d("PhoneCallActivity", "call with number:" + phoneNumber);
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(android.net.Uri.parse(phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e("Calling function was crashed", "call failed", ex);
        } catch (Exception e) {
            // Maybe a Call on Hold!
            Log.d("PhoneCallActivity", "Not possible to make a call, maybe a call is still on Hold!");
        } finally {
            // The activity closes whether the call started or failed.
            finish();
        }
    }

    private void requestCallPermissionAndCall(final String phoneNumber) {
        // Runtime permission checks exist only from API 23; older devices grant CALL_PHONE at
        // install, so the call is placed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check for permission
            int hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // When the system says no rationale is needed, this app's own explanation dialog
                // is shown first, and OK then triggers the request.
                if (!shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE)) {
                        // Use a generic dialog to onClick:
                        showRationaleDialog(getResources().getString(R.string.callingNotAllowedNow), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Code 25 must match the check in onRequestPermissionsResult,
                                    // or the result would go to super and no call would be made.
                                    requestPermissions(new String[]{ Manifest.permission.CALL_PHONE }, 25);
                                }
                            });
                        return;
                }
                // When a rationale is expected, the permission is requested right away; the
                // outcome arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(PhoneCall.this, new String[]{Manifest.permission.CALL_PHONE}, 25);
            } else {
                // permission has been granted, continue as usual
                callNumber(phoneNumber);
            }
        } else {
            // permission has been granted, continue as usual
            callNumber(phoneNumber);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for other request codes go to the default handling and do not call or finish.
        if (requestCode != 25) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission granted
            callNumber(number);
        } else {
            // permission denied
            Toast.makeText(this, getResources().getString(R.string.callingNotAllowed), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Both the Cancel button and dismissing the dialog finish the activity, so a refusal never
     * leaves an empty screen behind.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", yesListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create()
                .show();
    }
}
