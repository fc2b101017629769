/*
 * Lets the learner pick one picture for a word from image search results. onCreateView builds the
 * query, binds the empty imageUrls list to CustomGridViewAdapter and starts ImageListGetTask. That
 * task fetches and parses the results page on a worker thread, then appends the found URLs to
 * imageUrls on the main thread and refreshes the adapter. Tapping a row toggles selectPos and
 * reports the URL, or an empty string, to the hosting VocabLearn activity. The adapter reads
 * selectPos to draw the focused outline.
 */
package com.calreren.hackerdic.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.calreren.hackerdic.CommonActivity;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.VocabLearn;
import com.calreren.hackerdic.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentLearnStep3 extends Fragment {

	/**
	 * This is the adapter's backing list as well, and only onPostExecute fills it.
	 */
	ArrayList<String> imageUrls;
	ListView listView;
	CustomGridViewAdapter customGridAdapter;
	/**
	 * A value of -1 means no image is chosen. Otherwise it holds the list position of the chosen
	 * image.
	 */
	int selectPos = -1;

	/**
	 * onCreateView reads back only the "word" entry; sectionNumber is not stored.
	 */
	public static FragmentLearnStep3 newInstance(int sectionNumber, String word, String meaning) {
		FragmentLearnStep3 fragment = new FragmentLearnStep3();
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
		String strWord = "";
		if (args.containsKey("word")) {
			strWord = args.getString("word");
		}
		
		View rootView = inflater.inflate(R.layout.fragment_vocablearning_imageselect, container, false);
		// The word is encoded once and used for both the q and oq parameters, so "ice cream"
		// becomes "ice%20cream" in each.
		String encodedWord = Uri.encode(strWord);
		String query = "http://images.google.com/search?site=&tbm=isch&source=hp&biw=1230&bih=673&safe=active&q=" + encodedWord +"&oq=" + encodedWord + "&gs_l=img.3...2993.9835.0.10305.27.13.1.11.0.1.399.1771.2-4j2.6.0....0...1ac.1j4.51.img..22.5.1136.xHCxoGr8Yl4";
		
		imageUrls = new ArrayList<String>();
		listView = (ListView) rootView.findViewById(R.id.imagelist);
		// The adapter wraps imageUrls itself, so a later addAll followed by notifyDataSetChanged
		// shows new rows without replacing the adapter.
		customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.fragment_vocab_learn_step3_item,
				imageUrls);
		listView.setAdapter(customGridAdapter);
		// The list stays empty until the task's onPostExecute runs.
		new ImageListGetTask().execute(query);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				if (pos < 0 && pos > imageUrls.size()) {
					return;
				}

				String imageAddr = imageUrls.get(pos);
				// A second tap on the selected row clears it. For example, with selectPos 2 a tap
				// on 2 gives -1, while a tap on 5 gives 5.
				if (selectPos == pos) {
					selectPos = -1;
				} else {
					selectPos = pos;
				}

				// The host activity must be a VocabLearn, or this cast throws. The empty string
				// signals that no image is chosen.
				if (selectPos == -1) {
					((VocabLearn)getActivity()).selectImage("");
				} else {
					((VocabLearn)getActivity()).selectImage(imageAddr);
				}
				// Redraws the rows so getView moves the focused outline to the new selectPos.
				customGridAdapter.notifyDataSetChanged();
			}
		});

		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * The host must be a CommonActivity. selectPos is appended to the action name, so the event
	 * records the final position, or -1 when nothing is chosen.
	 */
	@Override
	public void onDestroy() {
		((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_DETAIL, Const.ANAL_CATE_DETAIL_STUDY, Const.ANAL_ACTION_DETAIL_REMIND_IMAGE + selectPos);
		super.onDestroy();
	}
	
	private class ImageListGetTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Filled only on the worker thread and copied into imageUrls in onPostExecute, so the
		 * adapter's list changes only on the main thread.
		 */
		ArrayList<String> foundUrls = new ArrayList<String>();

		/*
		 * 이미지 검색 결과 페이지에서 이미지 URL 수집
		 */
		private boolean collectImageUrls(String strUrl) {
			// Returns true only when the page was fetched. Any IOException comes from the fetch
			// before the loop, so on failure nothing is added and false is returned.
			boolean bRet = false;

			try {
				try {
					Document doc = Jsoup.connect(strUrl).get();
					// Takes the src of each img inside a link in the results table, keeping page
					// order, so list positions follow the page.
					Elements elementsImages = doc.select("table.images_table tbody tr td a img");
					String imageUrl;
					for (Element ele : elementsImages ) {
						imageUrl = ele.attr("src");
						Log.d("Url : "+imageUrl );
						foundUrls.add(imageUrl);
					}
					bRet = true;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} finally {

			}
			return bRet;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// 1. 이미지 목록 가져오기
			collectImageUrls(params[0]);
			// The result of collectImageUrls is not checked, so onPostExecute always runs and adds
			// whatever was found, possibly nothing.
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread, which is where the adapter's list may be changed.
			imageUrls.addAll(foundUrls);
			customGridAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}
	
	public class CustomGridViewAdapter extends ArrayAdapter<String> {
		Context context;
		int layoutResourceId;
		ArrayList<String> data = new ArrayList<String>();

		public CustomGridViewAdapter(Context context, int layoutResourceId,
				ArrayList<String> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// Reuses a recycled row when one is given. Otherwise it inflates the item layout, and
			// that needs the context to be an Activity.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
			}

			final String url = data.get(position);
			final AQuery aq = new AQuery(row);
			
			// In AQuery the two true flags enable memory and file caching. The progress view is
			// shown while the bitmap downloads.
			aq.id(R.id.image).progress(R.id.progress).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
			    @Override
			    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
			    	if (bm != null) {
			    		Log.d("Bitmap..... width : "+bm.getWidth()+", height : "+bm.getHeight());
			    	}
			    	// The bitmap is set even when it is null, so a failed load clears any image
			    	// left over from a recycled row.
			    	iv.setImageBitmap(bm);
				}
			});
			
			Log.d("selectPos : " +selectPos + ", positon : " +position);
			// The background is set in both branches because rows are recycled; otherwise a reused
			// row could keep the focused outline.
			if (selectPos == position) {
				Log.d("background change....");
				aq.id(R.id.select).background(R.drawable.bg_learning_image_outline_focus);
			} else {
				aq.id(R.id.select).background(R.drawable.bg_learning_image_outline_normal);
			}

			return row;

		}
	}
}
