/*
 * Activity that reports a "sermon" usage event, puts the toolbar in place as the action bar and
 * links a two-page ViewPager to a TabLayout. SectionsPagerAdapter supplies the fragment and the
 * tab label for each page.
 */
package alsatia.ke.cantos.hogathiriver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Shows the sermons in two swipeable tabs: those online and those downloaded to the device.
 */
public class Sermons extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    Usage use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_church);
        use = new Usage();
        // The usage report goes out through Usage's request queue, so the screen set-up below does
        // not wait for its reply.
        use.sendUsage("sermon", Sermons.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Sermons");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager reads the tab count and labels from the pager adapter's getCount and
        // getPageTitle, so the adapter has to be set on the pager first.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * FragmentPagerAdapter keeps each created fragment in the fragment manager, so getItem builds
     * a fragment only the first time its position is needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions below getCount, so while that stays 2 the null
            // fall-through is not reached.
            switch (position) {
                case 0:
                    return new OnlinePreaching();

                case 1:
                    return new DownloadedSermons();

            }
            return null;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle; a larger count would
            // give the pager a null fragment and a null title.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "ONLINE";
                case 1:
                    return "DOWNLOADED";

            }
            return null;
        }
    }
}
