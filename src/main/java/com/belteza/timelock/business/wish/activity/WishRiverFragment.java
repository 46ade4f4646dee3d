/*
 * Runs a three-page screen: a title bar, a pager with three fragments, a row of three text tabs
 * and a cursor image that slides under them. onCreate sets the layout and then builds the title
 * bar, the cursor and pager, and the tabs, in that order. Scrolling the pager moves the cursor and
 * recolors the tabs in onPageScrolled. Tapping a tab jumps the pager, recolors the tabs at once
 * and reports an event. Page indices 0, 1 and 2 match the tabs left to right in every switch.
 * onResume shows or hides a new-message marker from LiveActivity's state.
 */
package com.belteza.timelock.business.wish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.timelock.business.screenlock.activity.LiveActivity;
import com.belteza.timelock.business.topic.activity.TopicSendActivity;
import com.belteza.timelock.business.wish.fragment.AllTopicFragment;
import com.belteza.timelock.business.wish.fragment.FragmentListPagerAdapter;
import com.belteza.timelock.business.wish.fragment.NoScrollViewPager;
import com.belteza.timelock.business.wish.fragment.ReplyListFragment;
import com.belteza.timelock.business.wish.fragment.WishAllFragment;
import com.belteza.timelock.util.EventReporter;
import com.belteza.timelock.view.NavigationBar;
import com.belteza.wishtime.R;

import java.util.ArrayList;

public class WishRiverFragment extends FragmentActivity implements ViewPager.OnPageChangeListener
{
    NavigationBar navigationBar;
    private ImageView cursor;
    /**
     * Layout params of the cursor, changed in place on each scroll and applied again with
     * setLayoutParams.
     */
    private LinearLayout.LayoutParams cursorParams;
    private NoScrollViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Starting page is 1, the middle tab; initViewPager opens the pager there, and onPageScrolled
     * then overwrites this with the leftmost visible page.
     */
    private int currentPage = 1;
    /**
     * Left margin that centers the cursor inside one tab, recomputed on every scroll from the
     * cursor's current width.
     */
    private int cursorOffset = 0;
    private int fallbackPage = 0;
    /**
     * A third of the screen width in whole pixels, e.g. 1080 gives 360 and 1081 also gives 360.
     */
    private int tabWidth;
    private int screenWidth = 0;

    private TextView topicsTab;
    private TextView wishesTab;
    private TextView messagesTab;

    /**
     * Reads the display width to size the tabs, then finds the cursor and the pager; the pager has
     * to be found here before initViewPager uses it.
     */
    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        tabWidth = screenWidth / 3;
        cursor = (ImageView) findViewById(R.id.cursor);
        // The cast holds only while the cursor sits directly in a LinearLayout; any other parent
        // throws ClassCastException.
        cursorParams = (LinearLayout.LayoutParams)cursor.getLayoutParams();
        viewPager = (NoScrollViewPager) findViewById(R.id.third_vp);

        initViewPager();
    }

    /**
     * The order the fragments are added sets the page indices, so topics are 0, wishes 1 and
     * replies 2, matching the tab order in the click and scroll switches.
     */
    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new AllTopicFragment());
        fragments.add(new WishAllFragment());
        fragments.add(new ReplyListFragment());

        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(currentPage);
        // This activity is the listener, so every scroll reaches onPageScrolled, which reads the
        // tab views set in initTabs.
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * All three tabs share one listener, which tells them apart by view id.
     */
    private void initTabs()
    {
        topicsTab = (TextView)findViewById(R.id.all_wish);
        wishesTab = (TextView)findViewById(R.id.my_wishes);
        messagesTab = (TextView)findViewById(R.id.message_box);

        topicsTab.setOnClickListener(tabClickListener);
        wishesTab.setOnClickListener(tabClickListener);
        messagesTab.setOnClickListener(tabClickListener);
    }

    /**
     * No work here; both cursor and tab colors are driven from onPageScrolled.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Center the cursor in the current tab and follow the scroll offset
        cursorOffset = (tabWidth - cursor.getLayoutParams().width) / 2;
        // The pager scrolls a full screen width per page while the cursor moves one tab width, so
        // the pixel offset is divided by 3. With tabWidth 360 and a 120 px cursor, offset is 120;
        // on page 1 with 540 px scrolled, leftMargin is 360 + 120 + 180 = 660.
        cursorParams.leftMargin = tabWidth * position + cursorOffset + positionOffsetPixels / 3;
        cursor.setLayoutParams(cursorParams);

        // During a drag, position is the leftmost visible page, so the highlight moves only once the
        // scroll passes fully into the next page.
        currentPage = position;

        // Only the selected tab gets the pager_selected color; any position outside 0 to 2 leaves
        // the colors as they were.
        switch (currentPage)
        {
            case 0:
                topicsTab.setTextColor(getResources().getColor(R.color.pager_selected));
                wishesTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                messagesTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                break;
            case 1:
                topicsTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                wishesTab.setTextColor(getResources().getColor(R.color.pager_selected));
                messagesTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                break;
            case 2:
                topicsTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                wishesTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                messagesTab.setTextColor(getResources().getColor(R.color.pager_selected));
                break;
            default:
                break;
        }
    }

    /**
     * Left empty; tab highlighting happens in onPageScrolled as the scroll passes into a page.
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Sets the page first, then recolors right away so the tab changes even before any scroll
     * callback; the scroll callbacks recolor again as the pager moves. Each tab reports its own
     * event name.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the three tabs match no case and do nothing.
            switch (v.getId())
            {
                case R.id.all_wish:
                    viewPager.setCurrentItem(0);
                    topicsTab.setTextColor(getResources().getColor(R.color.pager_selected));
                    wishesTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                    messagesTab.setTextColor(getResources().getColor(R.color.pager_text_new));

                    EventReporter.reportSimpleEvent("wish_1_click");
                    break;
                case R.id.my_wishes:
                    viewPager.setCurrentItem(1);
                    topicsTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                    wishesTab.setTextColor(getResources().getColor(R.color.pager_selected));
                    messagesTab.setTextColor(getResources().getColor(R.color.pager_text_new));

                    EventReporter.reportSimpleEvent("wish_2_click");
                    break;
                case R.id.message_box:
                    viewPager.setCurrentItem(2);
                    topicsTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                    wishesTab.setTextColor(getResources().getColor(R.color.pager_text_new));
                    messagesTab.setTextColor(getResources().getColor(R.color.pager_selected));

                    EventReporter.reportSimpleEvent("wish_3_click");
                    break;
            }
        }
    };

    /**
     * The right button opens the topic-send screen and reports a post event; the left button
     * behaves like the back key.
     */
    private void initTitleBar()
    {
        navigationBar = (NavigationBar)findViewById(R.id.title_bar);
        navigationBar.setTitle(getResources().getString(R.string.wish_river));
        navigationBar.setTitleColor(getResources().getColor(R.color.title_text_bar));
        navigationBar.setButtonsVisible(true, true);
        navigationBar.setLeftBtnBackgroundResource(R.drawable.bg_btn_back);
        navigationBar.setRightBtnBackgroundResource(R.drawable.send_to_river);

        navigationBar.setListener(new NavigationBar.NavigationListener()
        {
            @Override
            public void onRightClick()
            {
                Intent i = new Intent(WishRiverFragment.this, TopicSendActivity.class);
                startActivity(i);
                EventReporter.reportSimpleEvent("main_post_click");
            }

            @Override
            public void onLeftClick()
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_river);

        initTitleBar();
        initCursor();
        initTabs();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        LiveActivity liveActivity = LiveActivity.getInstance();

        if(liveActivity.hasAnyMessage())
        {
            findViewById(R.id.new_msg).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.new_msg).setVisibility(View.GONE);
        }
    }
}
