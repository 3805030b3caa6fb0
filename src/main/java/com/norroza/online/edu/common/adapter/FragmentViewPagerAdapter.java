/*
 * Supplies fragments from a list to a FragmentPagerAdapter and changes how pages leave and return.
 * destroyItem only hides a fragment instead of calling the base class, so pages that leave the
 * screen stay in the manager. instantiateItem shows the fragment again. Each show or hide runs in
 * its own committed transaction.
 */
package com.norroza.online.edu.common.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    /**
     * The same manager is given to super and used for the show and hide transactions.
     */
    private FragmentManager fm;

    public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The base class can hand back a fragment already in the manager; showing it undoes an
        // earlier hide.
        fm.beginTransaction().show(fragment).commit();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is looked up by position in the list, not taken from the passed object.
        Fragment fragment = fragments.get(position);
        fm.beginTransaction().hide(fragment).commit();
    }

}
