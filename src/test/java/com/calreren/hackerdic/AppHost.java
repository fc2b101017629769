package com.calreren.hackerdic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.service.MessengerServiceDic;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Shared test set-up: the real service for CommonActivity's bindService, and MyAppInfo's dictionary
public final class AppHost {
	/**
	 * Resets the static binding state so each test starts unbound. Then registers the real
	 * service's binder, so bindService connects to it.
	 */
	public static MessengerServiceDic bindService() {
		Const.mIsBound = false;
		Const.sServiceMessenger = null;
		ConstWordSet.remove();
		Application app = RuntimeEnvironment.getApplication();
		MessengerServiceDic s = Robolectric.buildService(MessengerServiceDic.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerServiceDic.class), s.onBind(null));
		return s;
	}

	// MyAppInfo.onCreate loads on AsyncTask's serial executor: loaded once a task queued after it has run
	public static boolean awaitDictionary() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// False if the queued task has not run within 60 seconds.
		return done.await(60, TimeUnit.SECONDS);
	}
}
