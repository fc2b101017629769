/*
 * Opens the Help activity with a helptype extra and checks its pager, page dots and last page.
 * Type 0 has four pages and four dots; on its last page the image opens a store page and the done
 * area finishes the activity. Type 1 has three pages and hides the fourth dot, and its image
 * starts nothing.
 */
package com.calreren.hackerdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * Ids of the five page-indicator dots, indexed by page.
	 */
	final int[] navi = { R.id.navi0, R.id.navi1, R.id.navi2, R.id.navi3, R.id.navi4 };

	Help open(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Help.class).putExtra("helptype", type);
		Help h = Robolectric.buildActivity(Help.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return h;
	}

	View lastPage(Help h, int pages) {
		ViewPager pager = (ViewPager) h.findViewById(R.id.pager);
		assertEquals(pages, pager.getAdapter().getCount());
		// Jumps straight to the last page without animation, then idles so the pager lays out the
		// pages around it.
		pager.setCurrentItem(pages - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's child order need not match page order, so the shown last page is found as
		// the child whose donelayout is visible, and its parent is returned as the page root.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i).findViewById(R.id.donelayout);
			if (page.getVisibility() == View.VISIBLE)
				return (View) page.getParent();
		}
		return null;
	}

	int dot(Help h, int n) {
		// Reads which drawable resource the dot's background came from, which tells the focused
		// dot from a normal one.
		return shadowOf(h.findViewById(navi[n]).getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstHelpPagesDotsStorePageAndDone() {
		Help h = open(0);
		assertEquals(View.GONE, h.findViewById(navi[4]).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(navi[3]).getVisibility());
		View last = lastPage(h, 4);
		assertEquals(R.drawable.img_navigation_w_focus, dot(h, 3));
		assertEquals(R.drawable.img_navigation_w_normal, dot(h, 0));

		last.findViewById(R.id.help_img).performClick();
		Intent store = shadowOf(h).getNextStartedActivity();
		assertEquals("market://details?id=com.google.android.apps.unveil", store.getDataString());
		last.findViewById(R.id.donelayout).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void cameraHelpHasThreePagesAndNoStorePage() {
		Help h = open(1);
		assertEquals(View.GONE, h.findViewById(navi[3]).getVisibility());
		View last = lastPage(h, 3);
		last.findViewById(R.id.help_img).performClick();
		assertNull(shadowOf(h).getNextStartedActivity());
		last.findViewById(R.id.donelayout).performClick();
		assertTrue(h.isFinishing());
	}
}
