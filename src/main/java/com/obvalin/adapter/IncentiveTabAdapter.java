package com.obvalin.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.fragment.IncentiveHistoryFragment;
import com.obvalin.model.incentive.IncentiveData;

/**
 * The incentive screen's pages: the history of the report's days.
 */
public class IncentiveTabAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Created up front, so notifyDataSetChanged can feed it before the pager builds its page.
     */
    private IncentiveHistoryFragment historyFragment = new IncentiveHistoryFragment();
    private IncentiveData incentiveData = new IncentiveData();

    public IncentiveTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager holds no fragment for the page.
        return historyFragment;
    }

    /**
     * The pager may hand back a fragment that the manager restored, so that one is fed from now on.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        historyFragment = (IncentiveHistoryFragment) super.instantiateItem(container, position);
        // Fed the latest data each time. Before any report this is an empty IncentiveData.
        historyFragment.setWeeklyReports(incentiveData.getWeeklyReport());
        return historyFragment;
    }

    @Override
    public int getCount() {
        // A single page: the history.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The manager's host is the activity, whose context gives the translated title.
        Context context = (Context) fragmentManager.getHost().onGetHost();
        return Restring.getString(context, R.string.incentive_history);
    }

    public void notifyDataSetChanged(IncentiveData incentiveData) {
        this.incentiveData = incentiveData;
        historyFragment.setWeeklyReports(incentiveData.getWeeklyReport());
        // The fragment is fed before the pager is told of the change.
        notifyDataSetChanged();
    }
}
