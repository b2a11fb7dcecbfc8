package com.lanvenor.android.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.common.view.SlidingTabLayout;
import com.lanvenor.android.R;
import com.lanvenor.android.activities.o.ProfileFragment;
import com.lanvenor.android.activities.p.ConversationFragment;

/**
 * The pages of ActivityUser. Mode 0: profile and conversation of another user; mode 1: the
 * logged-in user's own conversation only; mode 2 (block view): the profile only.
 */
public class ProfilePagerAdapter extends FragmentPagerAdapter {

	private static final long PROFILE = 0, CONVERSATION = 1;

	private final Context context;
	private final ViewPager viewPager;
	private int mode;
	private ProfileFragment profileFragment;
	private ConversationFragment conversationFragment;
	private SlidingTabLayout tabLayout;

	public ProfilePagerAdapter(FragmentManager fm, Context context, ViewPager viewPager, int mode) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.context = context;
		this.viewPager = viewPager;
		this.mode = mode;
		// After a recreation the FragmentManager already holds the pages under the tags this
		// adapter gives them; those instances are the ones shown again.
		profileFragment = (ProfileFragment) fm.findFragmentByTag(tag(PROFILE));
		if (profileFragment == null) {
			profileFragment = new ProfileFragment();
		}
		conversationFragment = (ConversationFragment) fm.findFragmentByTag(tag(CONVERSATION));
		if (conversationFragment == null) {
			conversationFragment = new ConversationFragment();
		}
	}

	/** The tag FragmentPagerAdapter gives the page with this item id. */
	private String tag(long itemId) {
		return "android:switcher:" + viewPager.getId() + ":" + itemId;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Switches the set of pages; the tabs follow.
	 */
	public void setMode(int mode) {
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		notifyDataSetChanged();
		if (tabLayout != null) {
			tabLayout.setViewPager(viewPager);
		}
	}

	public ProfileFragment getProfileFragment() {
		return profileFragment;
	}

	public ConversationFragment getConversationFragment() {
		return conversationFragment;
	}

	public void setTabLayout(SlidingTabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	private long pageAt(int position) {
		if (mode == 1) {
			return CONVERSATION;
		}
		return position == 0 ? PROFILE : CONVERSATION;
	}

	@Override
	public int getCount() {
		return mode == 0 ? 2 : 1;
	}

	@Override
	public Fragment getItem(int position) {
		return pageAt(position) == PROFILE ? profileFragment : conversationFragment;
	}

	@Override
	public long getItemId(int position) {
		return pageAt(position);
	}

	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i) == object) {
				return i;
			}
		}
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(pageAt(position) == PROFILE ? R.string.profile_tab_profile : R.string.profile_tab_conversation);
	}
}
