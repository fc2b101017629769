/*
 * Drives MainActivity through its side menu under Robolectric, with the real dictionary service
 * bound before each test. Helpers launch the activity, press the toolbar's home button, assert
 * which list fragment fills the container, and save seeded word sets. The tests cover the default
 * photographed list and one-time help, switching lists and their counts, toggling meanings,
 * opening settings and help, and opening VocabLearn on a clicked word.
 */
package com.calreren.hackerdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.fragment.FragmentMainCamera;
import com.calreren.hackerdic.fragment.FragmentMainCopy;
import com.calreren.hackerdic.fragment.FragmentMainSearch;
import com.calreren.hackerdic.model.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() {
		// Resets the service binding and the cached word sets, so each test starts from the same
		// state.
		AppHost.bindService();
	}

	MainActivity launch() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	void home(MainActivity a) {
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.toolbar);
		// Clicks every ImageButton in the toolbar; the home button among them is expected to open
		// the left menu.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				bar.getChildAt(i).performClick();
	}

	void assertList(MainActivity a, Class<?> type, int set) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(type, f.getClass());
		// The fragment's position argument names the word set it shows: 1, 2 or 3.
		assertEquals(set, f.getArguments().getInt("position"));
	}

	void assertHelp(Intent help) {
		assertEquals(Help.class.getName(), help.getComponent().getClassName());
		assertEquals(0, help.getIntExtra("helptype", -1));
	}

	void seed(int set, String... words) {
		for (String w : words) {
			Word word = new Word(1000, w, w + " 뜻");
			word.doStudy = true;
			ConstWordSet.getWordSet(set, "", "").addWord(word);
		}
		// Saves the seeded set, then clears the cached word sets as bindService does.
		ConstWordSet.getWordSet(set, "", "").write();
		ConstWordSet.remove();
	}

	@Test
	public void startsWithPhotographedListAndHelpOnlyFirstTime() {
		MainActivity a = launch();
		assertList(a, FragmentMainCamera.class, 1);
		assertTrue(Const.BASE_FOLDER.endsWith("/wordhackerDic"));
		assertHelp(shadowOf(a).getNextStartedActivity());
		// A second launch starts no help screen, so the first launch must have recorded that help
		// was shown.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void leftMenuSwitchesListsShowsCountsTogglesAndOpensScreens() {
		MainActivity a = launch();
		// Discards the first-run help launch, so later reads see only menu actions.
		shadowOf(a).getNextStartedActivity();
		seed(1, "banana", "apple");
		seed(2, "cat");
		seed(3, "x", "y", "z");
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.left_menu_list);
		View panel = a.findViewById(R.id.left_menu);
		Class<?>[] lists = { null, FragmentMainCamera.class, FragmentMainSearch.class, FragmentMainCopy.class };
		// Visits sets 2, 3 and then 1, so each list entry is clicked once and the test ends on the
		// photographed list.
		for (int set : new int[] { 2, 3, 1 }) {
			home(a);
			assertEquals(View.VISIBLE, panel.getVisibility());
			String counts = "";
			for (int i = 1; i <= 3; i++)
				counts += ((TextView) menu.getChildAt(i).findViewById(R.id.option)).getText();
			// Menu rows 1 to 3 show the counts of sets 1, 2 and 3, which hold 2, 1 and 3 seeded
			// words, hence "213".
			assertEquals("213", counts);
			menu.getChildAt(set).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, panel.getVisibility());
			assertList(a, lists[set], set);
		}
		ListView list = (ListView) a.findViewById(R.id.wordlistview);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.meaning).getVisibility());
		// Row 5's toggle stores MEANING as false in PrefName; after the looper runs, the list
		// hides meanings as INVISIBLE rather than GONE.
		menu.getChildAt(5).findViewById(R.id.toggle_option).performClick();
		assertFalse(a.getSharedPreferences("PrefName", 0).getBoolean("MEANING", true));
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) a.findViewById(R.id.wordlistview);
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.meaning).getVisibility());
		// Row 6 opens the notification time settings and row 7 opens the first help again.
		menu.getChildAt(6).performClick();
		assertEquals(SettingNotiTime.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu.getChildAt(7).performClick();
		assertHelp(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void meaningClickOpensVocabLearnOnSameWord() {
		MainActivity a = launch();
		seed(1, "banana", "apple");
		seed(2, "zebra", "cat");
		for (int set = 1; set <= 2; set++) {
			home(a);
			((ViewGroup) a.findViewById(R.id.left_menu_list)).getChildAt(set).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(a).getNextStartedActivity();
			ListView list = (ListView) a.findViewById(R.id.wordlistview);
			View row = list.getChildAt(0);
			String shown = ((TextView) row.findViewById(R.id.word)).getText().toString();
			row.findViewById(R.id.meaning2).performClick();
			Intent learn = shadowOf(a).getNextStartedActivity();
			assertEquals(VocabLearn.class.getName(), learn.getComponent().getClassName());
			assertEquals(set, learn.getLongExtra(VocabLearn.INTENT_WORD_SET_ID, 0L));
			// Fakes a running task with VocabLearn on top before that activity is built.
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = learn.getComponent();
			shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			VocabLearn v = Robolectric.buildActivity(VocabLearn.class, learn).setup().get();
			// VocabLearn must open on the first row's word of the list that was clicked, for both
			// set 1 and set 2.
			assertEquals(shown, v.word);
		}
	}
}
