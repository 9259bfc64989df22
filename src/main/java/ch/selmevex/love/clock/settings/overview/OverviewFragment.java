package ch.selmevex.love.clock.settings.overview;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ch.selmevex.love.clock.settings.date.OverviewPagerAdapter;

import java.lang.reflect.Field;

public class OverviewFragment extends Fragment {

    ViewPager pager;
    /**
     * Resolved once in the static block; stays null if the lookup fails. Not written to: see
     * onDetach.
     */
    private static final Field childFragmentManagerField;
    androidx.viewpager.widget.PagerAdapter pagerAdapter;

    static {
        Field f = null;
        try {
            // Looked up by its declared name on Fragment, so it depends on that name existing at
            // runtime; if it is absent, only an error is logged.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        }
        catch (NoSuchFieldException e) {
            Log.e("test", "Error getting mChildFragmentManager field");
        }
        childFragmentManagerField = f;
    }

    /**
     * Creates the fragment and stores the appwidget ID in its arguments.
     *
     * @param appWidgetId the appwidget ID of the clock
     * @return the created fragment
     */
    public static final OverviewFragment newInstance(int appWidgetId) {
        OverviewFragment f = new OverviewFragment();

        // Supply the appwidget ID as an argument.
        Bundle args = new Bundle(1);
        args.putInt("appWidgetId", appWidgetId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onDetach() {
        // No reset here: Fragment.performDetach still uses mChildFragmentManager after this, and
        // the fragment library itself gives the fragment a fresh one when it is detached.
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(ch.selmevex.love.clock.R.layout.settings_frag_overview, vg, false);

        this.pager = (ViewPager) v.findViewById(ch.selmevex.love.clock.R.id.overview_pager);

        // The adapter is built here but attached to the pager only in onPostExecute, after the
        // task's empty background step.
        this.pagerAdapter = createAdapter();
        new LoadAdapterTask().execute();

        return v;
    }

    private androidx.viewpager.widget.PagerAdapter createAdapter() {
        return new OverviewPagerAdapter(getActivity(), getChildFragmentManager(), getArguments().getInt("appWidgetId"));
    }

    /**
     * Stores "RelationStart" as the date to display when no such value is stored yet
     * and the relation start year is not 0.
     */
    public void saveSettings(SharedPreferences pref, SharedPreferences.Editor editor, int appWidgetId) {
        // Check if the date which should be displayed has already a "DateToDisplay" value
        if (pref.getString("DateToDisplay" + appWidgetId, "test").equals("test")) {
            // Only migrate if there was a valid start date
            if (pref.getLong("RelationStartDateYear" + appWidgetId, 10) != 0) {
                // Store the string value
                editor.putString("DateToDisplay" + appWidgetId, "RelationStart");
            }
        }
    }

    /**
     * Sets the pager adapter after an empty background step.
     */
    private class LoadAdapterTask extends AsyncTask<Void, Void, Void> {

        /**
         * No background work is done; the task only moves setting the adapter to its post-execute
         * step.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return loadData(voids);
        }

        protected void onPostExecute(Void result) {
            // Apply the pager adapter here
            applyAdapter(result);
        }

        protected void applyAdapter(Void result) {
            if (pagerAdapter != null) {
                pager.setAdapter(pagerAdapter);
            }
        }

        protected Void loadData(Void... voids) {
            return null;
        }
    }
}
