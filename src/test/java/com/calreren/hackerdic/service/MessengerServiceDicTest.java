/*
 * Tests the messenger service bound through AppHost, using Host, a CommonActivity that only
 * records the list handed to processCopyItem. Copied clipboard text is stored in set 5 and sent
 * back to the activity, message 9 stops this and message 10 restarts it, and a message 6 sent
 * while no messenger is set is still spoken. leaveApp sets notification preferences, pauses the
 * activity and moves the clock on, to check when a study notification is posted and that it is
 * removed once the app comes back.
 */
package com.calreren.hackerdic.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.os.Looper;
import android.os.Messenger;

import com.calreren.hackerdic.AppHost;
import com.calreren.hackerdic.CommonActivity;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.model.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MessengerServiceDicTest {
	/**
	 * Keeps the words the service sends back so the tests can read them.
	 */
	public static class Host extends CommonActivity {
		ArrayList<Word> reply;

		@Override
		public void processCopyItem(ArrayList<Word> words) {
			reply = words;
		}
	}

	Application app;
	ActivityController<Host> controller;
	Host host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Const.BASE_FOLDER = app.getFilesDir().getAbsolutePath();
		AppHost.awaitDictionary();
		AppHost.bindService();
		controller = Robolectric.buildActivity(Host.class).setup();
		host = controller.get();
		idle(Duration.ZERO);
	}

	void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/**
	 * Copies text, idles so the service handles it, and returns how many study words set 5 now
	 * has.
	 */
	int copy(String text) {
		((ClipboardManager) app.getSystemService(ClipboardManager.class)).setPrimaryClip(ClipData.newPlainText("", text));
		idle(Duration.ZERO);
		return ConstWordSet.getWordSet(5, "", "").getStudyWords().size();
	}

	@Test
	public void copiedWordsGoToSet5AndBackToAppUnlessStopped() {
		// Two dictionary words in one sentence are added and sent back in the order they appear.
		assertEquals(2, copy("I accept the accident."));
		assertEquals("accept", host.reply.get(0).getmWord());
		assertEquals("accident", host.reply.get(1).getmWord());
		// After message 9 a copy adds nothing. After message 10 it adds again, and the reload
		// shows the count was saved.
		host.sendMessageToService(9, null);
		idle(Duration.ZERO);
		assertEquals(2, copy("able"));
		host.sendMessageToService(10, null);
		idle(Duration.ZERO);
		assertEquals(3, copy("able"));
		ConstWordSet.reload();
		assertEquals(3, ConstWordSet.getWordSet(5, "", "").getStudyWords().size());
	}

	@Test
	public void message6SpeaksTheWordQueuedBeforeConnection() {
		// With the messenger cleared the message cannot go out at once. It is spoken within 20 ms
		// of the messenger being restored, so it was kept and sent later.
		Messenger service = Const.sServiceMessenger;
		Const.sServiceMessenger = null;
		host.sendMessageToService(6, "accept");
		Const.sServiceMessenger = service;
		idle(Duration.ofMillis(20));
		assertEquals("accept", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	/**
	 * NOTIINTERVAL is 10, so the 11 minutes of idling cover one interval after the pause. Returns
	 * how many notifications are showing.
	 */
	int leaveApp(boolean on, int start, int end) {
		host.getSharedPreferences("PrefName", 0).edit().putBoolean("NOTI", on)
				.putInt("STARTNOTITIME", start).putInt("ENDNOTITIME", end).putInt("NOTIINTERVAL", 10).commit();
		controller.pause();
		idle(Duration.ofMinutes(11));
		return shadowOf(app.getSystemService(NotificationManager.class)).size();
	}

	@Test
	public void studyNotificationWithinHoursUntilAppReturns() {
		Word word = new Word(1150, "accept", "받아들이다");
		word.doStudy = true;
		ConstWordSet.getWordSet(1, "", "").addWord(word, true);
		// The only running task has a launcher as its base activity, so the app looks as if it has
		// been left.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.baseActivity = new ComponentName("com.android.launcher", "Home");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(home));
		Calendar c = Calendar.getInstance();
		// The minute of the day 12 hours from now, e.g. 14:30 → (870 + 720) % 1440 = 150. A window
		// that starts and ends there leaves out the current time.
		int away = (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 720) % 1440;
		assertEquals(0, leaveApp(true, away, away));
		controller.resume();
		// With NOTI off nothing is posted, even over the whole day 0–1439.
		assertEquals(0, leaveApp(false, 0, 1439));
		controller.resume();
		// USER_MIN 1151 is above the word's 1150 and gives no notification. At 1150 one is posted
		// with the word as title and its meaning as text.
		host.getSharedPreferences("PrefName", 0).edit().putInt("USER_MIN", 1151).commit();
		assertEquals(0, leaveApp(true, 0, 1439));
		controller.resume();
		host.getSharedPreferences("PrefName", 0).edit().putInt("USER_MIN", 1150).commit();
		assertEquals(1, leaveApp(true, 0, 1439));
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("accept", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("받아들이다", n.extras.getString(Notification.EXTRA_TEXT));
		// Coming back to the app removes the notification, and 20 more minutes post no new one.
		controller.resume();
		idle(Duration.ofMinutes(20));
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}
}
