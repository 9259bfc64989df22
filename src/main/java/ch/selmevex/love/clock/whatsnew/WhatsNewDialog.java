/*
 * Shows a one-time dialog for each app version code, titled with the app name and version name and
 * listing the entries of whatsnew_array. It compares the installed versionCode with the code
 * stored under "last_version_code" in the "LoveClockSettings" preferences. The new code is stored
 * only when OK is pressed, so a dialog closed any other way shows again on the next call.
 */
package ch.selmevex.love.clock.whatsnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.selmevex.love.clock.R;

public class WhatsNewDialog {
    private Activity activity;

    public WhatsNewDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        try {

            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            final SharedPreferences prefs = activity.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
            // With nothing stored yet the default 0 is compared, so a first run shows the dialog
            // unless the version code is 0.
            long lastknownVersionCode = prefs.getLong("last_version_code", 0L);

            // Any difference, upgrade or downgrade, shows the dialog.
            if (packageInfo.versionCode != lastknownVersionCode) {
                Log.i("WhatsNewScreen", "versionCode " + packageInfo.versionCode + "is different from the last known version " + lastknownVersionCode);
                String title = activity.getString(R.string.app_name) + " v" + packageInfo.versionName;

                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);

                LayoutInflater inflater = activity.getLayoutInflater();
                View whatsNewView = inflater.inflate(R.layout.main_whatsnew, null);

                TextView versionInfo = whatsNewView.findViewById(R.id.txtversioninfo);
                versionInfo.setText("");

                String[] whatsNewItems = activity.getResources().getStringArray(R.array.whatsnew_array);
                ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.whats_new_item, whatsNewItems);
                ListView whatsNewList = whatsNewView.findViewById(R.id.whats_new_list);
                whatsNewList.setAdapter(adapter);

                builder.setView(whatsNewView);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        final SharedPreferences.Editor versionEditor = prefs.edit();
                        // commit writes synchronously; the stored value is the code read when the
                        // dialog was built.
                        versionEditor.putLong("last_version_code", packageInfo.versionCode);
                        versionEditor.commit();
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Log.i("WhatsNewScreen", "versionCode " + packageInfo.versionCode + "is already known");
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no dialog is shown and only the stack trace is printed.
            e.printStackTrace();
        }

    }

}
