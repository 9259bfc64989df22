/*
 * Builds the what's-new page. It shows the app name and installed version in a text view and lists
 * the whatsnew_array strings in a ListView, one whats_new_item row per entry.
 */
package ch.selmevex.love.clock.mainnew;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.selmevex.love.clock.R;

public class WhatsNewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.main_whatsnew, container, false);

        // If the package lookup fails, this empty string stays, so the version line shows blank
        // rather than crashing.
        String versionInfo = "";
        Activity activity = getActivity();
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            // For example, an app name "Clock" with versionName "2.1" gives "Clock v2.1".
            versionInfo = activity.getString(R.string.app_name) + " v" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // set version info
        TextView txtversioninfo = (TextView) rootView.findViewById(R.id.txtversioninfo);
        txtversioninfo.setText(versionInfo);

        // set what's new in list view
        String[] values = getResources().getStringArray( R.array.whatsnew_array);
        // The adapter uses the activity as its context; values come from resources, so the list
        // changes only with the string array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.whats_new_item, values);
        ListView listView = (ListView) rootView.findViewById(R.id.whats_new_list);
        listView.setAdapter(adapter);

        return rootView;
    }
}
