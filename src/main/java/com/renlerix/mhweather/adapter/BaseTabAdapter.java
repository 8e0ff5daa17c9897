/*
 * Pager adapter that serves fixed lists of fragments and tab titles by position; page i uses
 * fragmentList[i] and titleList[i].
 */
package com.renlerix.mhweather.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager + TabLayout 用：第 i 页是 fragmentList[i]，标签文字是 titleList[i]
 */
public class BaseTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private List<String> titleList;

    public BaseTabAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        // With this behaviour only the visible fragment reaches RESUMED, while the others stay
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The caller's lists are stored as given, not copied, so later changes show up only after
        // notifyDataSetChanged.
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleList needs at least as many entries as fragmentList, or showing a tab title throws
        // IndexOutOfBoundsException.
        return titleList.get(position);
    }
}
