package com.cylelor.mocehatstore.adapters;

import android.support.v4.app.FragmentManager;

/**
 * The two pages of OrderDetailsActivity: 0 the order details, 1 the chat.
 */
public class OrderDetailsViewPagerAdapter extends MyOrdersViewPagerAdapter {

    public OrderDetailsViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
