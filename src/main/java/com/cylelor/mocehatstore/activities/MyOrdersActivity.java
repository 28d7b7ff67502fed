/*
 * Builds the order home screen and connects its parts. onCreate applies the saved language through
 * a MerchantMainActivity made with new, inflates the layout, sets up the drawer, then creates the
 * seven tab fragments and the pager. A pull to refresh goes to the refresh method of the fragment
 * under the visible tab, and that fragment later stops the spinner through hideRefreshIcon. Typing
 * a search puts a SearchedOrdersFragment in an overlay over the tabs and turns off pull to refresh
 * until the text is blank again. Notification extras are handled both at creation and when a new
 * intent arrives.
 */
package com.cylelor.mocehatstore.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatMessagesActivity;
import com.cylelor.mocehatstore.NewUI.DrawerMediaAdapter;
import com.cylelor.mocehatstore.adapters.MyOrdersViewPagerAdapter;
import com.cylelor.mocehatstore.fragments.CancelledOrdersFragment;
import com.cylelor.mocehatstore.fragments.CompleteOrdersFragment;
import com.cylelor.mocehatstore.fragments.ConfirmedOrdersFragment;
import com.cylelor.mocehatstore.fragments.DeliveredtOrdersFragment;
import com.cylelor.mocehatstore.fragments.DispatchedtOrdersFragment;
import com.cylelor.mocehatstore.fragments.PendingOrdersFragment;
import com.cylelor.mocehatstore.fragments.SearchedOrdersFragment;
import com.cylelor.mocehatstore.fragments.TransitOrdersFragment;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import java.util.ArrayList;

/**
 * Home screen: the seven order-status tabs, swipe to refresh the visible tab, search over the
 * stored orders and the navigation drawer. The tab fragments call setCustomTitles,
 * showRefreshIcon and hideRefreshIcon on instances made with new, so those methods reach the
 * screen only through the Activity passed in.
 */
public class MyOrdersActivity extends AppCompatActivity {

    private Toolbar myOrdersToolbar;
    private TabLayout myOrdersTabLayout;
    private ViewPager myOrdersViewPager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout searchContainer;
    private DrawerLayout drawerLayout;
    private SearchView searchView;
    /**
     * Holds the fragment instances added in setupViewPager; refreshVisibleTab gets them back by
     * position, so index and type must match the order of addFragment.
     */
    MyOrdersViewPagerAdapter adapter;
    /**
     * Made with new and never started as a screen here; used only to call updateResources,
     * removeNotification and logout.
     */
    private MerchantMainActivity mainActivity;
    /**
     * The tab opened once the pager has laid out. It is read in the runnable posted by
     * setupViewPager, so it must be set before setupTabLayout runs.
     */
    int tabPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup shares one try. If one step throws, the steps after it are skipped and
        // the exception is only printed, which is why onBackPressed checks its fields for null.
        try {
            mainActivity = new MerchantMainActivity();
            // Runs before setContentView so the layout and the tab titles use the saved language.
            mainActivity.updateResources(this);
            setContentView(R.layout.activity_my_orders);
            myOrdersToolbar = (Toolbar) findViewById(R.id.toolbar);
            myOrdersViewPager = (ViewPager) findViewById(R.id.viewpager);
            myOrdersTabLayout = (TabLayout) findViewById(R.id.tabs);
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            searchContainer = (FrameLayout) findViewById(R.id.searchContainer);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            setSupportActionBar(myOrdersToolbar);
            setupDrawer();
            // Pending (0) when the extra is absent, e.g. after IsFirstTimeLoadComplete: the
            // stored orders are read by each tab as it is created.
            tabPosition = getIntent().getIntExtra("TabPositionHomeScreen", 0);
            setupTabLayout();
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshVisibleTab();
                }
            });
            // On recreation, for example after rotation, getIntent returns the same intent, so
            // without this check the notifications would be cleared again.
            if (savedInstanceState == null)
                handleNotificationExtras(getIntent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The order notification is SINGLE_TOP, so it arrives here when this screen is on top.
        handleNotificationExtras(intent);
    }

    /**
     * A notification spanning several orders opens this screen (the order list); its stored
     * messages are cleared.
     */
    private void handleNotificationExtras(Intent intent) {
        try {
            // Defaults to false, so an intent without the extra leaves the notifications alone.
            if (intent.getBooleanExtra("DeleteNotification", false))
                mainActivity.removeNotification(null, null, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupDrawer() {
        // The toggle puts the drawer indicator on the toolbar; the two strings describe opening
        // and closing for accessibility.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, myOrdersToolbar,
                R.string.myOrdersDrawerOpen, R.string.myOrdersDrawerClose);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the indicator match the drawer's current open or closed state.
        drawerToggle.syncState();
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setAdapter(new DrawerMediaAdapter(this));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing first means the drawer is already shut when the user comes back from the
                // started screen.
                drawerLayout.closeDrawer(GravityCompat.START);
                // Rows follow DrawerMediaAdapter's ids 0 to 8.
                switch (position) {
                    case 0:
                        // Unlike the other rows, this one starts no screen; it only switches to
                        // the Pending tab.
                        myOrdersViewPager.setCurrentItem(0);
                        break;
                    case 1:
                        startActivity(new Intent(MyOrdersActivity.this, RegistrationActivity.class).putExtra("IsUpdateProfile", true));
                        break;
                    case 2:
                        startActivity(new Intent(MyOrdersActivity.this, ReportsActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(MyOrdersActivity.this, ArchivesActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(MyOrdersActivity.this, ChatMessagesActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(MyOrdersActivity.this, SuggestedProductActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(MyOrdersActivity.this, WebCyleLorActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(MyOrdersActivity.this, SettingActivity.class));
                        break;
                    case 8:
                        mainActivity.logout(MyOrdersActivity.this);
                        break;
                }
            }
        });
    }

    private void setupViewPager(final ViewPager viewPager) {
        try {
            // A fresh adapter on each call; its fragments become the instances that
            // refreshVisibleTab casts.
            adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());
            // Insertion order fixes the tab indices 0 to 6 that TabPositionHomeScreen uses.
            adapter.addFragment(new PendingOrdersFragment(), getString(R.string.PendingspinnerStaus));
            adapter.addFragment(new ConfirmedOrdersFragment(), getString(R.string.ConfirmspinnerStaus));
            adapter.addFragment(new TransitOrdersFragment(), getString(R.string.ProcessingspinnerStaus));
            adapter.addFragment(new DispatchedtOrdersFragment(), getString(R.string.DispatchspinnerStaus));
            adapter.addFragment(new DeliveredtOrdersFragment(), getString(R.string.DeliveredspinnerStaus));
            adapter.addFragment(new CompleteOrdersFragment(), getString(R.string.CompletedspinnerStaus));
            adapter.addFragment(new CancelledOrdersFragment(), getString(R.string.CancelledspinnerStaus));
            // The same colour for selected and unselected, so all tab titles look alike.
            myOrdersTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            // Keeps all seven tabs alive; each fetches its orders and sets its count when first shown.
            viewPager.setOffscreenPageLimit(6);
            viewPager.setAdapter(adapter);
            // Only once the first layout has added the pages: the tabs load their orders when made
            // visible, which does nothing while they are not yet attached.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Without animation. ViewPager clamps the index to the pages it has, so 9
                    // opens tab 6 and -1 opens tab 0.
                    viewPager.setCurrentItem(tabPosition, false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupTabLayout() {
        try {
            setupViewPager(myOrdersViewPager);
            // Must come after setAdapter: the tabs are built from the adapter's seven page titles.
            myOrdersTabLayout.setupWithViewPager(myOrdersViewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void refreshVisibleTab() {
        try {
            // Pager position and adapter index agree because both follow the order of addFragment.
            int position = myOrdersViewPager.getCurrentItem();
            Fragment fragment = adapter.getItem(position);
            // Each fragment hides the spinner through hideRefreshIcon when its reply arrives.
            switch (position) {
                case 0: ((PendingOrdersFragment) fragment).RefreshPendingOrderOnSwipe(this, true); break;
                case 1: ((ConfirmedOrdersFragment) fragment).RefreshConfirmedOrderOnSwipe(this, true); break;
                case 2: ((TransitOrdersFragment) fragment).RefreshTransitOrderOnSwipe(this, true); break;
                case 3: ((DispatchedtOrdersFragment) fragment).RefreshDispatchedOrderOnSwipe(this, true); break;
                case 4: ((DeliveredtOrdersFragment) fragment).RefreshDeliveredOrderOnSwipe(this, true); break;
                case 5: ((CompleteOrdersFragment) fragment).RefreshCompleteOrderOnSwipe(this, true); break;
                case 6: ((CancelledOrdersFragment) fragment).RefreshCancelledOrderOnSwipe(this, true); break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed cast or call means no fragment will call hideRefreshIcon, so the spinner is
            // stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sets the tab whose title is statusLabel to "statusLabel (count)"; a null list counts 0.
     */
    public void setCustomTitles(Activity activity, ArrayList<UserActivityEntity> orders, String statusLabel) {
        try {
            // A null activity, or one without these ids, throws, and the catch below only prints
            // the exception.
            ViewPager viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
            TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                // Compares with the adapter's titles, which stay plain while the tab text gets its
                // count. For example, "Pending" with 3 orders shows "Pending (3)", and a later
                // call still finds the tab because getPageTitle returns "Pending".
                if (statusLabel.equals(String.valueOf(viewPager.getAdapter().getPageTitle(i))))
                    tabLayout.getTabAt(i).setText(statusLabel + " (" + (orders == null ? 0 : orders.size()) + ")");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Allows pull to refresh only while the visible list is scrolled to its top.
     */
    public void showRefreshIcon(Activity activity, boolean enable) {
        try {
            ((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).setEnabled(enable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideRefreshIcon(Activity activity, boolean refreshing) {
        try {
            ((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).setRefreshing(refreshing);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_my_orders, menu);
            // The menu item must declare the support SearchView as its action view, or this cast
            // fails and the search gets no listeners.
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setQueryHint(getString(R.string.myOrdersSearchHint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning true marks the submit as handled, so SearchView takes no default
                    // action.
                    showSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke rebuilds the results for the current text.
                    showSearch(newText);
                    return true;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // The overlay is hidden first. Returning false lets the SearchView collapse as
                    // usual.
                    showSearch("");
                    return false;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the orders matching the customer name, phone or order number over the tabs; blank
     * text returns to the tabs.
     */
    private void showSearch(String searchedText) {
        try {
            // Text of spaces only, such as "  ", trims to length 0 and goes back to the tabs.
            if (searchedText == null || searchedText.trim().length() == 0) {
                searchContainer.setVisibility(View.GONE);
                // Turned back on here; showRefreshIcon may turn it off again depending on where
                // the visible list is scrolled.
                swipeRefreshLayout.setEnabled(true);
                return;
            }
            SearchedOrdersFragment searchedOrdersFragment = new SearchedOrdersFragment();
            Bundle args = new Bundle();
            // The text is trimmed before it is passed, so " 1002 " searches for "1002".
            args.putString("SearchedText", searchedText.trim());
            searchedOrdersFragment.setArguments(args);
            // replace drops the previous results fragment, so only one search is ever shown.
            getSupportFragmentManager().beginTransaction().replace(R.id.searchContainer, searchedOrdersFragment).commit();
            searchContainer.setVisibility(View.VISIBLE);
            // Stops a pull over the results from refreshing the tab hidden under them.
            swipeRefreshLayout.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back closes the drawer, then the search; on the tabs themselves it leaves the app without
     * finishing, since the other screens open this one anew on top of themselves.
     */
    @Override
    public void onBackPressed() {
        // The drawer closes first, then the search, then the app goes to the background; each
        // press handles only one of these.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
            // Clearing the query triggers onQueryTextChange with "", and showSearch then hides the
            // overlay; setIconified collapses the field.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        } else {
            // true moves the whole task back even if this screen is not its root.
            moveTaskToBack(true);
        }
    }
}
