/*
 * Full-screen activity that hosts a ViewGapping view and passes three intent strings to its start
 * call. It closes itself when start returns anything other than "0", or when the result listener
 * reports type 100 with message 6, 7 or 9. The activity's pause, resume and destroy callbacks are
 * forwarded to the view.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.rentanix.adlib.gapping.util.GappingLogger;
import com.rentanix.adlib.gapping.view.ResultListener;
import com.rentanix.adlib.gapping.view.ViewGapping;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 3D 광고 화면. Intent 의 ENGINE_VERSION, ENGINE_PATH, CONTENTS_PATH (GappingAdLoader 가 알려 준 pak_path) 문자열로 ViewGapping 을 시작한다.
 */
public class AdlibDialogActivity extends Activity {

	private ViewGapping mViewGapping;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mViewGapping = new ViewGapping(this, null);
		setContentView(mViewGapping, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Map<String, String> params = new HashMap<String, String>();
		for (String key : new String[] { "ENGINE_VERSION", "ENGINE_PATH", "CONTENTS_PATH" }) {
			// A missing extra is stored as a null value under its key.
			params.put(key, getIntent().getStringExtra(key));
		}
		String result = mViewGapping.start(this, new ResultListener() {
			@Override
			public void onResult(int type, String message) {
				GappingLogger.info("onResult : " + type + ", " + message);
				if (type == 100 && (message.equals("6") || message.equals("7") || message.equals("9"))) {
					finish();
				}
			}
		}, params);
		GappingLogger.info("start : " + result);
		if (!result.equals("0")) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		// The view is paused before super.onPause and resumed after super.onResume, so it runs
		// only while the activity is fully active.
		mViewGapping.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewGapping.onResume();
	}

	@Override
	protected void onDestroy() {
		mViewGapping.onDestroy();
		super.onDestroy();
	}
}
