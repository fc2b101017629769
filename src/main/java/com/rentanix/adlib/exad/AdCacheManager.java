/*
 * Keeps, in one shared instance, a table of failure records keyed by a string, and rewrites ad
 * HTML before it is shown. putCacheEntry records a result code with its time and interval and, for
 * repeated code 300, moves a retry step forward; AdLoader keys these records by an MD5 of the
 * request URL and reads them to decide whether to skip a request. prepareHtml parses the markup
 * with Jsoup and adds any missing charset and no-cache meta tags, a viewport for some prod values,
 * and a reset style. The context field is filled in by AdLoader's constructor.
 */
package com.rentanix.adlib.exad;

import android.content.Context;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import com.rentanix.adlib.platform.NetworkConfig;
import com.rentanix.adlib.util.LogUtil;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public final class AdCacheManager {
	/**
	 * Set by AdLoader's constructor and passed by loadAd to getCommonParams.
	 */
	Context context = null;
	public Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();
	public Queue<JSONObject> pendingRequests = new LinkedList<JSONObject>();
	public static AdCacheManager instance = null;
	
	/**
	 * Creates the instance on first call; every later call returns that same object.
	 */
	public static AdCacheManager getInstance() {
		if(instance == null)
			instance = new AdCacheManager();
		return instance;
	}
	
	void putCacheEntry(String key, int resultCode, int interval)
	{
		try {
			if(this.cache == null) {
				this.cache = new Hashtable<String, CacheEntry>();
			}
			
			// put cache
			CacheEntry entry = new CacheEntry();
			entry.useServerInterval = false;
			entry.resultCode = resultCode;
			entry.data = null;
			entry.time = new Date();
			// An interval of zero or less leaves entry.interval at CacheEntry's default.
			if(interval > 0)
				entry.interval = interval;
			
			// 네트워크 오류가 반복되면 재시도 간격 단계를 늘림
			if(resultCode == 300) {
				CacheEntry cacheEntry = this.cache.get(key);
				if(cacheEntry != null) {
					if(cacheEntry.retryStep < NetworkConfig.NETWORK_INTERVAL.length - 1) {
						entry.retryStep = cacheEntry.retryStep + 1;
					}else {
						entry.retryStep = 0;
						
					}
				}
			}
			
			this.cache.put(key, entry);
		}catch(Exception e) {
			// Any error while storing is logged, not thrown, so the caller's failure callback
			// still runs.
			LogUtil.getInstance().exception(this.getClass(), e);
		}
	}
	

	/**
	 * -- html을 완성하는 함수
	 * 
	 * charset 확인
	 */
	public final String prepareHtml(String html, boolean save, int prod) {
		// When save is true, the markup is returned untouched.
		if(!save) {
			// html 설정값
			String fullHtml = null;
			String headStr = "";
			Document htmlDoc = Jsoup.parse(html);
			
			Elements contentTypeMetas = htmlDoc.head().select("meta[http-equiv=Content-Type]");
			Elements charsetMetas = htmlDoc.head().select("meta[charset]");
			
			// A charset meta is added only when neither the http-equiv nor the charset form is
			// present.
			if(contentTypeMetas.isEmpty() && charsetMetas.isEmpty())
				headStr += "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />";
			if(htmlDoc.head().select("meta[http-equiv=Cache-Control]").isEmpty())
				headStr += "<meta http-equiv='Cache-Control' content='no-cache, no-store, must-revalidate'>";
			if(htmlDoc.head().select("meta[http-equiv=Pragma]").isEmpty())
				headStr += "<meta http-equiv='Pragma' content='no-cache'>";
			if(htmlDoc.head().select("meta[http-equiv=Expires]").isEmpty())
				headStr += "<meta http-equiv='Expires' content='-1'>";
			// prod 2 also adds a script that zooms the body to window width over content width on
			// load, for example 360 / 720 gives 0.5.
			if(prod == 1) {
				headStr += "<meta name='viewport' content='width=device-width, initial-scale=1'>";
			} else 
			// 모바일 최적화용
			if(prod == 2) {
				headStr += "<meta name='viewport' content='width=device-width, initial-scale=1'>";
				headStr += "<script>function customScaleThisScreen() { var contentWidth = document.body.scrollWidth, windowWidth = window.innerWidth, newScale = windowWidth / contentWidth; document.body.style.zoom = newScale; } window.onload=customScaleThisScreen;</script>";
			}
			
			// The reset style is always appended, removing margins and turning off scrolling in
			// both directions.
			headStr += "<style> *,body{margin:0;padding:0;} body{text-align:center;overflow-x:hidden; overflow-y:hidden;} </style>";
			
			htmlDoc.head().append(headStr);
			LogUtil.getInstance().verbose(this.getClass(), "html:"+htmlDoc.html());
			
			// html() serializes the whole document, including the tags appended to the head.
			fullHtml = htmlDoc.html();
			return fullHtml;
			
		}else return html;
	}
}
