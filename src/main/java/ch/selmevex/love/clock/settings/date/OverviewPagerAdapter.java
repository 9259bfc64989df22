/*
 * Supplies the eight date pages of the settings pager, creating an OverviewFragment for each
 * position with the widget id. The position doubles as the fragment's overviewType. Titles for
 * positions 0 to 4 are fixed strings. Positions 5 to 7 read a per-widget title from the
 * "LoveClockSettings" preferences and fall back to a default string.
 */
package ch.selmevex.love.clock.settings.date;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import ch.selmevex.love.clock.R;

public class OverviewPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    Context context = null;
    int widgetId;

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public OverviewPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm, int widgetId) {
        super(fm);
        this.widgetId = widgetId;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // The position becomes the fragment's overviewType, so the page order here must match the
        // switch in OverviewFragment.onActivityCreated.
        return OverviewFragment.newInstance(position, widgetId);
    }

    public String getTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.RelationshipStartTitle);
            case 1:
                return context.getString(R.string.EngagementTitle);
            case 2:
                return context.getString(R.string.MarriageTitle);
            case 3:
                return context.getString(R.string.MyBirthdayTitle);
            case 4:
                return context.getString(R.string.PartnerBirthdayTitle);
            case 5:
                // The key joins "Custom1PagerTitle" with the widget id, so each widget keeps its
                // own custom title.
                return getPrefs(context).getString("Custom1PagerTitle" + widgetId, context.getResources().getString(R.string.customDateDefaultPagerTitle));
            case 6:
                return getPrefs(context).getString("Custom2PagerTitle" + widgetId, context.getResources().getString(R.string.customDateDefaultPagerTitle));
            case 7:
                return getPrefs(context).getString("Custom3PagerTitle" + widgetId, context.getResources().getString(R.string.customDateDefaultPagerTitle));
        }
        // Returned for a position outside 0 to 7.
        return "not defined";
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("LoveClockSettings", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases handled in getTitle and OverviewFragment.
        return 8;
    }
}
