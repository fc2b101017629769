/*
 * Runs VocabLearn under Robolectric against a local HttpServer that is set as the JVM's HTTP
 * proxy, so the dictionary pages and the image search are answered on this machine. The first test
 * stores two words in set 2 and opens the activity on environment. It then switches dictionary
 * modes, picks the second found image, checks that the pick is written to storage, and closes. A
 * second launch taps the banner before choosing any image and checks the word keeps its own
 * picture. The last test shows that starting with no extras finishes at once.
 */
package com.calreren.hackerdic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.model.Word;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VocabLearnTest {
	/**
	 * Set by the first test and read by page(), which has no activity of its own.
	 */
	VocabLearn a;

	/**
	 * Drains the main looper so that pending loads run, then returns the URL most recently handed
	 * to the activity's WebView.
	 */
	String page() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void dictionaryPagesImageChoiceAndClose() throws Exception {
		// A one-slot array lets the handler lambda pass back the Host header and raw query of the
		// last request it served.
		final String[] asked = new String[1];
		// Port 0 makes the OS choose a free port. The backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Image URLs in the reply point back at this server, so fetching 1.png or 2.png hits the
		// same handler.
		final String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Every path gets the same two-image table. Because requests arrive through the proxy, the
		// Host header names the site the app asked for, not the loopback address.
		server.createContext("/", ex -> {
			asked[0] = ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawQuery();
			byte[] b = ("<table class=images_table><tr><td><a><img src=" + img + "1.png></a></td><td><a><img src="
					+ img + "2.png></a></td></tr></table>").getBytes();
			ex.getResponseHeaders().add("Content-Type", "text/html");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// HttpURLConnection's default proxy selection reads these properties, so plain http
		// requests from the app go to the server above.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			Const.BASE_FOLDER = RuntimeEnvironment.getApplication().getFilesDir().getPath();
			ConstWordSet.remove();
			// Each word is marked for study and given its own file name as img; the second launch
			// later checks that accept still has accept.png.
			for (String w : new String[] { "environment", "accept" }) {
				Word word = new Word(1000, w, "뜻");
				word.doStudy = true;
				word.img = w + ".png";
				ConstWordSet.getWordSet(2, "", "").addWord(word, true);
			}
			// Makes ActivityManager report one running task with VocabLearn on top.
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), VocabLearn.class);
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
			Intent i = new Intent(RuntimeEnvironment.getApplication(), VocabLearn.class)
					.putExtra(VocabLearn.INTENT_WORD_SET_ID, 2L).putExtra(VocabLearn.INTENT_WORD_POSITION, 1)
					.putExtra(VocabLearn.INTENT_WORD_STARTLEARN, 1);
			ActivityController<VocabLearn> c = Robolectric.buildActivity(VocabLearn.class, i);
			// This has to be set before setup() so that it already holds while the activity is
			// created.
			shadowOf(c.get()).setIsTaskRoot(false);
			a = c.setup().get();
			// The first page shows environment with dic=eng. fragement4 reloads the same word with
			// dic=ee.
			assertEquals("http://dic.daum.net/search.do?q=environment&dic=eng", page());
			a.findViewById(R.id.fragement4).performClick();
			assertEquals("http://dic.daum.net/search.do?q=environment&dic=ee", page());

			// fragement3 starts the image search. The idle below only starts it, because the
			// results come back from another thread.
			a.findViewById(R.id.fragement3).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) a.findViewById(R.id.imagelist);
			// the found images reach the list on the main thread only
			for (int n = 0; n < 250 && shadowOf(Looper.getMainLooper()).isIdle(); n++) Thread.sleep(20);
			// The loop above waits up to 250 × 20 ms = 5 s for a message to be posted to the main
			// looper, which is not yet idled, so the list is still empty at this point.
			assertEquals(0, list.getAdapter().getCount());
			// Idles repeatedly, again for at most 5 s, until both images from the table are
			// listed.
			for (int n = 0; n < 250 && list.getAdapter().getCount() < 2; n++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
			// Host and query are joined with no separator, so the query's site=&tbm=isch follows
			// the image-search host name directly.
			assertTrue(asked[0], asked[0].startsWith("images.google.comsite=&tbm=isch"));
			assertTrue(asked[0].contains("&q=environment&"));
			// Position 1 is the second image, 2.png.
			list.performItemClick(null, 1, 1);
			assertEquals("단어 카드로 저장했습니다.", ((TextView) a.findViewById(R.id.dicchange)).getText().toString());
			// Reloading from storage shows that the chosen image URL was saved and not only kept
			// in memory.
			ConstWordSet.reload();
			assertEquals(img + "2.png", ConstWordSet.getWordSet(2, "", "").getWords().get(0).img);
			a.findViewById(R.id.close_learning).performClick();
			assertTrue(a.isFinishing());

			// the banner tapped before any image is chosen keeps the word's picture
			c = Robolectric.buildActivity(VocabLearn.class, i.putExtra(VocabLearn.INTENT_WORD_POSITION, 0).putExtra(VocabLearn.INTENT_WORD_STARTLEARN, 2));
			// Reuses intent i with position 0 and STARTLEARN 2. The banner tap alone finishes this
			// launch.
			shadowOf(c.get()).setIsTaskRoot(false);
			c.setup().get().findViewById(R.id.dicchange).performClick();
			assertTrue(c.get().isFinishing());
			ConstWordSet.reload();
			assertEquals("accept.png", ConstWordSet.getWordSet(2, "", "").getWords().get(1).img);
		} finally {
			// Cleared in finally so that later tests in the same JVM are not routed to the stopped
			// server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	public void startedWithoutItsWordCloses() {
		// No set id or position extras: create() alone already leaves the activity finishing.
		assertTrue(Robolectric.buildActivity(VocabLearn.class).create().get().isFinishing());
	}
}
