/*
 * A bound service with three jobs. Clients bind to get mMessenger; message 1 registers the reply
 * messenger that later receives copied words as message 1000, and messages 9 and 10 pause and
 * resume clipboard watching. Each new clipboard text is run through the dictionary, and the
 * matches are stored in word set 5 and sent to the client. A broadcast starts or stops a repeating
 * timer that, inside a daily window of minutes, posts a notification for a random study word.
 */
package com.calreren.hackerdic.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.text.format.DateUtils;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.model.WordSet;
import com.calreren.hackerdic.util.Log;
import com.lorsaTro.dicdata.DicItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Watches the clipboard for dictionary words (set 5), speaks words (message 6)
 * and shows the study notification while the app is in the background.
 */
public class MessengerServiceDic extends Service {
	/**
	 * Notification channel id. The channel is created in onCreate on API 26 and later, and
	 * builders on those versions must use this id.
	 */
	static final String CHANNEL_ID = "study";
	/**
	 * One fixed notification id, so each study notification replaces the previous one and cancel
	 * removes it.
	 */
	static final int NOTI_ID = 1;

	/**
	 * Reply messenger of the last client that sent message 1. It is null until then and is reset
	 * to null when a send fails.
	 */
	Messenger mClient;
	boolean mIsWatch = true;
	/**
	 * Last clipboard text handled, used to skip repeated change events for the same text.
	 */
	String mClipText = "";
	ClipboardManager mClipboard;
	TextToSpeech mTts;
	NotificationManager mNotiManager;
	Handler mNotiHandler = new Handler();
	/**
	 * mStart and mEnd are minutes since midnight, mInterval is the delay in minutes between
	 * checks, and mUserMin is the lowest word difficulty that may be shown.
	 */
	int mStart, mEnd, mInterval, mUserMin;

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.d("MessengerServiceDic : " + msg.what);
			switch (msg.what) {
			case 1:
				mClient = msg.replyTo;
				break;
			case 6:
				String word = msg.getData().getString("className");
				// Speaks the text from the className extra and drops anything still queued; the
				// same text serves as the utterance id.
				mTts.speak(word, TextToSpeech.QUEUE_FLUSH, null, word);
				break;
			case 9:
				mIsWatch = false;
				break;
			case 10:
				mIsWatch = true;
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	final Messenger mMessenger = new Messenger(new IncomingHandler());

	ClipboardManager.OnPrimaryClipChangedListener mPrimaryChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		public void onPrimaryClipChanged() {
			ClipData clip = mClipboard.getPrimaryClip();
			// Returns early while watching is paused, when the clip is missing or empty, or before
			// the dictionary data exists.
			if (!mIsWatch || clip == null || clip.getItemCount() == 0 || Const.mWordData == null)
				return;
			// coerceToText turns non-text clips, such as URIs, into text so the dictionary can
			// scan them.
			String text = clip.getItemAt(0).coerceToText(MessengerServiceDic.this).toString();
			if (text.equals(mClipText))
				return;
			mClipText = text;
			ArrayList<Word> items = new ArrayList<Word>();
			WordSet copySet = ConstWordSet.getWordSet(5, "", "");
			for (DicItem item : Const.mWordData.findPassage(text)) {
				Word word = new Word(item);
				word.doStudy = true;
				word.setmAddTime(System.currentTimeMillis());
				copySet.addWord(word);
				items.add(word);
			}
			// The set is written once after all words are added. The same words then go to the
			// client, even when the list is empty.
			copySet.write();
			Log.d("copy words : " + items.size());
			sendToApp(items);
		}
	};

	void sendToApp(ArrayList<Word> items) {
		if (mClient == null)
			return;
		Message m = Message.obtain(null, 1000);
		Bundle b = new Bundle();
		b.putSerializable("list", items);
		m.setData(b);
		try {
			mClient.send(m);
		} catch (RemoteException e) {
			// A failed send means the client is gone, so it is dropped until it registers again
			// with message 1.
			mClient = null;
		}
	}

	BroadcastReceiver mNotiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MessengerServiceDic : " + intent.getAction());
			// Both actions first stop the pending timer and clear the shown notification. A SHOW
			// broadcast therefore restarts the schedule instead of adding a second one.
			mNotiHandler.removeCallbacks(mNotiRunnable);
			mNotiManager.cancel(NOTI_ID);
			// Only a SHOW action whose NOTI extra is true or missing reschedules. The defaults are
			// 540 to 1260, that is 9:00 to 21:00, checked every 50 minutes.
			if ("com.calreren.hackerdic.SHOWNOTISTUDY".equals(intent.getAction())
					&& intent.getBooleanExtra("NOTI", true)) {
				mStart = intent.getIntExtra("START", 540);
				mEnd = intent.getIntExtra("END", 1260);
				mInterval = intent.getIntExtra("INTERVAL", 50);
				mUserMin = intent.getIntExtra("USER_MIN", 1000);
				mNotiHandler.postDelayed(mNotiRunnable, mInterval * DateUtils.MINUTE_IN_MILLIS);
			}
		}
	};

	Runnable mNotiRunnable = new Runnable() {
		@Override
		public void run() {
			Calendar c = Calendar.getInstance();
			int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			// A window whose start is after its end wraps past midnight. With start 1320 and end
			// 360, 23:30 (1410) and 05:00 (300) pass, but 12:00 (720) does not.
			boolean inTime = mStart <= mEnd ? (now >= mStart && now <= mEnd) : (now >= mStart || now <= mEnd);
			if (inTime)
				showStudyNoti();
			// Reposts itself after every run, inside the window or not, until the receiver or
			// onDestroy removes it.
			mNotiHandler.postDelayed(this, mInterval * DateUtils.MINUTE_IN_MILLIS);
		}
	};

	void showStudyNoti() {
		ArrayList<Word> words = new ArrayList<Word>();
		// Collects study words from sets 1 to 3 whose difficulty is at least mUserMin. If none
		// qualify, no notification is shown.
		for (int i = 1; i <= 3; i++)
			for (Word w : ConstWordSet.getWordSet(i, "", "").getStudyWords())
				if (w.getmDifficulty() >= mUserMin)
					words.add(w);
		if (words.isEmpty())
			return;
		Word word = words.get(new Random().nextInt(words.size()));
		// On API 26 and later the builder needs the channel id; earlier versions use the old
		// constructor.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(word.getmWordWithoutRelation())
				.setContentText(word.getmMeaning())
				.setAutoCancel(true);
		mNotiManager.notify(NOTI_ID, builder.build());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mClipboard.addPrimaryClipChangedListener(mPrimaryChangeListener);
		// The engine starts asynchronously, and English is set only if initialisation succeeds.
		mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS)
					mTts.setLanguage(Locale.ENGLISH);
			}
		});
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mNotiManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "단어 알림", NotificationManager.IMPORTANCE_DEFAULT));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calreren.hackerdic.SHOWNOTISTUDY");
		filter.addAction("com.calreren.hackerdic.CLOSENOTISTUDY");
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mNotiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mNotiReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// Releases what onCreate set up, plus any pending timer and shown notification, before the
		// service goes away.
		mClipboard.removePrimaryClipChangedListener(mPrimaryChangeListener);
		unregisterReceiver(mNotiReceiver);
		mNotiHandler.removeCallbacks(mNotiRunnable);
		mNotiManager.cancel(NOTI_ID);
		mTts.shutdown();
		super.onDestroy();
	}
}
