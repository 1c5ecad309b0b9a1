package com.mivanix.wp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to bind a ViewPager widget to a list of <code>Fragment</code>
 * objects.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Order of addition decides page order; getItem throws for positions past the end.
     */
    private List<Fragment> fragments;

    /**
     * Create a new <code>FragmentAdapter</code> instance that
     * will only support the number of fragments that are added to it.
     */
    public FragmentAdapter(FragmentManager fm) {
        super(fm);

        this.fragments = new ArrayList<Fragment>();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {

        return this.fragments.get(position);
    }

    /**
     * Adds a fragment at the end of the current list of fragments
     * in this <code>FragmentAdapter</code>
     */
    public void addFragment(Fragment fragment) {
        this.fragments.add(fragment);
    }


}
