/*
 * Horizontal scrolling row of tabs tied to a ViewPager. setViewPager clears the strip, adds a page
 * listener and builds one tab per adapter page, and clicking a tab sets the pager's current item.
 * When a page is selected, PageListener moves the selection and scrolls the tab into view. The
 * inner TabStrip holds the tab views and paints the indicator under the selected one in
 * dispatchDraw. setCustomTabView and setDistributeEvenly are read only while the tabs are built,
 * so they must be called before setViewPager.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one tab per page titled with the page title. Tapping a tab shows
 * its page, and the tab of the page on show is selected and underlined in the colorizer's colour.
 */
public class SlidingLayoutTab extends HorizontalScrollView {

    /**
     * Gives the underline colour for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Both sizes are in dp and are turned into pixels with the display density; at density 2 the
     * underline is 6 px high and the tab padding is 24 px.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 12;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    /**
     * 0 means no custom layout, so each tab is a plain TextView from createDefaultTabView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private TabColorizer tabColorizer;

    public SlidingLayoutTab(Context context) {
        this(context, null);
    }

    public SlidingLayoutTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayoutTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width, so evenly distributed tabs share all of it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * True gives every tab the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws at once so the underline picks up the new colour; dispatchDraw asks the
        // colorizer again on every draw.
        tabStrip.invalidate();
    }

    /**
     * Each tab is inflated from layoutResId and its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        this.tabViewTextViewId = textViewId;
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clears the old tabs so a second call does not leave the earlier tabs in the strip.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Tabs are built once from the adapter's count at this moment, so later adapter changes
        // need another setViewPager call.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitle = null;
            // With a custom layout, the title is looked up by tabViewTextViewId; if that id is
            // missing, the tab itself is used when it is a TextView, and otherwise the tab gets no
            // title.
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitle = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView();
            }
            if (tabTitle == null && tabView instanceof TextView) {
                tabTitle = (TextView) tabView;
            }
            if (tabTitle != null) {
                tabTitle.setText(adapter.getPageTitle(i));
            }

            LinearLayout.LayoutParams params;
            // An even split uses width 0 with weight 1, so three tabs each get a third of the
            // strip; otherwise each tab is as wide as its content.
            if (distributeEvenly) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Copied to a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView, params);
        }
        // Marks the pager's current page now, because the page listener reports only later
        // changes.
        tabStrip.select(viewPager.getCurrentItem());
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        // 12 dp converted to pixels and truncated by the int cast; at density 1.5 this gives 18.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int position) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's left edge sits at the left of the visible area, as far as the
            // scroll range allows.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Runs for every page change, whether it comes from a swipe or from a tab click.
            tabStrip.select(position);
            scrollToTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Holds the tab views in a row and draws the underline below the selected one.
     */
    private class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Index into the strip's children, 0 at the start; dispatchDraw draws nothing when no
         * child has this index.
         */
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void select(int position) {
            selectedPosition = position;
            for (int i = 0; i < getChildCount(); i++) {
                // Only the child at position is set selected, so a tab background with a selected
                // state shows it on one tab at a time.
                getChildAt(i).setSelected(i == position);
            }
            // Redraws the strip so the underline moves to the newly selected tab.
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first, so the underline is painted over the bottom of the
            // selected tab.
            super.dispatchDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null) {
                return;
            }
            // The colour is looked up on each draw, and dark grey is used when no colorizer is
            // set.
            indicatorPaint.setColor(tabColorizer != null
                    ? tabColorizer.getIndicatorColor(selectedPosition) : Color.DKGRAY);
            int height = getHeight();
            // Spans the selected tab's width along the strip's bottom edge and is indicatorHeight
            // pixels tall.
            canvas.drawRect(selectedTab.getLeft(), height - indicatorHeight,
                    selectedTab.getRight(), height, indicatorPaint);
        }
    }
}
