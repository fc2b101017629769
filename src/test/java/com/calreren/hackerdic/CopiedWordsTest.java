package com.calreren.hackerdic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopiedWordsTest {
	@Test
	public void copiedTextShowsInCopyListAfterButton() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Waits for the dictionary load before the service is bound and the activity starts.
		AppHost.awaitDictionary();
		AppHost.bindService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mark = main.mSetItems[3].findViewById(R.id.item_new);
		app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "I accept the accident."));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, mark.getVisibility());
		main.mSetItems[3].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, mark.getVisibility());

		// The clickable button sits two levels inside the fab_camera view, so the test takes the
		// first child of its first child.
		View fab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.fab_camera)).getChildAt(0)).getChildAt(0);
		fab.performClick();
		ListView list = (ListView) main.findViewById(R.id.wordlistview);
		assertEquals(2, list.getAdapter().getCount());
		TextView word = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.word);
		assertEquals("accident", word.getText().toString());

		fab.performClick();
		assertEquals("복사한 단어가 없습니다. ", ShadowToast.getTextOfLatestToast());
	}
}
