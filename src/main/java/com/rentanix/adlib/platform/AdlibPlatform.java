/*
 * Holds the SDK's process-wide state in a lazily created singleton: a device id, the AdConfig
 * received from the server, and helpers shared by the ad code. init settles the id, sets the
 * storage folders and starts the image loader. It then posts the common parameters to the config
 * URL through FormPostTask. The reply arrives later on a Handler that parses it into adConfig,
 * copies the approved and video flags into AdlibConfig, marks the config as loaded, and triggers
 * gapping cleanup and an engine update check. Until that happens, adConfig stays empty.
 */
package com.rentanix.adlib.platform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.gapping.GappingManager;
import com.rentanix.adlib.gapping.util.GappingPaths;
import com.rentanix.adlib.http.FormPostTask;
import com.rentanix.adlib.util.LogUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AdlibPlatform {
	private static final String PREFS = "ADLIB_SDK";
	static AdlibPlatform instance = null;

	public static AdlibPlatform getInstance() {
		if (instance == null)
			instance = new AdlibPlatform();
		return instance;
	}

	/** 광고 플랫폼의 설정 (serverConfig도 같은 설정) */
	public final AdConfig adConfig = new AdConfig();
	public final AdConfig serverConfig = adConfig;
	/**
	 * Both flags become true together, and only after the reply parses as JSON; a failed request
	 * or bad JSON leaves them false.
	 */
	public boolean configLoaded = false;
	public boolean initializedConfig = false;
	public String udid = null;

	/**
	 * SDK 시작: 공통 파라미터를 광고 플랫폼의 설정 주소(configUrl)에 POST하고 받은 JSON 설정으로 준비한다.
	 * 설정 키: approved, video, main_ad_url, sub_ad_url, ad_url, demo_url, gapping_url, gapping_demo_url,
	 * engine_version, engine_length, engine_url, wifi_only, banner_3d, inters_3d
	 */
	@SuppressLint("HandlerLeak")
	public void init(Context context, String configUrl) {
		final Context app = context.getApplicationContext();
		udid = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When the secure Android id is unavailable, a random UUID is generated once and stored in
		// the ADLIB_SDK preferences, so later launches reuse the same id.
		if (udid == null) {
			udid = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("udid", null);
			if (udid == null) {
				udid = UUID.randomUUID().toString();
				app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("udid", udid).apply();
			}
		}
		adConfig.filesDir = app.getFilesDir().getPath();
		AdlibConfig.getInstance().setDataDir(new File(app.getFilesDir(), "adlib"));
		GappingPaths.basePath = new File(app.getFilesDir(), "adlib3d").getPath();
		// The image loader is a global singleton, so it is configured here only if nothing else
		// has initialised it, with memory and disk caching on by default.
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).defaultDisplayImageOptions(options).build());
		}

		// The no-argument constructor binds this Handler to the looper of the thread that calls
		// init, so init must run on a thread with a Looper; the reply from FormPostTask's worker
		// thread is parsed on that looper.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An error text from FormPostTask arrives as what 1; anything other than 2 is
				// logged and the config stays unloaded.
				if (msg.what != 2) {
					LogUtil.getInstance().error(AdlibPlatform.class, "[init] config: " + msg.obj);
					return;
				}
				try {
					adConfig.json = new JSONObject((String) msg.obj);
					AdlibConfig.getInstance().approved = adConfig.json.optBoolean("approved", false);
					AdlibConfig.getInstance().videoEnabled = adConfig.json.optBoolean("video", false);
					configLoaded = true;
					initializedConfig = true;
					// These run only after adConfig.json and the flags are set, so they see the
					// newly loaded settings.
					GappingManager.deleteStaleResources(app);
					GappingManager.getInstance().checkEngineUpdate();
				} catch (Exception e) {
					LogUtil.getInstance().exception(AdlibPlatform.class, e);
				}
			}
		};
		try {
			// The entity constructor can throw for an unsupported encoding, which is why this is
			// caught here; network errors arrive later through the Handler instead.
			new FormPostTask(handler).post(configUrl, new UrlEncodedFormEntity(getCommonParams(app), "UTF-8"));
		} catch (Exception e) {
			LogUtil.getInstance().exception(getClass(), e);
		}
	}

	/** 모든 요청이 보내는 기기와 앱의 파라미터 */
	public List<NameValuePair> getCommonParams(Context context) {
		// Built fresh on each call; udid is whatever init set, and null if init has not run.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("udid", udid));
		params.add(new BasicNameValuePair("app", context.getPackageName()));
		params.add(new BasicNameValuePair("os", "android"));
		params.add(new BasicNameValuePair("osver", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		return params;
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes as 32 characters, with each byte written as
	 * two digits (a byte of 0x0a becomes "0a"); any failure, including a null text, returns null.
	 */
	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 이미지를 Universal Image Loader의 캐시에 올린다: Handler에 what 1 (성공) 또는 what 0 (실패) */
	public void loadImage(String url, final Handler handler, Context context) {
		// 대상마다 다른 id (URL이 아니라): 같은 URL을 동시에 불러도 서로 취소하지 않는다
		ImageLoader.getInstance().displayImage(url, new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (handler != null)
					handler.sendEmptyMessage(1);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		});
	}

	public boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only the Wi-Fi network; when there is no Wi-Fi entry, the result counts as not
		// connected.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * Returns 0 for a key that was never saved, so a caller cannot tell an unset key from a stored
	 * 0.
	 */
	public long getDefaultLong(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, 0);
	}

	public void saveDefaultLong(Context context, String key, long value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}
}
