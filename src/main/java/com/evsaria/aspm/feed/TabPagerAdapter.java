/*
 * Holds fragments and their tab titles in two parallel lists filled by addFragment. The pager
 * reads a page and its title by the same index. Pages should be added before the adapter is
 * attached, since the page count is read from the list.
 */
package com.evsaria.aspm.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * Adding both entries together keeps index i of titles naming index i of fragments.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        this.titles.add(title);
    }

    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
