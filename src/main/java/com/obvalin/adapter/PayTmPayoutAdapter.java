/*
 * Pages for the payout screen: a new PayoutHistoryFragment at position 0 and a new
 * PayoutMethodFragment at any other position, titled from the given array.
 */
package com.obvalin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvalin.fragment.payout.PayoutHistoryFragment;
import com.obvalin.fragment.payout.PayoutMethodFragment;

/**
 * The two payout tabs: page 0 the history, page 1 the payment method, titled in that order.
 */
public class PayTmPayoutAdapter extends FragmentPagerAdapter {

    private final String[] tabTitles;

    public PayTmPayoutAdapter(String[] tabTitles, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabTitles = tabTitles;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the method page; the manager asks only for positions it
        // has not created yet.
        return position == 0 ? new PayoutHistoryFragment() : new PayoutMethodFragment();
    }

    @Override
    public int getCount() {
        // The page count is the title count; with two titles that is the history page and the
        // method page.
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
