/*
 * Shows the learning screen for one word of a word set, chosen through intent extras. checkIntent
 * loads the set, sorts its study words by word text unless told not to, and picks the word at the
 * given position. It also cuts any parenthesised suffix from the word's text. mCurrentStep picks
 * the fragment that loadFragment places in the fragment container. The tab click handlers change
 * the step, restyle the tabs and the banner, and reload. selectImage records a chosen image on the
 * word, writes the set, and notifies a service.
 */
package com.calreren.hackerdic;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.fragment.FragmentLearnStep1;
import com.calreren.hackerdic.fragment.FragmentLearnStep2;
import com.calreren.hackerdic.fragment.FragmentLearnStep3;
import com.calreren.hackerdic.fragment.FragmentLearnStep4;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.model.WordSet;
import com.calreren.hackerdic.model.util.ConvertDpToPx;
import com.calreren.hackerdic.util.Log;
import com.lorsaTro.dicdata.DicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VocabLearn extends CommonActivity {
	private CharSequence mTitle;
	private Context mContext;
	WordSet mVocabPackStudyData;

	Word mLearnItem = null;
	String mVocabTitle = "";
	/**
	 * Step numbers do not match fragment class numbers. 0 loads FragmentLearnStep1, 1 loads Step2,
	 * 2 loads Step3 and 4 loads Step4.
	 */
	int mCurrentStep = 1;
	String word = "";

	FragmentLearnStep1 mFragmentStep1;
	FragmentLearnStep2 mFragmentStep2;
	FragmentLearnStep3 mFragmentStep3;
	FragmentLearnStep4 mFragmentStep4;

	/**
	 * Extra keys that a sender must use exactly as spelled. For INTENT_WORD_NOT_SORT only the
	 * key's presence counts.
	 */
	public static String INTENT_WORD_SET_ID = "id";
	public static String INTENT_WORD_STARTLEARN = "num";
	public static String INTENT_WORD_POSITION = "postion";
	public static String INTENT_WORD_NOT_SORT = "a";
	public static String INTENT_VOCABTITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning);

		// Without the required extras the activity leaves through goParent before any view is
		// wired.
		if (!checkIntent()) {
			goParent();
			return;
		}

		mContext = this;
		mTitle = getTitle();
		// Any starting step other than 2 is forced to 1, so an extra of 0 or 4 still opens the
		// Step2 fragment.
		if (mCurrentStep != 2)
			mCurrentStep = 1;
		loadFragment();

		findViewById(R.id.fragement4).setOnClickListener(onClickListener);
		findViewById(R.id.fragement3).setOnClickListener(onClickListener);
		findViewById(R.id.fragement2).setOnClickListener(onClickListener);
		findViewById(R.id.close_learning).setOnClickListener(onClickListener);
		findViewById(R.id.dicchange).setOnClickListener(onClickListener);
		findViewById(R.id.dicchange_root).setVisibility(View.GONE);

		// Taking the same path as a user tap highlights the tab and shows the image-prompt banner.
		// The Step3 fragment loaded just above is reused.
		if (mCurrentStep == 2)
			findViewById(R.id.fragement3).performClick();

		// Only the class name of the current top activity is taken, and it is used just for
		// logging.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		String topactivityname = componentInfo.getClassName();
		Log.d("tae", topactivityname);
	}

	/****
	 * 넘어온 인텐트 처리,
	 * 
	 * 잘못되었으면 갈 수 없음.
	 * 
	 * */
	private boolean checkIntent() {

		// The set id, position and start step are all required. isSort is cleared when the no-sort
		// key is present.
		boolean isSort = true;
		Intent i = getIntent();
		if (!i.hasExtra(INTENT_WORD_SET_ID))
			return false;
		if (!i.hasExtra(INTENT_WORD_POSITION))
			return false;
		if (!i.hasExtra(INTENT_WORD_STARTLEARN))
			return false;

		if (i.hasExtra(INTENT_WORD_NOT_SORT))
			isSort = false;
		mCurrentStep = i.getIntExtra(INTENT_WORD_STARTLEARN, 1);
		Log.d("i.getLongExtra(INTENT_WORD_SET_ID, 0L) : "
				+ i.getLongExtra(INTENT_WORD_SET_ID, 0L) + "sort : " +isSort);
		mVocabPackStudyData = ConstWordSet.getWordSet(
				i.getLongExtra(INTENT_WORD_SET_ID, 0L), "", "");

		ArrayList<Word> currentStudySet = mVocabPackStudyData.getStudyWords();
		// Sorts the returned list in place. The position extra then indexes the sorted order, so
		// the sender must count in that same order.
		if (isSort)
			Collections.sort(currentStudySet, new NameAscCompare());

		
		// get throws for a position outside the list. The final null check only catches a null
		// element.
		mLearnItem = currentStudySet.get(i.getIntExtra(INTENT_WORD_POSITION, 0));
		// For example, "run (away)" gives pos 4 and word "run". A text with no "(" or one starting
		// with "(" is kept whole.
		int pos = mLearnItem.getmWord().indexOf("(");
		if (pos > 0) {
			word = mLearnItem.getmWord().substring(0, pos).trim();
			mLearnItem.getmWord().substring(pos + 1,
					mLearnItem.getmWord().length() - 1);
		} else {
			word = mLearnItem.getmWord();
		}

		return mLearnItem != null;
	}

	/**
	 * Compares getmWordWithoutRelation with String.compareTo. If either item or either text is
	 * null, it returns 1.
	 */
	static class NameAscCompare implements Comparator<DicItem> {

		/**
		 * 오름차순(ASC)
		 */
		@Override
		public int compare(DicItem arg0, DicItem arg1) {
			if (arg0 != null && arg0.getmWordWithoutRelation() != null
					&& arg1 != null && arg1.getmWordWithoutRelation() != null)
				return arg0.getmWordWithoutRelation().compareTo(
						arg1.getmWordWithoutRelation());
			else
				return 1;
		}
	}

	@Override
	protected void onPause() {
		if (isFinishing()) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true only when every character is a digit. An empty string returns true, and null
	 * throws.
	 */
	public static boolean isNumber(String str) {
		boolean ok = true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				ok = false;
				break;
			}
		}
		return ok;
	}

	Button next;

	/**
	 * The step 1, 2 and 4 fragments are created once and reused by later calls. Step 0 builds a
	 * new Step1 fragment each time. Any other step leaves the container unchanged.
	 */
	public void loadFragment() {
		FragmentManager fragmentManager = getFragmentManager();
		if (mCurrentStep == 0) {
			mFragmentStep1 = FragmentLearnStep1.newInstance(mCurrentStep, word,
					mLearnItem.getmMeaning(), mVocabTitle);
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.fragmentView, mFragmentStep1).commit();
		} else if (mCurrentStep == 1) {
			if (mFragmentStep2 == null)
				mFragmentStep2 = FragmentLearnStep2.newInstance(mCurrentStep,
						word, mLearnItem.getmMeaning());
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.fragmentView, mFragmentStep2).commit();
		} else if (mCurrentStep == 4) {
			if (mFragmentStep4 == null)
				mFragmentStep4 = FragmentLearnStep4.newInstance(mCurrentStep,
						word, mLearnItem.getmMeaning());
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.fragmentView, mFragmentStep4).commit();
		} else if (mCurrentStep == 2) {
			if (mFragmentStep3 == null)
				mFragmentStep3 = FragmentLearnStep3.newInstance(mCurrentStep,
						word, mLearnItem.getmMeaning());

			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragmentView, mFragmentStep3)
					.commit();
		}
	}

	String selectUrl;

	/**
	 * Stores the URL for a later tap on the banner, sets it on the current word, persists the set,
	 * and sends message code 6 with the word text.
	 */
	public void selectImage(String url) {
		Log.d("imageURL : " + url);
		selectUrl = url;

		mLearnItem.img = selectUrl;
		mVocabPackStudyData.write();
		sendMessageToService(6, mLearnItem.getmWordWithoutRelation()); // 서비스 처리
		dicSubTextChange(url);
	}

	private void dicSubTextChange(String url) {
		TextView subtext = (TextView) findViewById(R.id.dicchange);

		// The saved message appears only in step 2 with a non-empty URL. An empty URL brings back
		// the selection prompt. The colour is an opaque ARGB literal.
		if (mCurrentStep == 2 && url.length() > 0) {
			subtext.setText("단어 카드로 저장했습니다.");

			subtext.setTextColor(0xff8bc34a);
			subtext.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			subtext.setText("다음 이미지 중 '" + word + "'를\n가장 연상시키는 것을 선택하세요");

			subtext.setTextColor(Color.WHITE);
			subtext.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * The checks are independent ifs, so a single id can match only the branch written for it.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			TextView subtext = (TextView) findViewById(R.id.dicchange);

			if (viewId == R.id.fragement3) {
				analyticsData(Const.ANAL_SCREEN_DETAIL, Const.ANAL_CATE_DETAIL_STUDY,
						Const.ANAL_ACTION_DETAIL_REMIND_IMAGE);
				mCurrentStep = 2;
				loadFragment();

				findViewById(R.id.fragement3).setBackgroundResource(
						R.drawable.bg_action_bar_tab_focus_transparent);
				findViewById(R.id.fragement2).setBackgroundColor(
						Color.TRANSPARENT);
				findViewById(R.id.fragement4).setBackgroundColor(
						Color.TRANSPARENT);

				// Horizontal padding here is in raw pixels.
				subtext.setPadding(16, 0, 16, 0);
				subtext.setText("다음 이미지 중 '" + word + "'를\n가장 연상시키는 것을 선택하세요");
				subtext.setTextColor(0xff8bc34a);
				subtext.setGravity(Gravity.CENTER);
				findViewById(R.id.dicchange_root).setVisibility(View.VISIBLE);
			}
			// Both dictionary tabs hide the banner. They differ only in step, analytics action and
			// which tab is highlighted.
			if (viewId == R.id.fragement2 || viewId == R.id.fragement4) {
				findViewById(R.id.dicchange_root).setVisibility(View.GONE);
				if (viewId == R.id.fragement4) {
					analyticsData(Const.ANAL_SCREEN_DETAIL, Const.ANAL_CATE_DETAIL_STUDY,
							Const.ANAL_ACTION_DETAIL_ENG_ENG_DIC);
					mCurrentStep = 4;
					loadFragment();

					findViewById(R.id.fragement2).setBackgroundResource(0);
					findViewById(R.id.fragement4).setBackgroundResource(
							R.drawable.bg_action_bar_tab_focus_transparent);
				} else {
					mCurrentStep = 1;
					analyticsData(Const.ANAL_SCREEN_DETAIL, Const.ANAL_CATE_DETAIL_STUDY,
							Const.ANAL_ACTION_DETAIL_ENG_KOR_DIC);
					loadFragment();
					findViewById(R.id.fragement2).setBackgroundResource(
							R.drawable.bg_action_bar_tab_focus_transparent);
					findViewById(R.id.fragement4).setBackgroundResource(0);
				}
				// The left padding of 82dp is converted to pixels for this device.
				subtext.setPadding(ConvertDpToPx.dpToPx(82,
						VocabLearn.this), 0, 16, 0);
				subtext.setGravity(Gravity.CENTER_VERTICAL);

				findViewById(R.id.fragement3).setBackgroundColor(
						Color.TRANSPARENT);
			}

			if (viewId == R.id.close_learning) {
				finish();
			}

			// The banner acts only in step 2. It reapplies any selected URL, writes the set and
			// closes. Taps in other steps are ignored.
			if (viewId == R.id.dicchange && mCurrentStep == 2) {
				if (selectUrl != null)
					mLearnItem.img = selectUrl;
				mVocabPackStudyData.write();
				finish();
			}
		}
	};
}
