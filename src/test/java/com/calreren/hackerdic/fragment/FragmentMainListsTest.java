/*
 * Drives MainActivity's word-list screens: each list is opened from the side menu, and add() fills
 * the sets with entries from the dictionary. stored() reloads the sets from storage before reading
 * them, so the checks see saved data and not only what is on screen. The tests cover search
 * suggestions and saving, expanding rows, bookmarking into set 10, speech, the extras sent to
 * VocabLearn, and swipe-to-delete with its distance and speed limits.
 */
package com.calreren.hackerdic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calreren.hackerdic.AppHost;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.MainActivity;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.VocabLearn;
import com.calreren.hackerdic.model.Word;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainListsTest {
	Application app;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// expanded rows search images (ListViewItemMain): keep that on a dead loopback proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		app = RuntimeEnvironment.getApplication();
		// The dictionary must be loaded before add() looks words up and before searches run.
		AppHost.awaitDictionary();
		AppHost.bindService();
		app.getSharedPreferences("PrefName", 0).edit().putBoolean("help1", false).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Moves the main looper's clock ahead by ms and runs every task that falls due, including
	 * delayed ones.
	 */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Home opens the side menu and row menuRow picks a list. In these tests rows 1, 2 and 3 show
	 * sets 1, 2 and 3.
	 */
	ListView open(int menuRow) {
		shadowOf(main).clickMenuItem(android.R.id.home);
		((ViewGroup) main.findViewById(R.id.left_menu_list)).getChildAt(menuRow).performClick();
		idle(0);
		return (ListView) main.findViewById(R.id.wordlistview);
	}

	/**
	 * addWordFirstpos puts each word in front of the earlier ones. For example, brave, accept, big
	 * is stored as big, accept, brave.
	 */
	void add(long set, String... words) {
		for (String w : words) {
			Word word = new Word(Const.mWordData.findWordHash(w));
			word.doStudy = true;
			ConstWordSet.getWordSet(set, "", "").addWordFirstpos(word);
		}
	}

	/**
	 * Reloads first, so the result is the saved order, which can differ from the order on screen.
	 */
	ArrayList<String> stored(long set) {
		ConstWordSet.reload();
		ArrayList<String> r = new ArrayList<String>();
		for (Word w : ConstWordSet.getWordSet(set, "", "").getWords()) r.add(w.getmWord());
		return r;
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Optionally taps row i, which toggles its expansion, then returns the child view at i.
	 */
	View row(ListView list, int i, boolean click) {
		if (click) {
			list.performItemClick(list.getChildAt(i), i, 0);
			idle(0);
		}
		return list.getChildAt(i);
	}

	/**
	 * Clicks a control inside the row and returns the activity it started, or null.
	 */
	Intent click(View row, int id) {
		row.findViewById(id).performClick();
		idle(0);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Sends a touch at the row's vertical centre from x=10 with five evenly spaced moves. For
	 * dx=250 over 1500 ms that is x 60, 110 … 260, one step every 300 ms, then the lift. The 1 s
	 * idle lets the delete animation finish.
	 */
	void swipe(ListView list, int i, float dx, long ms) {
		View v = list.getChildAt(i);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int k = 1; k <= 5; k++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * ms / 5, MotionEvent.ACTION_MOVE, 10 + dx * k / 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10 + dx, y, 0));
		idle(1000);
	}

	@Test
	public void searchShowsMeaningAndSuggestionAndDoneOrTapSavesOnTop() {
		ListView list = open(2);
		TextView search = (TextView) main.findViewById(R.id.search);
		View meaning = main.findViewById(R.id.findmeaning);
		search.setText("acc");
		// A prefix shows the suggestion. The meaning appears only once the text is a whole word.
		assertEquals("accept", text(main.getWindow().getDecorView(), R.id.search_suggetion));
		assertEquals(View.GONE, meaning.getVisibility());
		search.setText("accept");
		assertEquals(View.VISIBLE, meaning.getVisibility());
		assertEquals("받아들이다", ((TextView) meaning).getText().toString());
		// Done clears the box and saves accept. Tapping a meaning saves agree above it, and the
		// new top row is shown expanded.
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("", search.getText().toString());
		search.setText("agree");
		meaning.performClick();
		idle(0);
		assertEquals("agree", text(row(list, 0, false), R.id.word2));
		assertEquals(View.VISIBLE, row(list, 0, false).findViewById(R.id.expand).getVisibility());
		assertEquals("[agree, accept]", stored(2).toString());
	}

	@Test
	public void photographedListExpandBookmarkHearLearnAndSwipe() {
		// Stored as big, accept, brave, while set 1's list shows accept, big, brave, so row 1 is
		// big.
		add(1, "brave", "accept", "big");
		ListView list = open(1);
		View big = row(list, 1, true);
		assertEquals("big", text(big, R.id.word2));
		assertEquals(View.VISIBLE, big.findViewById(R.id.expand).getVisibility());
		// Only the tapped row expands.
		assertEquals(View.GONE, row(list, 0, false).findViewById(R.id.expand).getVisibility());

		click(big, R.id.bookmark);
		assertTrue(big.findViewById(R.id.bookmark).isSelected());
		assertEquals("[big]", stored(10).toString());

		click(big, R.id.sound);
		assertEquals("big", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

		// Tapping the meaning asks VocabLearn for set 1, position 1 and STARTLEARN 0, while the
		// picture asks for STARTLEARN 2.
		Intent learn = click(big, R.id.meaning2);
		assertEquals(VocabLearn.class.getName(), learn.getComponent().getClassName());
		assertEquals(1L, learn.getLongExtra(VocabLearn.INTENT_WORD_SET_ID, 0));
		assertEquals(1, learn.getIntExtra(VocabLearn.INTENT_WORD_POSITION, -1));
		assertEquals(0, learn.getIntExtra(VocabLearn.INTENT_WORD_STARTLEARN, -1));
		assertEquals(2, click(big, R.id.wordimage).getIntExtra(VocabLearn.INTENT_WORD_STARTLEARN, -1));

		// A slow 250 px swipe on row 0 deletes accept, both in storage and in the adapter.
		swipe(list, 0, 250, 1500);
		assertEquals("[big, brave]", stored(1).toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("big", text(list.getChildAt(0), R.id.word2));
	}

	@Test
	public void searchedAndCopiedListsDeleteFromTheirOwnSet() {
		add(2, "accept", "agree", "big");
		add(3, "brave", "able");
		ListView list = open(2);
		// Set 2 is listed in stored order (big, agree, accept), and its learn intent carries
		// NOT_SORT.
		Intent learn = click(row(list, 1, true), R.id.meaning2);
		assertEquals(2L, learn.getLongExtra(VocabLearn.INTENT_WORD_SET_ID, 0));
		assertEquals(1, learn.getIntExtra(VocabLearn.INTENT_WORD_POSITION, -1));
		assertTrue(learn.getBooleanExtra(VocabLearn.INTENT_WORD_NOT_SORT, false));
		// A 250 px swipe over 300 ms deletes big. The expansion moves up with agree to row 0, and
		// tapping it again collapses it.
		swipe(list, 0, 250, 300);
		assertEquals("[agree, accept]", stored(2).toString());
		assertEquals("agree", text(row(list, 0, false), R.id.word2));
		assertEquals(View.VISIBLE, row(list, 0, false).findViewById(R.id.expand).getVisibility());
		assertEquals(View.GONE, row(list, 0, true).findViewById(R.id.expand).getVisibility());

		list = open(3);
		View able = row(list, 0, true);
		// A second bookmark tap removes the word from set 10 again.
		click(able, R.id.bookmark);
		click(able, R.id.bookmark);
		assertFalse(able.findViewById(R.id.bookmark).isSelected());
		assertEquals("[]", stored(10).toString());
		// A 40 px swipe is too short to delete. A fast 100 px swipe to the left within 50 ms
		// deletes brave.
		swipe(list, 1, 40, 300);
		assertEquals("[able, brave]", stored(3).toString());
		swipe(list, 1, -100, 50);
		assertEquals("[able]", stored(3).toString());
		assertEquals(1, list.getAdapter().getCount());
	}
}
