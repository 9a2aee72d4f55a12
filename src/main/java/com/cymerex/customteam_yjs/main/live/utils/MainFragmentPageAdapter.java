package com.cymerex.customteam_yjs.main.live.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The pager of the live screens: one page per fragment, in list order (0 the empty page, 1 the
 * live overlay).
 */
public class MainFragmentPageAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public MainFragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
