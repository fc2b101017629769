/*
 * Hosts a 3D ad player inside a layout and reports its progress to a ResultListener as numeric
 * codes. start validates three paths, builds a container, creates two main-looper handlers and
 * checks the device and engine through a TriDLoader. When message 0 reaches eventHandler, it
 * builds a TriDContentsView for the contents path and adds it to the container. A "ready"
 * notification from that view triggers message 100, which starts playback and, for non-banner
 * contents, adds replay, sound and close buttons. The muted and vibrateMode flags are shared by
 * the ringer check, the sound button and updateSoundIcon.
 */
package com.rentanix.adlib.gapping.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.adrra.trid.OnNotifyListener;
import com.rentanix.adlib.adrra.trid.TriDContentsView;
import com.rentanix.adlib.adrra.trid.TriDLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentanix.adlib.gapping.util.GappingLogger;
import com.rentanix.adlib.gapping.util.ParamUtil;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ViewGapping extends LinearLayout {
	String engineVersion = "", enginePath = "";
	private String contentsPath = "";
	/**
	 * ready is set by the contents view's notifications and read by the 4-second timer thread
	 * scheduled on message 0. muted decides the "sound" value sent to the view.
	 */
	boolean vibrateMode = false, muted = false, ready = false;
	/**
	 * Static, so every instance shares the last local-engine answer from a loader or the fallback
	 * path.
	 */
	static boolean localEngine = false;
	TriDLoader triDLoader;
	TriDContentsView contentsView;
	Context context;
	Activity activity;

	ResultListener listener;
	RelativeLayout.LayoutParams contentsParams;
	RelativeLayout container;
	private LinearLayout controlBar;
	private ImageView soundButton;
	private int buttonSizeDp = 35;

	Handler eventHandler, stateHandler;

	// Logs each result and passes it on to the current listener
	protected ResultListener forwardingListener = new ResultListener() {
		@Override
		public final void onResult(int type, String message) {
			GappingLogger.debug("result : " + String.valueOf(type));
			GappingLogger.debug("message : " + message);
			if (ViewGapping.this.listener != null) {
				ViewGapping.this.listener.onResult(type, message);
			}
		}
	};

	public ViewGapping(Context context, AttributeSet attrs) {
		super(context, attrs);
		GappingLogger.trace("{");
		this.context = context;
		GappingLogger.trace("}");
	}

	public void onPause() {
		GappingLogger.trace("{");
		if (this.contentsView != null) {
			this.contentsView.onPause();
		}
		GappingLogger.trace("}");
	}

	public void onResume() {
		GappingLogger.trace("{");
		if (this.contentsView != null) {
			this.contentsView.onResume();
			this.updateSoundIcon();

			if (!this.contentsView.isFocused())
				this.contentsView.requestFocus();

			this.contentsView.requestRender();
		}
		GappingLogger.trace("}");
	}

	/**
	 * Reports (100,"8") only when a contents view was created, then releases it. Nulling the
	 * listener afterwards silences any later timer, handler or button callbacks.
	 */
	public void onDestroy() {
		GappingLogger.trace("{");

		if (this.contentsView != null) {
			if ( this.listener != null) {
				this.listener.onResult(100, "8");
			}
			this.contentsView.release();
		}
		this.listener = null;
		GappingLogger.trace("}");
	}

	/**
	 * Returns "1" when any path is empty, "4" when the engine check fails, "2" on an exception
	 * during setup, and "0" otherwise. Playback itself starts later, asynchronously, through
	 * eventHandler.
	 */
	public final String start(final Activity activity, ResultListener listener, Map<String, String> params) {
		GappingLogger.trace("{");
		GappingLogger.info("LEGIO REQ");

		// activity is still unassigned here on a first call unless setActivity ran, so setDim's
		// catch absorbs that case.
		this.setDim();

		ParamUtil.init();
		this.engineVersion = ParamUtil.orDefault(params.get("ENGINE_VERSION"), "");

		ParamUtil.init();
		this.enginePath = ParamUtil.orDefault(params.get("ENGINE_PATH"), "");

		ParamUtil.init();
		this.contentsPath = ParamUtil.orDefault(params.get("CONTENTS_PATH"), "");

		String result;
		// The three checks share one code, so the returned "1" does not say which path was empty.
		if (this.engineVersion.equals("")) {
			result = "1";
			GappingLogger.error("path does not exist");
		} else if (this.enginePath.equals("")) {
			result = "1";
			GappingLogger.error("path does not exist");
		} else if (this.contentsPath.equals("")) {
			result = "1";
			GappingLogger.error("path does not exist");
		}
		else {
			this.activity = activity;

			try {
				this.listener = listener;

				if (this.listener != null) {
					this.listener.onResult(100, "1");
				}

				this.container = new RelativeLayout(activity);
				this.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

				// The container is attached on the UI thread. A failure there reports (100,"7")
				// but does not change the returned result.
				activity.runOnUiThread(new Runnable() {
					public final void run() {
						try {
							addView(ViewGapping.this.container);
						}
						catch(Exception e) {
							if (ViewGapping.this.listener != null) {
								ViewGapping.this.listener.onResult(100, "7");
							}

							GappingLogger.error("Exception : " + e.toString());
						}
					}

				});

				// Both handlers must exist before isEngineReady runs, because it passes them into
				// the TriDLoader constructor.
				eventHandler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						GappingLogger.trace("{");
						GappingLogger.debug("msg.what : " + msg.what);
						switch (msg.what) {

						// Message 0 builds and loads the contents view. Its 4000 ms timer reports
						// (100,"7") if no "tap" or "ready" notification has set ready by then. The
						// timer runs on its own thread, not the main looper.
						case 0:
							final ViewGapping gapping = ViewGapping.this;
							final String path = gapping.contentsPath;
							GappingLogger.trace("{");
							GappingLogger.debug("path : " + path);
							final Timer timer = new Timer();
							timer.schedule(new TimerTask(){
								public void run() {
									timer.cancel();
									if (gapping.listener != null) {
										if (!gapping.ready) {
											if (gapping.listener != null) {
												gapping.listener.onResult(100, "7");
											}
										}
										GappingLogger.info("readyState : " + String.valueOf(gapping.ready));
									}
								}
							}, 4000L);

							// Banner paths get a full-width view 50 dp high, which is 100 px at
							// density 2.0. Other contents wrap their size.
							if (path.contains("banner")) {
								gapping.contentsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, gapping.dpToPx(50));
							}
							else {
								gapping.contentsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							}

							OnNotifyListener notifyListener = new OnNotifyListener() {
								// Null keys and values become "" so the equals checks cannot
								// throw. Every branch returns 0.
								public int onNotify(String key, String value) {
									if (key == null) {
										key = "";
									}
									if (value == null) {
										value = "";
									}
									GappingLogger.debug("key : " + key);
									GappingLogger.debug("value : " + value);

									if (key.equals("play")) {
										if (value.equals("tap")) {
											gapping.ready = true;
										} else if (value.equals("ready")) {
											gapping.ready = true;
											if (gapping.listener != null) {
												gapping.listener.onResult(100, "2");
											}
											gapping.eventHandler.sendEmptyMessage(100);
											GappingLogger.info("ready");
										} else if (value.equals("end")) {
											if (gapping.listener != null) {
												gapping.listener.onResult(100, "4");
											}
											GappingLogger.info("end");
										}
									}
									else if (key.equals("actn")) {
										if (value.equals("")) {
											GappingLogger.error("value does not exist");
										}
										else if (value.equals("close")) {
											// close is not reported to the listener
										} else {
											if (gapping.listener != null) {
												gapping.listener.onResult(200, value);
											}
										}
									}
									else if (key.equals("point")) {
										// point notifications are ignored
									}
									else {
										GappingLogger.error("Unknown key : " + key + " (value : " + value + ")");
									}
									return 0;
								}
							};

							// isEngineReady normally creates the loader already. This covers a
							// case where it is still null, and a constructor failure is only
							// logged.
							if (gapping.triDLoader == null) {
								GappingLogger.warn("tridloader is null");
								try {
									gapping.triDLoader = new TriDLoader(gapping.context, gapping.eventHandler, gapping.engineVersion, gapping.enginePath, gapping.stateHandler);
								}catch(Exception e) {
									GappingLogger.warn("Exception : " + e.toString());
								}
							}
							if (gapping.triDLoader == null) {
								GappingLogger.error("tridloader is null");
							}
							else {
								gapping.enginePath = gapping.triDLoader.getEnginePath();
								localEngine = gapping.triDLoader.isLocalEngine();
							}
							// With no engine path from the loader, a path is built under the app's
							// files directory. For example, version "3" gives
							// ".../files/tridadrra3", and localEngine becomes false.
							if (gapping.enginePath.equals("")) {
								GappingLogger.debug("tridloader is none : try set value...");
								gapping.enginePath = gapping.context.getFilesDir().getPath() + "/tridadrra" + gapping.engineVersion;
								localEngine = false;
							}
							GappingLogger.info("engine_path : " + gapping.enginePath);
							GappingLogger.info("is_local_engine : " + String.valueOf(localEngine));

							try {
								// A missing engine file reports (100,"6") and creates no view, so
								// the goToApp step below is skipped.
								boolean fileExists = new File(gapping.enginePath).exists();
								if (fileExists) {
									gapping.contentsView = new TriDContentsView(gapping.context, null, null, null, notifyListener, gapping.enginePath, false, localEngine);

									gapping.contentsView.setZOrderOnTop(false);

									gapping.contentsView.setFocusable(true);
									gapping.contentsView.setFocusableInTouchMode(true);

									// Views must be added on the UI thread. The add is posted, so
									// goToApp below can run before the view is attached.
									gapping.activity.runOnUiThread(new Runnable() {
										public final void run() {
											try {
												gapping.container.addView(gapping.contentsView, gapping.contentsParams);
											}
											catch(Exception e) {
												if (gapping.listener != null) {
													gapping.listener.onResult(100, "7");
													GappingLogger.error("Exception : " + e.toString());
												}
											}
										}
									});
								}
								else {
									if (gapping.listener != null) {
										gapping.listener.onResult(100, "6");
									}
									GappingLogger.error("internal-engine does not exist");
								}
							}
							catch(Exception e) {
								if (gapping.listener != null) {
									gapping.listener.onResult(100, "7");
								}
								GappingLogger.error("Exception : " + e.toString());
							}

							if (gapping.contentsView != null) {
								gapping.contentsView.setVisibility(View.VISIBLE);
								gapping.contentsView.goToApp(path, null);
								GappingLogger.info("gotoapp [" + path + "]");
							}
							GappingLogger.trace("}");
							break;

						// Message 100 is sent on the "ready" notification. It tells the view to
						// play and applies the current mute state before reporting (100,"3").
						case 100:
							if (ViewGapping.this.contentsView == null) {
								if (ViewGapping.this.listener != null) {
									ViewGapping.this.listener.onResult(100, "7");
									GappingLogger.error("triDContentsView is null");
								}
								break;
							}
							ViewGapping.this.contentsView.notify("action", "play");
							ViewGapping.this.contentsView.notify("sound", (ViewGapping.this.muted) ? "off" : "on");
							if (ViewGapping.this.listener != null) {
								ViewGapping.this.listener.onResult(100, "3");
							}
							GappingLogger.info("try play...");

							// Only non-banner contents get the control bar.
							if (!ViewGapping.this.contentsPath.contains("banner")) {

								GappingLogger.trace("{");

								Context context = ViewGapping.this.context;
								ImageView btnReplay = new ImageView(context);

								ImageLoader.getInstance().displayImage("assets://adlib/gapping_btn_replay.png", btnReplay);
								btnReplay.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Replay re-sends the sound state, since the muted flag
										// may have changed since playback started.
										ViewGapping.this.contentsView.notify("Replay", "");
										ViewGapping.this.contentsView.notify("sound", (ViewGapping.this.muted) ? "off" : "on");
										if (ViewGapping.this.listener != null) {
											ViewGapping.this.listener.onResult(100, "5");
										}
										GappingLogger.info("replay");
									}
								});

								ViewGapping.this.soundButton = new ImageView(context);
								ViewGapping.this.updateSoundIcon();
								ViewGapping.this.soundButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Tapping leaves vibrate mode for good and toggles muted.
										// From vibrate mode (muted=true), the first tap gives
										// muted=false and the sound-on icon.
										ViewGapping.this.vibrateMode = false;
										ViewGapping.this.muted = !ViewGapping.this.muted;
										ViewGapping.this.updateSoundIcon();
									}

								});

								ImageView btnClose = new ImageView(context);

								ImageLoader.getInstance().displayImage("assets://adlib/gapping_btn_close.png", btnClose);
								btnClose.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										if (ViewGapping.this.listener != null) {
											ViewGapping.this.listener.onResult(300, "0");
										}

										((AdlibDialogActivity)ViewGapping.this.activity).finish();
									}
								});

								ViewGapping.this.controlBar = new LinearLayout(context);
								LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

								ViewGapping.this.controlBar.setOrientation(LinearLayout.HORIZONTAL);
								ViewGapping.this.controlBar.setGravity(Gravity.RIGHT);

								ViewGapping.this.controlBar.addView(btnReplay);
								ViewGapping.this.controlBar.addView( ViewGapping.this.soundButton);
								ViewGapping.this.controlBar.addView(btnClose);

								// The bar is added on the handler's main looper thread, after the
								// contents view, so it sits above it in the RelativeLayout.
								ViewGapping.this.container.addView( ViewGapping.this.controlBar, buttonParams);

								GappingLogger.trace("}");
							}

							ViewGapping.this.setDim();
							break;
						}
						GappingLogger.trace("}");
					}

				};

				stateHandler = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						GappingLogger.trace("{");
						GappingLogger.debug("msg.what : " + msg.what);
						GappingLogger.error("LEGIO msg.what : " + msg.what);
						// Only loader state 2 is reported, as (100,"9"). The other states are just
						// logged.
						int state = triDLoader.getState();
						switch(state) {
							case 0:
								break;

							case 1:
								break;

							case 2:
								if (ViewGapping.this.listener != null) {
									ViewGapping.this.listener.onResult(100, "9");
								}
								break;

							default:
								break;
						}
						GappingLogger.debug("triDLoader state : " + String.valueOf(state));
						GappingLogger.trace("}");
					}
				};

				this.container.setVisibility(View.VISIBLE);

				if (isEngineReady()) {
					result = "0";
					if (!this.contentsPath.contains("banner")) {
						GappingLogger.trace("{");
						// Silent and vibrate both start muted. Normal starts unmuted, and an
						// unknown mode leaves the flags at their current values.
						int mode = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
						if (mode == AudioManager.RINGER_MODE_SILENT) {
							GappingLogger.debug("AudioManager.RINGER_MODE_SILENT");
							this.vibrateMode = false;
							this.muted = true;
						} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
							GappingLogger.debug("AudioManager.RINGER_MODE_VIBRATE");
							this.vibrateMode = true;
							this.muted = true;
						} else if (mode == AudioManager.RINGER_MODE_NORMAL) {
							GappingLogger.debug("AudioManager.RINGER_MODE_NORMAL");
							this.vibrateMode = false;
							this.muted = false;
						}
						else {
							GappingLogger.debug("AudioManager.unknown");
							GappingLogger.debug("AudioManager.getRingerMode() : " + String.valueOf(mode));
						}
						AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
						// Active music playback forces muted regardless of the ringer mode.
						if (am.isMusicActive())
						{
							GappingLogger.info("music active");
							this.muted = true;
						}
						GappingLogger.trace("}");
					}
				}
				else {
					result = "4";
				}
			}
			catch(Exception e) {
				result = "2";
				GappingLogger.error("Exception : " + e.toString());
			}
		}

		GappingLogger.debug("result : " + result);
		GappingLogger.trace("}");

		return result;
	}

	/**
	 * The icon priority is vibrate, then muted, then on. In vibrate mode the view still receives
	 * "off", because muted is also true. Exceptions are logged and not rethrown.
	 */
	final void updateSoundIcon() {
		GappingLogger.trace("{");
		try {
			// soundButton stays null until message 100 builds the control bar for non-banner
			// contents.
			if (this.soundButton == null) {
				// banner contents have no sound button
			} else if (this.vibrateMode) {
				ImageLoader.getInstance().displayImage("assets://adlib/gapping_vib_mode.png", this.soundButton);
			} else if (this.muted) {
				ImageLoader.getInstance().displayImage("assets://adlib/gapping_sound_off.png", this.soundButton);
			} else {
				ImageLoader.getInstance().displayImage("assets://adlib/gapping_sound_on.png", this.soundButton);
			}

			if (this.contentsView != null) {
				this.contentsView.notify("sound", (this.muted) ? "off" : "on");
			}
		}
		catch(Exception e) {
			GappingLogger.error("Exception : " + e.toString());
		}
		GappingLogger.trace("}");
	}

	/**
	 * True when the device supports OpenGL ES 2.0 or later and the new loader reports ready() or
	 * is in state 0 or 1. Any exception while reading the state yields false. Each call replaces
	 * triDLoader with a new instance.
	 */
	private boolean isEngineReady() {
		GappingLogger.trace("{");
		boolean result = false;

		GappingLogger.trace("{");
		ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
		GappingLogger.trace("}");

		// reqGlEsVersion holds the major version in its upper 16 bits, so 131072 (0x20000) means
		// ES 2.0.
		boolean glEs2Supported = cfgInfo.reqGlEsVersion >= 131072;
		if (glEs2Supported) {
			if (this.context == null) {
				GappingLogger.error("context is null");
			}
			else {
				this.triDLoader = new TriDLoader(this.context, this.eventHandler, this.engineVersion, this.enginePath, this.stateHandler);
			}

			if (this.triDLoader != null) {
				result = this.triDLoader.ready();
				if (!result) {
					try {
						int state = this.triDLoader.getState();
						GappingLogger.trace("state ::: " + state);
						if (state == 0 || state == 1) {
							result = true;
						}
						GappingLogger.debug("state : " + String.valueOf(state));
					} catch (Exception e) {
						result = false;
					}
				}
			}
			else {
				result = false;
			}
		} else {
			GappingLogger.error("Check the GLES version used by an application");
			result = false;
		}

		GappingLogger.debug("resut : " + String.valueOf(result));
		GappingLogger.trace("}");
		return result;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 35 dp at density
	 * 1.5 is 52.5, plus 0.5 gives 53.0, which becomes 53 px.
	 */
	public final int dpToPx(int dps) {
		return (int)(dps * this.context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * Clears FLAG_DIM_BEHIND on the activity window so content behind it is not dimmed. Any
	 * exception, such as a null activity, is ignored.
	 */
	public void setDim() {
		GappingLogger.trace("{");
		try {
			this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		catch(Exception e) {
		}
		GappingLogger.trace("}");
	}

	/**
	 * Lets the host supply the activity before start, so start's first setDim call has a window to
	 * act on.
	 */
	public void setActivity(Activity act) {
		this.activity = act;
	}
}
