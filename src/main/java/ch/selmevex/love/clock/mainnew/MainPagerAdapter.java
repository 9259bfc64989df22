/*
 * Supplies the pages for the main ViewPager: position 0 gets an InstructionsFragment, position 1
 * gets a WhatsNewFragment, and the page count is whatever the caller passes in.
 */
package ch.selmevex.love.clock.mainnew;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount;

    public MainPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new InstructionsFragment();
            case 1:
                return new WhatsNewFragment();
            default:
                // Only positions 0 and 1 have a page, so the pager works only while pageCount is
                // at most 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
