/*
 * Serves a fixed list of fragments to a view pager; page index i returns list item i, and the page
 * count follows the list's size.
 */
package com.belteza.timelock.business.wish.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, not copied, and read on every getItem and getCount call.
	 */
	public List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fs) {
		super(fm);
		this.fragments = fs;
	}

	@Override
	public Fragment getItem(int i) {
		return fragments.get(i);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
