/*
 * Shows one word list row with a collapsed and an expanded layout, and fetches a picture for the
 * word when the row is expanded. setData binds a Word, its list position and a word set id;
 * setCollapse(false) shows the expanded layout and calls LoadImage. LoadImage either displays the
 * Word's stored img URL through AQuery or starts a background task that reads an image search
 * results page and takes the first result image's src. When that task finishes it stores the URL
 * in the Word only if the row still holds the same position, then redisplays it.
 * setOnClickListener hands one listener to several child views, each tagged with the position as a
 * string.
 */
package com.calreren.hackerdic.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ListViewItemMain extends RelativeLayout {

	/**
	 * Position last given to setData; copied as a string tag onto the clickable children and
	 * compared with a finished image task's captured position.
	 */
	int mPosition;
	/**
	 * Id handed to ConstWordSet.getWordSet in updateImage, whose write() is called after the image
	 * is shown.
	 */
	long mWordSetID;
	Context mContext;
	LinearLayout mCollapseLayout;
	LinearLayout mExpandLayout;
	
	Word mItem;

	public ListViewItemMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ListViewItemMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewItemMain(Context context) {
		super(context);
		init(context);
	}

	private void init(Context c) {
		mContext = c;
		// Inflating with this as root attaches the layout as children, so the findViewById calls
		// below search it.
		inflate(c, R.layout.listview_itemword_main, this);

		mCollapseLayout = (LinearLayout) findViewById(R.id.collapse);
		mExpandLayout = (LinearLayout) findViewById(R.id.expand);

		// The bookmark icon stays hidden until setBookMarkWord is called.
		findViewById(R.id.bookmark).setVisibility(View.GONE);

		// A ViewGroup skips its own drawing by default; clearing the flag lets this row draw
		// itself when setCollapse invalidates it.
		this.setWillNotDraw(false);
	}

	/**
	 * AQuery's image(url, memCache, fileCache) loads mItem.img into the image view with both
	 * caches enabled. The set for mWordSetID is then looked up with empty strings for the other
	 * two arguments and written.
	 */
	public void updateImage() {
		AQuery aq = new AQuery(ListViewItemMain.this);

		aq.id(R.id.wordimage).image(mItem.img, true, true);

		ConstWordSet.getWordSet(mWordSetID, "", "").write();
	}

	public void setBookMarkWord(boolean isBookmark) {
		findViewById(R.id.bookmark).setVisibility(View.VISIBLE);
		findViewById(R.id.bookmark).setSelected(isBookmark);
	}
	
	public void setData(Word item, int position, long wordSetID) {
		this.mPosition = position;
		this.mItem = item;
		this.mWordSetID = wordSetID;

		// A word with an empty meaning is drawn in an opaque red in both layouts.
		if (item.getmMeaning().length() <= 0) {
			((TextView) findViewById(R.id.word)).setTextColor(0xffee4455);
			((TextView) findViewById(R.id.word2)).setTextColor(0xffee4455);
		} else {
			((TextView) findViewById(R.id.word)).setTextColor(getResources()
					.getColor(R.color.black_80));
			((TextView) findViewById(R.id.word2)).setTextColor(getResources()
					.getColor(R.color.black_80));
		}

		String sound = "";
		String word = "";
		// A word may carry a reading in parentheses: "apple(ae-pl)" gives pos 5, word "apple" and
		// sound "ae-pl", the last character being dropped as the closing parenthesis. Because the
		// test is pos > 0, a "(" at index 0 leaves the whole string as the word.
		int pos = item.getmWord().indexOf("(");
		if (pos > 0) {
			word = item.getmWord().substring(0, pos);
			sound = item.getmWord().substring(pos + 1,
					item.getmWord().length() - 1);
		} else {
			word = item.getmWord();
		}

		((TextView) findViewById(R.id.word)).setText(word.trim());
		((TextView) findViewById(R.id.meaning)).setText(item.getmMeaning());

		((TextView) findViewById(R.id.word2)).setText(word.trim());
		((TextView) findViewById(R.id.meaning2)).setText(item.getmMeaning()
				+ "\n...");
		
		((ImageView) findViewById(R.id.wordimage)).setImageBitmap(null);
	}

	/**
	 * Splits the word the same way as setData so that only the bare word goes into the search
	 * query.
	 */
	public void LoadImage() {
		String sound = "";
		String word = "";
		int pos = mItem.getmWord().indexOf("(");
		if (pos > 0) {
			word = mItem.getmWord().substring(0, pos);
			sound = mItem.getmWord().substring(pos + 1,
					mItem.getmWord().length() - 1);
		} else {
			word = mItem.getmWord();
		}

		// A stored URL is shown directly; only a missing or empty img starts a search.
		if (mItem.img != null && mItem.img.length() > 0) {
			findViewById(R.id.wordimage).setVisibility(View.VISIBLE);
			Log.d("Image URL : " + mItem.img);
			((ImageView) findViewById(R.id.wordimage)).setImageBitmap(null);
			AQuery aq = new AQuery(ListViewItemMain.this);

			aq.id(R.id.wordimage).image(mItem.img, true, true);
		} else {
			findViewById(R.id.wordimage).setVisibility(View.VISIBLE);

			String urlTemplate = "http://images.google.com/search?site=&tbm=isch&source=hp&biw=1230&bih=673&safe=active&q=%s&oq=%s&gs_l=img.3...2993.9835.0.10305.27.13.1.11.0.1.399.1771.2-4j2.6.0....0...1ac.1j4.51.img..22.5.1136.xHCxoGr8Yl4";

			// Both %s slots (q and oq) get the same word, and Uri.encode percent-encodes it so
			// spaces and symbols cannot break the query.
			urlTemplate = String.format(urlTemplate, Uri.encode(word), Uri.encode(word));
			Log.d("url : " + urlTemplate);

			ImageListGetTask downLoadTask = new ImageListGetTask();
			// The request carries the position current at this moment, so the task can later
			// detect that the row was rebound.
			ImageRequestInfo requestInfo = new ImageRequestInfo(urlTemplate,
					mPosition);
			downLoadTask.execute(requestInfo);
		}
	}

	/**
	 * Only the meaning view is hidden, and INVISIBLE keeps its space in the layout; meaning2 is
	 * set VISIBLE in both branches.
	 */
	public void setMeaningVisible(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.meaning)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.meaning2)
					.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.meaning)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.meaning2).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each expansion calls LoadImage again, so a Word that still has no img starts a new search
	 * every time it is expanded.
	 */
	public void setCollapse(boolean isCollapse) {
		Log.d("setCollapse : " + isCollapse);
		if (isCollapse) {
			mCollapseLayout.setVisibility(View.VISIBLE);
			mExpandLayout.setVisibility(View.GONE);
			setBackgroundColor(Color.TRANSPARENT);

		} else {
			mCollapseLayout.setVisibility(View.GONE);
			mExpandLayout.setVisibility(View.VISIBLE);
			LoadImage();
			setBackgroundColor(0xfffafafa);
		}
		this.invalidate();
	}

	public void setSound(boolean isSound) {
	}

	/**
	 * The delete control is disabled and drawn in a translucent grey rather than hidden.
	 */
	public void setDeleteVisible(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.delete).setEnabled(true);
			((TextView) findViewById(R.id.delete)).setTextColor(0xff8bc34a);
		} else {
			findViewById(R.id.delete).setEnabled(false);
			((TextView) findViewById(R.id.delete)).setTextColor(0x50333333);
		}
	}

	/**
	 * Overridden so the listener goes to five child views instead of the row. Each child is tagged
	 * with mPosition as a string, letting one listener find the row from getTag; call it after
	 * setData, since the tags take mPosition at call time.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		findViewById(R.id.meaning2).setTag("" + mPosition);
		findViewById(R.id.meaning2).setOnClickListener(l);
		findViewById(R.id.wordimage).setTag("" + mPosition);
		findViewById(R.id.wordimage).setOnClickListener(l);
		findViewById(R.id.expand).setTag("" + mPosition);
		findViewById(R.id.expand).setOnClickListener(l);
		findViewById(R.id.bookmark).setTag("" + mPosition);
		findViewById(R.id.bookmark).setOnClickListener(l);
		findViewById(R.id.sound).setTag("" + mPosition);
		findViewById(R.id.sound).setOnClickListener(l);
	}

	/**
	 * Pairs a search URL with the list position it was requested for.
	 */
	class ImageRequestInfo {

		String url;
		int position;

		ImageRequestInfo(String url, int position) {
			this.url = url;
			this.position = position;
		}
	}

	/**
	 * doInBackground does the network fetch off the UI thread; onPostExecute then runs on the UI
	 * thread, where touching mItem and the views is allowed.
	 */
	private class ImageListGetTask extends
			AsyncTask<ImageRequestInfo, Integer, Boolean> {
		/**
		 * Parses the page with Jsoup and keeps the src of the first img inside a link in a
		 * table.images_table cell, leaving foundUrl null if none matches. It returns true whenever
		 * the page loads, even with no match, and false after an IOException, of which
		 * FileNotFoundException is a subclass.
		 */
		private boolean findFirstImageUrl(String fileURL) {

			boolean result = false;

			try {
				Document doc = Jsoup.connect(fileURL).get();
				Elements elements = doc.select("table.images_table tbody tr td a img");
				// only the first image is used
				for(Element e : elements)
				{
					String url = e.attr("src");
					Log.d("Url : " + url);
					foundUrl = url;
					break;
				}
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		int position;
		String foundUrl;

		@Override
		protected Boolean doInBackground(ImageRequestInfo... params) {
			// The position is captured before the fetch; the lookup's own result is ignored and
			// the task always reports true.
			position = params[0].position;
			findFirstImageUrl(params[0].url);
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

			// The URL is stored only if one was found and the row still shows the same position;
			// updateImage runs either way and redisplays whatever mItem.img holds.
			if(foundUrl != null && mPosition == position)
			{
				mItem.img = foundUrl;
			}
			updateImage();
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

}
