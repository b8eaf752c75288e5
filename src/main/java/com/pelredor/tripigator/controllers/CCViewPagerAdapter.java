/*
 * Supplies ViewPager pages straight from a fragment list owned by the caller, so the page count is
 * always the list's current size.
 */
package com.pelredor.tripigator.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments. The list is kept by reference, so pages the caller
 * appends later show after notifyDataSetChanged.
 */
public class CCViewPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> lstFragments = null;

	public CCViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> lstFragments) {
		super(fm);
		this.lstFragments = lstFragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own fragment rather than a new one, so each position always maps to
		// the same instance.
		return lstFragments.get(position);
	}

	@Override
	public int getCount() {
		return lstFragments.size();
	}
}
