package alsatia.ke.cantos.hogathiriver;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of ScheduledAlerts: the alerts still to be sent, then those already sent.
 */
public class MessagesViewPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"Scheduled", "Sent"};

    public MessagesViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return MessagesFragment.newInstance(position == 1);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
