/*
 * Shows archived orders in two swipeable tabs, completed first and cancelled second, under a
 * toolbar with an up button. onCreate applies language resources, inflates the layout, reads the
 * starting tab from the launching intent, then setupTabLayout builds the pager adapter and binds
 * the tab strip to it. Each step catches and prints its own exceptions, so a failure leaves the
 * screen partly built.
 */
package com.cylelor.mocehatstore.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cylelor.R;
import com.cylelor.mocehatstore.adapters.MyOrdersViewPagerAdapter;
import com.cylelor.mocehatstore.fragments.ArchiveCancelledFragment;
import com.cylelor.mocehatstore.fragments.ArchiveCompletedFragment;

public class ArchivesActivity extends AppCompatActivity {

    private Toolbar myOrdersToolbar;
    private TabLayout myOrdersTabLayout;
    private ViewPager myOrdersViewPager;
    MyOrdersViewPagerAdapter adapter;
    private MerchantMainActivity mainActivity ;
    int tabPosition =0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            mainActivity= new MerchantMainActivity();
            // Called before setContentView, so whatever it changes on this activity is already in
            // effect when the layout is inflated and strings are read.
            mainActivity.updateResources(this);
            setContentView(R.layout.archives_activity);
            myOrdersToolbar = (Toolbar) findViewById(R.id.toolbar);
            myOrdersViewPager = (ViewPager) findViewById(R.id.viewpager);
            myOrdersTabLayout = (TabLayout) findViewById(R.id.tabs);
            setSupportActionBar(myOrdersToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.archives));
            // Index of the page to open first. When the extra is absent it is 0, which selects the
            // completed tab; 1 selects the cancelled tab, matching the order in which
            // setupViewPager adds the fragments.
            tabPosition=getIntent().getIntExtra("TabPositionHomeScreen",0);
            setupTabLayout(null);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void setupViewPager(final ViewPager viewPager, final String searchedText) {
        try {

            adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new ArchiveCompletedFragment(), getString(R.string.complete));
            adapter.addFragment(new ArchiveCancelledFragment(), getString(R.string.cancel));
            myOrdersTabLayout.setTabTextColors( getResources().getColor(R.color.white), getResources().getColor(R.color.white));
            viewPager.setAdapter(null);
            viewPager.setAdapter(adapter);
            // A page can only be selected once the adapter is attached, so this must follow
            // setAdapter.
            viewPager.setCurrentItem(tabPosition);
            viewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void setupTabLayout(String searchedText) {
        try {

            setupViewPager(myOrdersViewPager, searchedText);
            // Binding happens after the adapter is attached, so the tabs are built from the
            // adapter's pages and follow swipes.
            myOrdersTabLayout.setupWithViewPager(myOrdersViewPager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
