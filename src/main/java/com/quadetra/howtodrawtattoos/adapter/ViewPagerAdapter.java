/*
 * Holds a fixed set of pages, added in order through addFragment, for a view pager, and supplies
 * each page's title to the tabs.
 */
package com.quadetra.howtodrawtattoos.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages added with addFragment, in order; their titles feed the TabLayout.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both lists grow only in addFragment, so index i of one always matches index i of the other.
     * getItem and getPageTitle rely on this.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the added pages throws.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
