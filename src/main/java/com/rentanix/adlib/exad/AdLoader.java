/*
 * Builds an ad request from the listener, media key, ad type and a prod value and posts it to the
 * ad server, unless the shared AdCacheManager holds a recent failure for the same request. The
 * response comes back through a Handler: message 1 is an HTTP error and message 2 carries a JSON
 * string. The caller hears only through AdListener, either onReceived with prepared HTML and a
 * background colour or onFailed with a code: 0 when not ready or no URL, 100 on an exception, 200
 * when no ad is served, 300 on a network error and 400 on an unreadable response. Failures are
 * cached under an MD5 of the full query URL, so repeating the same request within its interval
 * fails at once without a network call.
 */
package com.rentanix.adlib.exad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentanix.adlib.http.FormPostTask;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.platform.NetworkConfig;
import com.rentanix.adlib.util.LogUtil;

import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdLoader {
	public String mediaKey = null;
	public AdListener listener = null;
	public int adType = 0;
	public boolean houseAd = false;
	
	/**
	 * Stores the context on the shared AdCacheManager for later use by getCommonParams; a null
	 * context is only logged, and the manager's context is left unchanged.
	 */
	private AdLoader(Context context, byte o)
	{
		if(context == null) {
			Log.e("ADLIB_SDK", "Context cannot be null.");
		}else {
			this.mediaKey = null;
			
			AdCacheManager mgr = AdCacheManager.getInstance();
			mgr.context = context;
		}
	}
	
	public AdLoader(Context context)
	{
		this(context, (byte)0);
	}
	
	/**
	 * ad 로드 메소드.
	 * ad 리스너와 mediaKey는 반드시 설정해야 합니다.
	 */
	public final void loadAd(final int prod) {
		// Without a listener no result could be reported, so nothing is attempted.
		if(listener == null) {
			Log.e("ADLIB_SDK", "You must set ad listener before loading an ad.");
			return;
		}
		
		try {
			
			String url = null;
			// Types 0 and 2 use the main ad URL and type 1 the sub URL; any other type leaves url
			// null, which ends in onFailed(0).
			switch(adType) {
			case 0:
			case 2:
				url = AdlibPlatform.getInstance().serverConfig.getMainAdUrl();
				break;
			case 1:
				url = AdlibPlatform.getInstance().serverConfig.getSubAdUrl();
				break;
			}
			if(url != null && !url.equals("")) {
				// The parameters travel in a JSONObject that the response Handler reads back.
				// org.json drops a key put with a null value, so a null mediaKey makes getString
				// below throw and ends in onFailed(100).
				final JSONObject object = new JSONObject();
				object.put("adListener", listener);
				object.put("url", url);
				object.put("mediaKey", mediaKey);
				object.put("type", 1);
				object.put("prod", prod);
				object.put("isHouseAd", houseAd);
				if(adType == 2)
					object.put("dsp", "1");
				
				LogUtil.getInstance().debug(this.getClass(), "isInitializedConfig() : "+AdlibPlatform.getInstance().initializedConfig);
				// Requests are sent only once the platform config is initialized and a udid
				// exists.
				if(AdlibPlatform.getInstance().initializedConfig && AdlibPlatform.getInstance().udid != null) {
					final AdCacheManager manager = AdCacheManager.getInstance();
					
					try {
						AdListener adListener = (AdListener)object.get("adListener");
						String url2 = object.getString("url");
						String mediaKey = object.getString("mediaKey");
						int type = object.getInt("type");
						final int prod2 = object.getInt("prod");
						
						// A do/while(false) block lets break jump past the rest of the request.
						do {
							if(url2 == null || mediaKey == null || adListener == null) {
								break;
							}
							
							List<NameValuePair> postParams = AdlibPlatform.getInstance().getCommonParams(manager.context);
							postParams.add(new BasicNameValuePair("key", mediaKey));
							postParams.add(new BasicNameValuePair("type", Integer.toString(type)));
							postParams.add(new BasicNameValuePair("prod", Integer.toString(prod2)));
							if(!object.isNull("dsp"))
								postParams.add(new BasicNameValuePair("dsp", object.getString("dsp")));
							if(!object.isNull("isHouseAd") && object.getBoolean("isHouseAd"))
								postParams.add(new BasicNameValuePair("house", "Y"));
							
							// url 생성
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
							// This URL exists only as a cache key: identical parameters give the
							// same MD5, while the actual post sends the entity to url2.
							String tempUrl = url2 + "?"+EntityUtils.toString(entity);
							final String md5 = AdlibPlatform.md5(tempUrl);
							
							// A Handler made with no arguments binds to the calling thread's
							// Looper, so loadAd must run on a thread that has one, such as the
							// main thread.
							@SuppressLint("HandlerLeak") Handler handler = new Handler() {
								@Override
								public final void handleMessage(Message msg) {
									AdListener adListener = null;
									
									try {
										adListener = (AdListener)object.get("adListener");
									}catch(JSONException e) {
									}
									
									switch(msg.what)
									{
									case 1: // HTTP 오류
										
										LogUtil.getInstance().debug(this.getClass(), "HTTP Connection : Error - "+((msg.obj != null) ? msg.obj.toString() : ""));
										
										// A network error is cached with code 300 and no interval,
										// which moves its retry step forward.
										manager.putCacheEntry(md5, 300, -1);
										
										if(adListener != null)
											adListener.onFailed(300);
										break;
									case 2: // HTTP 성공
										LogUtil.getInstance().debug(this.getClass(), "HTTP Connection : Success");
										
										String response = (String)msg.obj; // JSON String
										
										try{
											JSONObject json = new JSONObject(response);
											int interval = -1;
											boolean success = false;
											
											String result = json.getString("result");
											// Only result "0" with count 1 counts as a served ad;
											// every other reply is cached as code 200.
											if(result.equals("0"))
											{
												JSONObject data = json.getJSONObject("data");
												interval = data.getInt("interval");
												
												if(!data.isNull("count") && data.getInt("count") == 1) {
													boolean save = false;
													try{
														// convert "Y" sets save, and prepareHtml then
														// returns the adm markup unchanged.
														String convert = data.getString("convert");  
														if(convert.equals("Y")) {
															save = true;
														}
													}catch(Exception e) {}

													String html = null, bgcolor = null;
													try {
														// bgcolor is optional and stays null when it is
														// missing.
														bgcolor = data.getJSONObject("ad").getString("bgcolor");
													}catch(Exception e) {}
													html = data.getJSONObject("ad").getString("adm");

													String fullHtml = manager.prepareHtml(html, save, prod2);
													if(adListener != null)
														adListener.onReceived(fullHtml, bgcolor);
													success = true;
												}else {
													success = false;
													
												}
											}else
											{
												success = false;
											}
											
											if(!success) {
												// The server's interval, in seconds, becomes the
												// entry's lifetime; when result is not "0" the
												// interval stays -1.
												manager.putCacheEntry(md5, 200, interval);
												
												if(adListener != null)
													adListener.onFailed(200);
											}
											
										}catch(Exception e) {
											LogUtil.getInstance().error(this.getClass(), "[Receive Data Parsing Error] e:"+e.toString()+", msg:"+e.getMessage());
											// Any parse failure, such as missing data or ad
											// fields, is cached as code 400.
											manager.putCacheEntry(md5, 400, -1);
											if(adListener != null)
												adListener.onFailed(400);
										}
										
										break;
									default:
										break;
									}
								}
							}; 
							
							// 캐시가 있는지 체크
							boolean cached = false;
							if(manager.cache.containsKey(md5)) {
								CacheEntry entry = manager.cache.get(md5);
								Date currentDate = new Date();
								// putCacheEntry always sets useServerInterval to false, so entries
								// it stores never take this branch; both of its arms drop the
								// entry and request again.
								if(entry.useServerInterval) { // 서버가 지정한 간격이 있는 경우
									if(entry.time.getTime() < (currentDate.getTime() - (entry.serverInterval*1000))) { // 캐시가 유효한 범위가 지남. 캐시삭제
										cached = false;
										manager.cache.remove(md5);
									}else { // 캐시가 아직 유효함.
										cached = false; // 다시 요청해야 함.
										manager.cache.remove(md5);
									}
								}else{ // 간격이 정해지지 않음.
									if(entry.resultCode == 300) { // 네트워크 오류인 경우
										// Example: with retryStep 1 and NETWORK_INTERVAL[1] equal
										// to 30, a call within 30 seconds of the failure gets
										// onFailed(300) without a request. Afterwards the entry is
										// kept, so the next failure raises the step.
										if(entry.time.getTime() < (currentDate.getTime() - (NetworkConfig.NETWORK_INTERVAL[entry.retryStep]*1000))) { // 캐시가 유효한 범위가 지남. 캐시갱신
											cached = false; // 다시 요청
										}else { // 캐시가 아직 유효함.
											cached = true;
											if(adListener != null)
												adListener.onFailed(entry.resultCode);
										}
									}else { // 다른 오류인 경우.
										// Example: a code 200 entry with interval 60 written 20
										// seconds ago answers onFailed(200) from the cache. After
										// 60 seconds it is removed and the request is sent.
										if(entry.time.getTime() < (currentDate.getTime() - (entry.interval*1000))) {
											// 캐시가 유효한 범위가 지남
											cached = false; // 다시 요청.
											manager.cache.remove(md5);
										}else { // 캐시가 아직 유효함
											cached = true;
											if(adListener != null)
												adListener.onFailed(entry.resultCode);
										}
									}
								}
							}
							
							// 서버에 ad정보 요청.
							if(!cached) {
								// FormPostTask posts the form entity to url2, and its outcome
								// comes back through the handler above.
								FormPostTask task = new FormPostTask(handler);
								task.post(url2, entity);
							}
							
						}while(false);
					}catch(Exception e) {
						// A failure while building the request reports 100 if the listener can
						// still be read back.
						try {
							AdListener adListener = (AdListener)object.get("adListener");
							if(adListener != null)
								adListener.onFailed(100);
						}catch(Exception e2) {}
						
						LogUtil.getInstance().error(manager.getClass(), "[send] e:"+e.toString()+", msg:"+e.getMessage());
					}
					
				}else {
					// Reached when the config is not initialized or there is no udid.
					listener.onFailed(0);
				}
				
			}else {
				listener.onFailed(0);
			}
		}catch(Exception e) {
			// Any other exception, including one raised before the request object exists, reports
			// 100.
			listener.onFailed(100);
			LogUtil.getInstance().exception(this.getClass(), e);
		}
	}
}
