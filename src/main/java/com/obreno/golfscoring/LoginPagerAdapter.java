/*
 * Supplies the login screen's pager with its pages and their titles. The count decides whether the
 * second page exists.
 */
package com.obreno.golfscoring;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import golf.plus.connectapp.R;

/**
 * The login screen's pages: the league form, then the My Plus login while the configuration
 * allows it.
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {
	private final ReadXMLActivity readXMLActivity;
	private final boolean withLoginMyPlus;

	public LoginPagerAdapter(FragmentManager fm, ReadXMLActivity readXMLActivity, boolean withLoginMyPlus) {
		// Only the page on screen is resumed; the other pages go no further than started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.readXMLActivity = readXMLActivity;
		this.withLoginMyPlus = withLoginMyPlus;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new LeagueLoginFragment();
		}
		// Every position past 0 gives the My Plus page, and getCount offers that page only when
		// withLoginMyPlus is true.
		return new MyPlusLoginFragment();
	}

	@Override
	public int getCount() {
		return withLoginMyPlus ? 2 : 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return readXMLActivity.getString(position == 0 ? R.string.league_login : R.string.my_plus_login);
	}
}
