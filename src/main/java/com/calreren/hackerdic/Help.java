/*
 * Shows a swipeable walkthrough of full-screen guide images. The "helptype" intent extra selects
 * the four-image set (0 or missing) or the three-image set (any other value). Each page is a
 * FragmentHelp1 built from one drawable, with a flag set only on the last page. Ten indicator dots
 * exist in the layout; the unused ones are hidden, and the dot for the selected page is
 * highlighted.
 */
package com.calreren.hackerdic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calreren.hackerdic.fragment.FragmentHelp1;

public class Help extends ActionBarActivity {
	ViewPagerAdapter adapter;
	ViewPager pager;
	int[] resids = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		final int[] first = { R.drawable.img_walkthrough_guide_01_1,
				R.drawable.img_walkthrough_guide_01_2,
				R.drawable.img_walkthrough_guide_01_3,
				R.drawable.img_walkthrough_guide_01_4};
		final int[] camera = { R.drawable.img_walkthrough_guide_02_1,
				R.drawable.img_walkthrough_guide_02_2,
				R.drawable.img_walkthrough_guide_02_3};

		final int[] naviids = new int[] { R.id.navi0, R.id.navi1, R.id.navi2,
				R.id.navi3, R.id.navi4, R.id.navi5, R.id.navi6, R.id.navi7,
				R.id.navi8, R.id.navi9 };
		// When the extra is missing, the default 0 picks the first image set.
		int help = getIntent().getIntExtra("helptype", 0);
		if (help == 0) {
			resids = new int[first.length];
			for (int i = 0; i < first.length; i++)
				resids[i] = first[i];
		} else {
			resids = new int[camera.length];
			for (int i = 0; i < camera.length; i++)
				resids[i] = camera[i];
		}

		// Hides the dots past the page count; for example, four pages hide navi4 through navi9.
		for (int i = 0; i < naviids.length; i++) {
			if (i < resids.length) {

			} else {
				Help.this.findViewById(naviids[i]).setVisibility(View.GONE);
			}
		}

		// The page count equals resids.length, so getItem is never asked for an index outside the
		// array.
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), resids,
				resids.length);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Keeps two pages on each side of the current page alive.
		pager.setOffscreenPageLimit(2);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int pos) {
				// Only the visible dots are restyled: the one at pos gets the focus image and the
				// rest the normal image.
				for (int i = 0; i < resids.length; i++) {
					if (i == pos)
						findViewById(naviids[i]).setBackgroundResource(
								R.drawable.img_navigation_w_focus);
					else
						findViewById(naviids[i]).setBackgroundResource(
								R.drawable.img_navigation_w_normal);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the market: details page for one fixed package through a plain ACTION_VIEW intent.
	 */
	public void goMarketGoggles() {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="
				+ "com.google.android.apps.unveil"));
		startActivity(intent);
		
	}

	/**
	 * The state adapter drops fragments out of range and recreates them through getItem when the
	 * user swipes back.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		int[] imageResIds;
		int pageCount;

		public ViewPagerAdapter(FragmentManager fm, int[] imageResIds,
				int pageCount) {
			super(fm);

			this.imageResIds = imageResIds;
			this.pageCount = pageCount;

		}

		@Override
		public Fragment getItem(int position) {

			// The second argument is true only for the final page; with four images that is
			// position 3.
			return FragmentHelp1.newInstance(
					imageResIds[position], (position == (imageResIds.length - 1)));

		}

		// This method return the titles for the Tabs in the Tab Strip

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles, so an empty string is returned for every position.
			return "";
		}

		// This method return the Number of tabs for the tabs Strip

		@Override
		public int getCount() {
			return pageCount;
		}
	}
}
