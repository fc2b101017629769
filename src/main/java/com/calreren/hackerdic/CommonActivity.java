/*
 * Base activity that keeps the app bound to MessengerServiceDic and exchanges Messenger messages
 * with it. Only the task root binds in onCreate and unbinds in onDestroy, and the shared static
 * Const.mIsBound flag stops a second bind. sendMessageToService delivers at once when
 * Const.sServiceMessenger is set; otherwise it queues the message, and the checkQueue handler
 * retries it. Service replies reach IncomingHandler, which passes any Word list to processCopyItem
 * for subclasses to override. Each pause schedules a foreground check that may broadcast the
 * study-notification settings through showNoti, and each resume broadcasts the close action.
 */
package com.calreren.hackerdic;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.service.MessengerServiceDic;
import com.calreren.hackerdic.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CommonActivity extends ActionBarActivity {
	/**
	 * Holds messages built while no service messenger exists; checkQueue drains them one at a
	 * time, oldest first.
	 */
	Queue<Message> messageQueue = new LinkedList<Message>();

	IncomingHandler incomingHandler = new IncomingHandler();

	/**
	 * Set to true in onUserLeaveHint and reset to false in onResume.
	 */
	boolean isBackGround = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the root activity of the task binds, so later activities stacked on it reuse the
		// same connection.
		if (isTaskRoot()) {
			Log.d("<<<< isTaskRoot()");
			if (!Const.mIsBound)
				doBindService();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("onPause : " + isBackGround);

		if (isBackGround) {
		}
		// Runs on every pause, including moves between this app's own screens; the delayed task
		// check decides whether a notification is shown.
		checkActivity();

	}

	class IncomingHandler extends Handler { // Handler of incoming messages from
											// the service.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A reply with what 1000 carries a serializable ArrayList of Word under the key
			// "list"; the cast is unchecked, so the sender must put that type there.
			case 1000:
				Log.w("MessengerService : ");
				Bundle b = msg.getData();
				if (b != null) {
					@SuppressWarnings("unchecked")
					final ArrayList<Word> items = (ArrayList<Word>) b
							.getSerializable("list");
					processCopyItem(items);
				} else {
					Log.d("Reply : ");
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Mirrors onCreate: only the root activity unbinds and clears ConstWordSet, so finishing a
		// child screen keeps the connection.
		if (isTaskRoot()) {
			doUnbindService();
			ConstWordSet.remove();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("sendBroadcast");
		isBackGround = false;
		// Sent on every resume so that any study notification is closed while the app is visible.
		Intent i = new Intent();
		i.setAction("com.calreren.hackerdic.CLOSENOTISTUDY");
		sendBroadcast(i);
	}

	@Override
	protected void onUserLeaveHint() {
		Log.d("onUserLeaveHint");
		isBackGround = true;
		super.onUserLeaveHint();
	}

	/**
	 * Sets the static folder paths; BASE_FOLDER_INFO is only updated when getExternalFilesDir
	 * returns non-null, which it does not do while external storage is unavailable.
	 */
	protected void checkConst() {
		Const.BASE_FOLDER = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wordhackerDic";
		File root = new File(Const.BASE_FOLDER);
		if (!root.exists())
			root.mkdir();
		File rootNotiFile = getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
		if (rootNotiFile != null) {
			rootNotiFile.mkdirs();
			Const.BASE_FOLDER_INFO = rootNotiFile.getAbsolutePath() + "/";
		}
		Log.d("Const.BASE_FOLDER : " + Const.BASE_FOLDER);
	}

	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("onServiceDisconnected");
			// Clearing the shared messenger makes later sends fall back to the queue.
			Const.sServiceMessenger = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("onServiceConnected");
			Const.sServiceMessenger = new Messenger(service);
			// As soon as the connection exists, message type 1 is sent with a null payload.
			sendMessageToService(1, null);
		}

	};

	/**
	 * When you attempt to connect to the service, the system calls the
	 * onServiceConnected() callback method, which passes an IBinder object(has
	 * the binding connection messenger)
	 */

	Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Starting the service before binding keeps it running after unbindService, because a started
	 * service lives until it is stopped.
	 */
	private void doBindService() {

		Log.d("Bind......");
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MessengerServiceDic.class);

		startService(intent);
		// bindService returns whether the bind was started; that result is stored in the shared
		// flag that onCreate and doUnbindService test.
		Const.mIsBound = bindService(new Intent(this, MessengerServiceDic.class),
				mConnection, Context.BIND_AUTO_CREATE);

	}

	private void doUnbindService() {
		if (Const.mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			Const.mIsBound = false;
		}
	}

	public void sendMessageToService(int type, Object msg) {

		// "className" is the same key that checkQueue reads back when it resends a queued message.
		sendMessageToService(type, msg, "className");

	}

	protected void sendMessageToService(int type, Object msg,
			String key) {
		try {
			Log.d("sendMessageToService : " + type);
			Message m = Message.obtain(null, type);
			// Setting replyTo to mMessenger lets the service answer into IncomingHandler.
			m.replyTo = mMessenger;
			// Put the String into a Bundle
			Bundle b = new Bundle();
			// msg must be a String or null, because it is cast before it is stored.
			b.putString(key, (String) msg);
			m.setData(b);
			if (Const.sServiceMessenger != null) {
				Const.sServiceMessenger.send(m);
			} else {
				// Each queued message schedules its own wake-up 20 ms later, so the number of
				// pending wake-ups matches the queue length.
				messageQueue.offer(m);
				checkQueue.sendEmptyMessageDelayed(1, 20);
			}
			Log.d("<<<sendMessageToService");

		} catch (RemoteException e) {
			// In this case the service has crashed before we could even do
			// anything with it
			e.printStackTrace();
		}

	}

	/**
	 * Each wake-up sends at most one message; while the messenger is still null it reschedules
	 * itself every 10 ms. For example, two messages queued before the connection leave two
	 * wake-ups, and each one later sends a single message.
	 */
	Handler checkQueue = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!messageQueue.isEmpty()) {
				if (Const.sServiceMessenger != null) {
					Message qMsg = messageQueue.poll();
					// The message is rebuilt from its what code and the "className" string, so
					// data stored under any other key is not carried over.
					sendMessageToService(qMsg.what, qMsg.getData().getString("className"));

				} else {
					checkQueue.sendEmptyMessageDelayed(1, 10);
				}
			}
		};
	};

	/**
	 * The default only logs the list; subclasses override it to use the Word items from the
	 * service reply.
	 */
	public void processCopyItem(ArrayList<Word> words) {
		Log.w("processCopyItem : " + this.getClass().getName());
		Log.d("Reply : " + words.toString());
	}

	protected void goParent() {
		finish();
	}

	protected void installVoiceData() {
		// The install-TTS-data intent is limited to one engine package and given
		// FLAG_ACTIVITY_NEW_TASK; if nothing handles it, the error is logged and nothing else
		// happens.
		Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.google.android.tts");
		try {
			Log.v("Installing voice data: " + intent.toUri(0));
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.e("Failed to install TTS data, no acitivty found for "
					+ intent + ")");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void showNoti() {
		Intent i = new Intent();
		SharedPreferences prefs = this.getSharedPreferences("PrefName", MODE_PRIVATE);
		i.setAction("com.calreren.hackerdic.SHOWNOTISTUDY");

		// Each value comes from the private "PrefName" preferences, and the shown default is used
		// when a key is absent.
		i.putExtra("START", prefs.getInt("STARTNOTITIME", 540));
		i.putExtra("END", prefs.getInt("ENDNOTITIME", 1260));
		i.putExtra("INTERVAL", prefs.getInt("NOTIINTERVAL", 50));
		i.putExtra("NOTI", prefs.getBoolean("NOTI", true));
		i.putExtra("USER_MIN", prefs.getInt("USER_MIN", 1000));
		sendBroadcast(i);
		// After the broadcast, the service is also told with message type 10.
		sendMessageToService(10, null);

	}

	public void checkActivity() {
		Handler handler = new Handler();
		Runnable runnable = new ActivityRunnable();
		// The 2000 ms delay lets the next app reach the front before the top task is checked.
		handler.postDelayed(runnable, 2000);
	}

	private class ActivityRunnable implements Runnable {

		@Override
		public void run() {
			ActivityManager activityManager = (ActivityManager) getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(1);
			if (tasks != null && tasks.size() > 0) {
				final ComponentName topActivity = tasks.get(0).baseActivity;
				for (int i = 0; i < tasks.size(); i++) {
					Log.d("here....."+tasks.get(i).baseActivity.getPackageName());
					Log.d("here....."+CommonActivity.this.getPackageName());
					
				}
				// A notification is shown only when the top task's base activity belongs neither
				// to this package nor to the one excluded package.
				if (!topActivity.getPackageName().equals(
						CommonActivity.this.getPackageName())
						&& !topActivity.getPackageName().equals(
								"com.google.android.apps.unveil")) {
					Log.d("here..... showNoti");
					showNoti();
				} else {
					Log.d("here.....NOT showNoti");
				}
			}
		}
	}
	
	/**
	 * Sends a screen view under screenName and then an event whose action is the label, and clears
	 * the screen name afterwards so later hits do not carry it.
	 */
	public void analyticsData(String screenName, String category, String label) {
		Log.d("[analytics] screenName: "+screenName+", category:"+category+", label:"+label);
		// Get tracker.
		Tracker t = ((MyAppInfo) this.getApplication())
				.getTracker(MyAppInfo.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(screenName);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(label).build());

		t.setScreenName(null);
	}

}
