/*
 * Runs native ad requests as a lazily created singleton. requestAd posts form-encoded parameters
 * to the ad server, parses the JSON reply on a Handler, loads the icon, image or video files an ad
 * needs, and then calls the listener's onAdLoaded or onAdError. Outcomes without a usable ad are
 * recorded in cacheEntries under an MD5 of the URL plus the encoded body. While such an entry is
 * fresh, the same request is answered from it with the stored error code instead of going to the
 * network. The class also keeps at most four registered MediaPlayers and converts ad JSON into
 * item objects.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibVideoPlayer;
import com.rentanix.adlib.http.FormPostTask;
import com.rentanix.adlib.http.HttpFetchTask;
import com.rentanix.adlib.nativead.aditem.AdItem;
import com.rentanix.adlib.nativead.aditem.ImageAdItem;
import com.rentanix.adlib.nativead.aditem.VideoAdItem;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.NetworkConfig;
import com.rentanix.adlib.util.ImageDownloader;
import com.rentanix.adlib.util.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdManager {
	
	public static NativeAdManager instance = null;
	/**
	 * Creates the instance on first call; its context stays null until a NativeAdLoader is
	 * constructed with one.
	 */
	public static NativeAdManager getInstance() {
		if (instance == null) {
			instance = new NativeAdManager();
		}
		return instance;
	}
	
	/**
	 * Set by NativeAdLoader's constructor and used for the common request params, for starting the
	 * video activity and for loading images.
	 */
	Context context = null;
	
	/**
	 * Maps the MD5 of a URL to the body fetched by a caching HttpFetchTask; isResolved checks
	 * membership here.
	 */
	public Hashtable<String, String> resolvedUrls = new Hashtable<String, String>();
	/**
	 * Keyed by the cacheKey built in requestAd; only cacheResult writes entries here.
	 */
	public Hashtable<String, AdCacheEntry> cacheEntries = new Hashtable<String, AdCacheEntry>();
	public Queue<JSONObject> pendingAds = new LinkedList<JSONObject>();
	/**
	 * Players added through registerPlayer, oldest at the head.
	 */
	public Queue<MediaPlayer> mediaPlayers = new LinkedList<MediaPlayer>();
	
	/**
	 * 요청한 광고 목록 가져오는 AsyncTask를 실행
	 * @param params 광고목록 요청에 필요한 데이터 (url, mediaKey, adListener 등)
	 */
	public final void requestAd(JSONObject params) {

		try {
			final AdListener adListener = (AdListener) params.get("adListener");
			String url = params.getString("url");
			String mediaKey = params.getString("mediaKey");
			int type = params.getInt("type");
			int count = params.getInt("count");
			int prod = params.getInt("prod");
			String force = null;
			if (!params.isNull("force")) {
				force = params.getString("force");
			}

			// With a zero count the method returns quietly and the listener gets no callback.
			if (url == null || mediaKey == null || count == 0 || adListener == null) {
				return;
			}

			List<NameValuePair> data = AdlibPlatform.getInstance().getCommonParams(this.context);
			data.add(new BasicNameValuePair("key", mediaKey));
			data.add(new BasicNameValuePair("type", String.valueOf(type)));
			data.add(new BasicNameValuePair("count", String.valueOf(count)));
			data.add(new BasicNameValuePair("prod", String.valueOf(prod)));
			if (force != null) {
				data.add(new BasicNameValuePair("force", force));
			}
			if (!params.isNull("isHouseAd") && params.getBoolean("isHouseAd")) {
				data.add(new BasicNameValuePair("house", "Y"));
			}

			UrlEncodedFormEntity urlEnc = new UrlEncodedFormEntity(data, "UTF-8");
			// The key covers the URL and every form field, so any change in the common params or
			// in the fields added above gives a separate cache entry.
			final String cacheKey = AdlibPlatform.md5(url + "?"
					+ EntityUtils.toString(urlEnc));

			// A Handler built without a Looper binds to the calling thread's looper, so requestAd
			// must run on a thread that has one. Message 2 is handled as success with the body in
			// obj, and message 1 as an HTTP error.
			final Handler handler = new Handler() {
				@Override
				public final void handleMessage(final Message msg) {
					AdListener adListener = null;
					try {
						// Read again from params inside the handler; if the lookup fails it stays
						// null and every listener callback below is skipped.
						adListener = (AdListener)params.get("adListener");
					} catch (JSONException e) {
					}

					switch (msg.what) {
					case 2:
						LogUtil.getInstance().info(this.getClass(), "HTTP Connection : Success");
						String result = (String) msg.obj;
						try {

							LogUtil.getInstance().debug(this.getClass(), "result:" + result);
							JSONObject resObj = new JSONObject(result);

							String res = resObj.getString("result");
							boolean notFound = true;
							int interval = -1;
							// Only result "0" is parsed; any other value falls through with
							// notFound still true and is cached as code 200.
							if (res.equals("0")) {
								JSONObject data = resObj.getJSONObject("data");
								if (!data.isNull("interval")) {
									interval = data.getInt("interval");
								}
								boolean isDemoAd = false;
								if (!params.isNull("isDemo") && params.getBoolean("isDemo")) {
									isDemoAd = true;
								}
								boolean isFullVideo = false;
								if (!params.isNull("isFullVideo") && params.getBoolean("isFullVideo")) {
									isFullVideo = true;
								}
								boolean isVtmAd = false;
								// prod 3 takes the branch that loads media for every ad in the
								// list.
								if (params.getInt("prod") == 3) {
									isVtmAd = true;
								}

								JSONArray jsonArray = data.getJSONArray("ads");
								if (jsonArray != null && jsonArray.length() != 0) {
									notFound = false;
									// isFullVideo comes only from params; when it is set, only the
									// first ad is used and it must be a video.
									if (isFullVideo) {
										JSONObject adObj = jsonArray.getJSONObject(0);
										int adType = adObj.getInt("type");
										if (adType == 2) {
											// video
											JSONObject contents = adObj.getJSONObject("contents");
											if (isFullVideo) {
												// Launches the player activity at once with the
												// click, report and play URLs, then signals the load
												// and fires the show report.
												Intent i = new Intent(context, AdlibVideoPlayer.class);
												Bundle b = new Bundle();
												b.putString("clk_url", adObj.getString("clk"));
												b.putString("v_report_url", adObj.getString("time"));
												b.putString("play_url", contents.getString("main"));
												b.putInt("force_time", contents.getInt("force"));
												b.putString("btnText", contents.getString("btn"));
												b.putInt("inventory", 3);
												i.putExtras(b);
												context.startActivity(i);

												if (adListener != null) {
													adListener.onAdLoaded(adObj);
												}
												// show report 바로 호출
												new HttpFetchTask().execute(adObj.getString("show"));
											}
										} else {
											if (adListener != null) {
												adListener.onAdError(200);
											}
										}
									} else if (isVtmAd) {
										notFound = false;
										// Each ad calls the listener on its own, so one response
										// can produce several onAdLoaded or onAdError calls.
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject adObj = jsonArray.getJSONObject(i);
											if (adObj.getInt("type") == 2) {
												JSONObject videoObj = adObj.getJSONObject("contents");

												String thumb = videoObj.getString("thumb");
												int length = videoObj.getInt("length");

												if (thumb == null) {
													LogUtil.getInstance().warn(NativeAdManager.this.getClass(), "thumbVideoUrl is null!");
													if (adListener != null) {
														adListener.onAdError(200);
													}
												} else {
													// A thumb file already on disk with the expected
													// length is not downloaded again; only the icon is
													// loaded.
													if (getValidDataFile(thumb, length) != null) {
														loadMedia(adListener, adObj, new String[]{videoObj.getString("icon")}, new String[]{});
													} else {
														loadMedia(adListener, adObj, new String[]{videoObj.getString("icon")}, new String[]{thumb});
													}
												}
											}
											else if (adObj.getInt("type") == 1){
												JSONObject imageObj = adObj.getJSONObject("contents");
												
												String iconUrl = imageObj.getString("icon");
												String mainUrl = imageObj.getString("main");
												loadMedia(adListener, adObj, new String[]{iconUrl, mainUrl}, new String[]{});
											}
											else {
												LogUtil.getInstance().warn(NativeAdManager.this.getClass(), "Type is not define.");
												if (adListener != null) {
													adListener.onAdError(200);
												}
											}
										}
									}
									else {
										int pos = 0;
										if (isDemoAd) {
											Random random = new Random();
											// Demo requests ask for four ads and one is picked at
											// random; for example, with three ads pos is 0, 1 or
											// 2.
											pos = random.nextInt(jsonArray.length());
										}
										JSONObject adObj = jsonArray.getJSONObject(pos);
										if (adObj.getInt("type") == 2) {
											JSONObject videoObj = adObj.getJSONObject("contents");

											String thumb = videoObj.getString("thumb");

											if (thumb == null) {
												if (adListener != null) {
													adListener.onAdError(200);
												}
											} else {
												// Here onAdLoaded is called only when the thumb file
												// is already valid; otherwise the listener gets 200
												// and the download runs for a later request.
												if (getValidDataFile(thumb, videoObj.getInt("length")) != null) {
													// valid video & image
													AdlibPlatform.getInstance().loadImage(videoObj.getString("icon"), null, context);

													if (adListener != null) {
														adListener.onAdLoaded(adObj);
													}

												} else {
													if (adListener != null) {
														adListener.onAdError(200);
													}
													// On a wifi-only config without wifi, the icon and
													// thumb downloads are skipped.
													if (AdlibPlatform.getInstance().adConfig.isWifiOnly() && !AdlibPlatform.getInstance().isWifiConnected(context)) {
														return;
													}
													// invalid video
													AdlibPlatform.getInstance().loadImage(videoObj.getString("icon"), null, context);

													new ImageDownloader().download(thumb, (Handler) null);
												}
											}
										} else if (adObj.getInt("type") == 1) {
											JSONObject imageObj = adObj.getJSONObject("contents");

											AdlibPlatform.getInstance().loadImage(imageObj.getString("icon"), null, context);
											AdlibPlatform.getInstance().loadImage(imageObj.getString("main"), null, context);

											if (adListener != null) {
												adListener.onAdLoaded(adObj);
											}
										}
										else {
											if (adListener != null) {
												adListener.onAdError(200);
											}
										}
									}
								}
							}

							// Reached when result is not "0" or the ads array is empty; a positive
							// server interval becomes the entry's ttl.
							if (notFound) {
								// empty
								cacheResult(cacheKey, 200, interval);
								if (adListener != null) {
									adListener.onAdError(200);
								}
							}
						} catch (Exception e) {

							LogUtil.getInstance().error(this.getClass(), e);

							// Parse failures are cached as 400 without a server interval.
							cacheResult(cacheKey, 400, -1);
							if (adListener != null) {
								adListener.onAdError(400);
							}
						}
						break;
					case 1:
						String obj = "";
						if(msg.obj != null) {
							obj = msg.obj.toString();
						}
						LogUtil.getInstance().warn(this.getClass(), "HTTP Connection : Error - " + obj);
						// Network failures are cached as 300, which moves the retry backoff index
						// forward.
						cacheResult(cacheKey, 300, -1);
						if (adListener != null) {
							adListener.onAdError(300);
						}
						break;
					default:
						break;
					}
				}
			};

			boolean cached = false;

			if (this.cacheEntries.containsKey(cacheKey)) {
				AdCacheEntry ace = this.cacheEntries.get(cacheKey);
				Date now = new Date();
				// Both outcomes of this branch remove the entry and let the request go out.
				if (ace.useServerInterval) {
					if (ace.timestamp.getTime() < now.getTime() - ace.serverInterval
							* 1000) {
						this.cacheEntries.remove(cacheKey);
					} else {
						this.cacheEntries.remove(cacheKey);
						cached = false;
					}
				} else {
					// A 300 entry blocks requests for NETWORK_INTERVAL[retryIndex] seconds. Once
					// that wait passes, the request is retried without removing the entry, so the
					// next failure can read its retryIndex.
					if (ace.resultCode == 300) {
						if (ace.timestamp.getTime() < now.getTime()
								- NetworkConfig.NETWORK_INTERVAL[ace.retryIndex] * 1000) {
							cached = false;
						} else {
							cached = true;
							if (adListener != null) {
								adListener.onAdError(ace.resultCode);
							}
						}
					} else {
						// Other codes block the request for ttl seconds. For example, with ttl 60,
						// an entry 30 seconds old reports its cached code, while one 90 seconds
						// old is removed and the request is sent again.
						if (ace.timestamp.getTime() < now.getTime() - ace.ttl
								* 1000) {
							this.cacheEntries.remove(cacheKey);
							cached = false;
						} else {
							cached = true;
							if (adListener != null) {
								adListener.onAdError(ace.resultCode);
							}
						}
					}
				}
			}

			if (!cached) {
				// Cache hits have already reported their error above, so only a miss or an expired
				// entry posts to the server.
				new FormPostTask(handler).post(url, urlEnc);
			}
		} catch (Exception e) {
			// Any failure before posting, including a missing param key, reports 100 if the
			// listener can still be read.
			try {
				AdListener adListener = (AdListener) params.get("adListener");
				if (adListener != null) {
					adListener.onAdError(100);
				}
			}
			catch (Exception e2) {
			}
			LogUtil.getInstance().error(this.getClass(), e);
		}
	}
	
	/**
	 * The file is named by the MD5 of the URL with a .data suffix in the SDK data directory, so
	 * the same URL always maps to the same path.
	 */
	public static String getDataFilePath(String url) {

		String name = AdlibPlatform.md5(url);
		return AdlibConfig.getInstance().getDataDir() + "/" + name + ".data";
	}
	
	/**
	 * Returns the path only when a regular file exists there; any error gives null.
	 */
	public static String getDataFile(String url) {

		String filename = getDataFilePath(url);
		try {
			if (filename != null) {
				File file = new File(filename);
				if (file.exists() && file.isFile()) {
					return filename;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A length of zero or less accepts any existing file. Otherwise the byte size must match
	 * exactly, and a file of another size counts as missing, so callers download it again.
	 */
	private static String getValidDataFile(String url, int length) {

		String filename = getDataFilePath(url);
		try {
			if (filename != null) {
				File file = new File(filename);
				if (file.exists() && file.isFile()) {
					if(length <= 0) {
						return filename;
					}
					
					if(file.length() == length) {
						return filename;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * True once a caching HttpFetchTask has stored a body for this URL.
	 */
	public final boolean isResolved(String url) {
		String hash = AdlibPlatform.md5(url);
		return this.resolvedUrls.containsKey(hash);
	}
	
	/**
	 * Before adding, the oldest players are removed, stopped and released until fewer than four
	 * remain, so the queue holds at most four after this call. For example, with four queued, one
	 * is released and the new player becomes the fourth.
	 */
	public final void registerPlayer(MediaPlayer player) {
		
		try {
			if (this.mediaPlayers.size() >= 4) {
				Iterator<MediaPlayer> iter = this.mediaPlayers.iterator();
				while (iter.hasNext()) {
					MediaPlayer mp = null;
					if (this.mediaPlayers.size() < 4) {
						break;
					}
					mp = iter.next();
					iter.remove();
					if (mp != null) {
						try {
							mp.stop();
							mp.release();
						} catch (Exception e) {
						}
					}
				}
				this.mediaPlayers.add(player);
			} else {
				this.mediaPlayers.add(player);
			}
		} catch (Exception e) {
			Log.e("ADLIB_SDK", "e:" + e.getMessage());
		}
	}
	
	/**
	 * Removes the player from the queue, then stops and releases it; each step swallows its own
	 * errors, so a failed removal still leads to a release.
	 */
	public final void releasePlayer(MediaPlayer player) {

		try {
			if (player != null) {
				if (this.mediaPlayers != null) {
					this.mediaPlayers.remove(player);
				}
			}
		} catch (Exception e) {
		}
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Every entry takes the local ttl path. ttl is set only for a positive server interval;
	 * otherwise it keeps the value AdCacheEntry starts with.
	 */
	private void cacheResult(String key, int code, int serverTtl) {
		try {
			if (this.cacheEntries == null) {
				this.cacheEntries = new Hashtable<String, AdCacheEntry>();
			}

			AdCacheEntry ace = new AdCacheEntry();
			ace.useServerInterval = false;
			ace.resultCode = code;
			ace.data = null;
			ace.timestamp = new Date();
			if (serverTtl > 0) {
				ace.ttl = serverTtl;
			}

			// Consecutive network failures step retryIndex through NETWORK_INTERVAL and wrap after
			// the last slot; with three intervals, old indexes 0, 1 and 2 become 1, 2 and 0. A
			// first failure keeps AdCacheEntry's initial index.
			if (code == 300) {
				AdCacheEntry oldAce = this.cacheEntries.get(key);
				if (oldAce != null) {
					if (oldAce.retryIndex < NetworkConfig.NETWORK_INTERVAL.length - 1) {
						ace.retryIndex = oldAce.retryIndex + 1;
					} else {
						ace.retryIndex = 0;
					}
				}
			}

			this.cacheEntries.put(key, ace);
		} catch (Exception e) {
			// 에러가 나도 그냥 넘어간다.
		}
	}
	
	/**
	 * Starts every image load and file download at once. onAdLoaded is called only after the
	 * handler has counted one what-1 message per image and one what-2 message per video file; any
	 * other message reports 200.
	 */
	private void loadMedia(AdListener adListener,
			final JSONObject adData, String[] iconAndImage, String[] videoUrlAndThumbVideoUrl) {
		int iconAndImageCount = iconAndImage.length;
		int videoUrlAndThumbVideoUrlCount = videoUrlAndThumbVideoUrl.length;
		
		Handler handler = new Handler() {
			int iconAndImageCounter = 0;
			int videoAndThumbCounter = 0;
			@Override
			public final void handleMessage(final Message msg) {
				switch (msg.what) {
				case 1:
					this.iconAndImageCounter++;
					break;
				case 2:
					this.videoAndThumbCounter++;
					break;
				default:
					if (adListener != null) {
						adListener.onAdError(200);
					}
					break;
				}
				// The check runs after each counted message, so onAdLoaded fires on the message
				// that completes both counts; for example, two images and no videos fire on the
				// second what-1.
				if (
						(msg.what == 1 
						|| msg.what == 2) 
						&& 
						(this.iconAndImageCounter == iconAndImageCount && this.videoAndThumbCounter == videoUrlAndThumbVideoUrlCount)
						&& 
						adListener != null
				) {
					adListener.onAdLoaded(adData);
				}
			}
		};
		
		// On a wifi-only config without wifi, nothing is downloaded and the ad fails with 200.
		if (AdlibPlatform.getInstance().adConfig.isWifiOnly() && !AdlibPlatform.getInstance().isWifiConnected(context)) {
			if (adListener != null) {
				adListener.onAdError(200);
			}
			return;
		}
		
		for(int i = 0 ; i < iconAndImage.length ; i++) {
			AdlibPlatform.getInstance().loadImage(iconAndImage[i], handler, context);
		}
		
		for(int i = 0 ; i < videoUrlAndThumbVideoUrl.length ; i++) {
			new ImageDownloader().download(videoUrlAndThumbVideoUrl[i], handler);
		}
	}
	
	/**
	 * Type 2 becomes a VideoAdItem and type 1 an ImageAdItem; other types give null. A missing
	 * required key also gives null, since one catch covers the whole parse.
	 */
	public static AdItem parseAdItem(JSONObject adData) {
		try {
			AdItem item = null;
			int type = adData.getInt("type");
			if (type == 2) {
				item = new VideoAdItem();
				VideoAdItem videoItem = (VideoAdItem)item;

				videoItem.setImpUrl(adData.getString("imp"));
				videoItem.setClkUrl(adData.getString("clk"));
				videoItem.setViewTimeReport(adData.getString("time"));
				videoItem.setStartTimeReport(adData.getString("show"));
				
				JSONObject contents = adData.getJSONObject("contents");
				// btn, length and force are optional here; the other contents keys are required.
				if (!contents.isNull("btn")) {
					videoItem.setBtnLabel(contents.getString("btn"));
				}
				videoItem.setIcon(contents.getString("icon"));
				videoItem.setTitle(contents.getString("title"));
				videoItem.setSubtitle(contents.getString("subtitle"));
				videoItem.setDescription(contents.getString("desc"));
				videoItem.setWidth(contents.getInt("width"));
				videoItem.setHeight(contents.getInt("height"));
				videoItem.setBanner(contents.getString("banner"));
				videoItem.setBgColor(contents.getString("bgcolor"));
				videoItem.setVideoMain(contents.getString("main"));
				videoItem.setVideoThumb(contents.getString("thumb"));
				if (!contents.isNull("length")) {
					videoItem.setVideoThumbLength(contents.getInt("length"));
				}
				
				// A missing or non-integer force leaves the item's value unset.
				try {
					videoItem.setForce(contents.getInt("force"));
				}
				catch (Exception e) {}
				
				videoItem.setRedirect(contents.getInt("redirect"));
			}
			else if (type == 1) {
				item = new ImageAdItem();
				ImageAdItem imgItem = (ImageAdItem)item;

				imgItem.setImpUrl(adData.getString("imp"));
				imgItem.setClkUrl(adData.getString("clk"));
				
				JSONObject contents = adData.getJSONObject("contents");
				if (!contents.isNull("btn")) {
					imgItem.setBtnLabel(contents.getString("btn"));
				}
				imgItem.setIcon(contents.getString("icon"));
				imgItem.setMainImg(contents.getString("main"));
				imgItem.setTitle(contents.getString("title"));
				imgItem.setSubtitle(contents.getString("subtitle"));
				imgItem.setDescription(contents.getString("desc"));
				imgItem.setWidth(contents.getInt("width"));
				imgItem.setHeight(contents.getInt("height"));
				imgItem.setBanner(contents.getString("banner"));
				imgItem.setBgColor(contents.getString("bgcolor"));
			}
			return item;
		}
		catch (Exception e) {}
		return null;
	}
}
