/*
 * Shows dictionary search results for one word in an embedded WebView. newInstance stores the word
 * in the argument bundle, and onCreateView reads it into mWord and loads the search page with
 * dic=eng. loadDic later reloads the same query with dic=ee or dic=eng. The inner client keeps
 * link clicks in the same WebView. loadDic uses mWebView and mWord, so it must only be called
 * after onCreateView has run.
 */
package com.calreren.hackerdic.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calreren.hackerdic.R;
import com.calreren.hackerdic.util.Log;

public class FragmentLearnStep2 extends Fragment {

	WebView mWebView;
	String mWord;
	
	/**
	 * onCreateView reads back only the "word" entry; sectionNumber is not stored.
	 */
	public static FragmentLearnStep2 newInstance(int sectionNumber, String word, String meaning) {
		FragmentLearnStep2 fragment = new FragmentLearnStep2();
		Bundle args = new Bundle();
		args.putString("word", word);
		args.putString("meaning", meaning);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		
		if (args.containsKey("word")) {
			// Kept in a field so loadDic can rebuild the query later without the arguments.
			mWord = args.getString("word");
		}
		
		Log.d("word : " + mWord);
		View rootView = inflater.inflate(R.layout.fragment_vocablearning_webdic, container, false);
		mWebView = (WebView) rootView.findViewById(R.id.webview);
		
		
		mWebView.setWebViewClient(new WebViewClientClass());
		// Cache and history are cleared before the first load, so pages from an earlier word are
		// neither reused nor reachable with back navigation.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		// Uri.encode escapes spaces and reserved characters, so "look up" becomes "look%20up" and
		// stays a single q value.
		mWebView.loadUrl("http://dic.daum.net/search.do?q="+Uri.encode(mWord)+"&dic=eng");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * A true isee selects dic=ee and false selects dic=eng. The logged URL shows the raw word, but
	 * the loaded one is encoded.
	 */
	public void loadDic(boolean isee) {
		Log.d("loadDic : " + isee +", Webview" + mWebView);
		String m = null;
		if (isee) {
			m = "&dic=ee";
		} else {
			m = "&dic=eng";
		}
		Log.d("http://dic.daum.net/search.do?q="+mWord+m );
		mWebView.loadUrl("http://dic.daum.net/search.do?q="+Uri.encode(mWord)+m);
	}
	
	private class WebViewClientClass extends WebViewClient{
		
		/**
		 * Loading the URL here and returning true keeps every navigation inside this WebView
		 * instead of handing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(">< url : " + url);
			view.loadUrl(url);
			return true;
		}
	}
}
