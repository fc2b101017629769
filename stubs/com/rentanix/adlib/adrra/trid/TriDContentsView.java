// Stand-in for the adrra TriD engine's contents view, an OpenGL renderer no registry serves.
// It DRAWS NOTHING (no renderer, no GL thread): goToApp reports play/ready when the contents file exists,
// notify("action", "play") reports play/end right after, and every notify goes to the log.
package com.rentanix.adlib.adrra.trid;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;

public class TriDContentsView extends GLSurfaceView {
	private final OnNotifyListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public TriDContentsView(Context context, AttributeSet attrs, Handler events, String options,
			OnNotifyListener listener, String enginePath, boolean translucent, boolean localEngine) {
		super(context, attrs);
		this.listener = listener;
	}

	public void goToApp(String path, String options) {
		if (path != null && new File(path).exists()) {
			listener.onNotify("play", "ready");
		}
	}

	public int notify(String key, String value) {
		Log.d("TriD", key + "=" + value);
		if ("action".equals(key) && "play".equals(value)) {
			handler.post(new Runnable() {
				public void run() {
					listener.onNotify("play", "end");
				}
			});
		}
		return 0;
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Empty, unlike GLSurfaceView, which pauses its render thread here.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void requestRender() {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
