/*
 * Screen that lists messages in a tabbed pager. onCreate inflates activity_main and shows a
 * snackbar if the launching intent carried a "snackbarMessage" extra. It then calls set_adapters,
 * which attaches a MessagesViewPagerAdapter to the pager and binds the SlidingLayoutTab strip to
 * it.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class ScheduledAlerts extends AppCompatActivity {
    FrameLayout main;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main = (FrameLayout) findViewById(R.id.main);
        Intent intent = getIntent();
        String snackbarMessage = intent.getStringExtra("snackbarMessage");
        // The extra is optional; when the caller sent none, no snackbar is shown.
        if (snackbarMessage!=null) {
            SnackBarAlert snackBarAlert = new SnackBarAlert(this);
            snackBarAlert.show(main,snackbarMessage);
        }
        set_adapters();
    }

    private void set_adapters(){
        MessagesViewPagerAdapter adapter =
                new MessagesViewPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        //Bind the tabs to the ViewPager
        SlidingLayoutTab tabs = (SlidingLayoutTab) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        // The indicator uses the same background color for every tab position.
        tabs.setCustomTabColorizer(new SlidingLayoutTab.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.background);
            }
        });
        tabs.setCustomTabView(R.layout.viewpager_tab_view, R.id.viewpager_text);
        // Bound last, after the pager has its adapter and the tab options are set.
        tabs.setViewPager(pager);
    }
}
