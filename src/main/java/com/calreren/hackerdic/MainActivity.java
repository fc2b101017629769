/*
 * Main screen: a toolbar whose navigation button shows or hides a side menu built in code, and a
 * container that shows one word-set list fragment at a time. Menu rows switch the list through
 * showList, open the notification settings or help, or toggle the meaning preference, which
 * redraws the current list. mSetItems keeps the three word-set rows so the menu can show word
 * counts and a new-words mark for copied words. The intents for the camera and learn screens are
 * built here.
 */
package com.calreren.hackerdic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.fragment.FragmentMainCamera;
import com.calreren.hackerdic.fragment.FragmentMainCopy;
import com.calreren.hackerdic.fragment.FragmentMainSearch;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.view.LeftMenuListItemView;

import java.util.ArrayList;

public class MainActivity extends CommonActivity {
	Toolbar mToolbar;
	View mLeftMenu;
	/**
	 * Indexed by word-set id 1 to 3, with slot 0 left null. menuRow fills these slots, and both
	 * toggleLeftMenu and the copied-words mark need all three filled.
	 */
	LeftMenuListItemView[] mSetItems = new LeftMenuListItemView[4];
	/**
	 * Id of the list currently shown, so the meaning toggle can rebuild that same list.
	 */
	int mListId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkConst();
		setContentView(R.layout.activity_main);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(android.R.drawable.ic_menu_sort_by_size);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleLeftMenu();
			}
		});

		mLeftMenu = findViewById(R.id.left_menu);
		LinearLayout menu = (LinearLayout) findViewById(R.id.left_menu_list);
		menu.addView(menuRow(LeftMenuListItemView.TYPE.CATE, "단어장", 0, 0));
		menu.addView(menuRow(LeftMenuListItemView.TYPE.ITEM, "촬영한 단어", android.R.drawable.ic_menu_camera, 1));
		menu.addView(menuRow(LeftMenuListItemView.TYPE.ITEM, "검색한 단어", android.R.drawable.ic_menu_search, 2));
		menu.addView(menuRow(LeftMenuListItemView.TYPE.ITEM, "복사한 단어", android.R.drawable.ic_menu_agenda, 3));
		menu.addView(menuRow(LeftMenuListItemView.TYPE.CATE, "설정", 0, 0));
		LeftMenuListItemView meaning = menuRow(LeftMenuListItemView.TYPE.ITEM, "뜻 보기", android.R.drawable.ic_menu_view, 0);
		meaning.setTypeToggle("MEANING", new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is committed before showList runs, so the new value is already
				// stored when the list is rebuilt.
				getSharedPreferences("PrefName", MODE_PRIVATE).edit().putBoolean("MEANING", isChecked).commit();
				showList(mListId);
			}
		});
		menu.addView(meaning);
		menu.addView(menuRow(LeftMenuListItemView.TYPE.ITEM, "알림 설정", android.R.drawable.ic_popup_reminder, 11));
		menu.addView(menuRow(LeftMenuListItemView.TYPE.ITEM, "도움말", android.R.drawable.ic_menu_help, 12));

		showList(1);

		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		// First launch only. The key help1 is written before showHelp so help opens once; only the
		// key's presence is checked, not its value.
		if (!prefs.contains("help1")) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("help1", false);
			edit.commit();
			showHelp();
		}
	}

	/**
	 * action also selects what a click does. Values 1 to 3 are word-set ids and are recorded in
	 * mSetItems, 11 opens the notification time settings, 12 opens help, and 0 adds no click
	 * listener, as for category rows and the meaning toggle.
	 */
	private LeftMenuListItemView menuRow(LeftMenuListItemView.TYPE type, String title, int icon, final int action) {
		LeftMenuListItemView row = new LeftMenuListItemView(this);
		row.setmActivity(this);
		row.setType(type);
		row.setTitle(title);
		if (icon != 0)
			row.setIcon(icon);
		if (action > 0 && action < 4)
			mSetItems[action] = row;
		if (action > 0) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLeftMenu.setVisibility(View.GONE);
					if (action == 11)
						startActivity(new Intent(MainActivity.this, SettingNotiTime.class));
					else if (action == 12)
						showHelp();
					else
						showList(action);
				}
			});
		}
		return row;
	}

	private void showList(int wordSetId) {
		mListId = wordSetId;
		// Opening set 3 clears the new-words mark that processCopyItem sets.
		if (wordSetId == 3)
			mSetItems[3].setisNew(false);
		Fragment fragment;
		// Ids 1 and 2 get their own fragments. Every other id, 3 included, falls through to the
		// copy fragment, which is always created with 3.
		if (wordSetId == 1)
			fragment = FragmentMainCamera.newInstance(1);
		else if (wordSetId == 2)
			fragment = FragmentMainSearch.newInstance(2);
		else
			fragment = FragmentMainCopy.newInstance(3);
		// replace swaps out the earlier list fragment in the container instead of stacking a new
		// one on top.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void processCopyItem(ArrayList<Word> words) {
		super.processCopyItem(words);
		// A non-empty batch of copied words marks the copied-words row as new until set 3 is
		// opened.
		if (words.size() > 0)
			mSetItems[3].setisNew(true);
	}

	private void showHelp() {
		Intent i = new Intent(this, Help.class);
		i.putExtra("helptype", 0);
		startActivity(i);
	}

	private void toggleLeftMenu() {
		if (mLeftMenu.getVisibility() == View.VISIBLE) {
			mLeftMenu.setVisibility(View.GONE);
		} else {
			for (int i = 1; i < mSetItems.length; i++)
				mSetItems[i].setOption(String.valueOf(ConstWordSet.getWordSet(i, "", "").getStudyWords().size()));
			mLeftMenu.setVisibility(View.VISIBLE);
		}
	}

	public void goVocabCamera() {
		startActivity(new Intent(this, DicCamera.class));
	}

	public void goVocabLearn(int wordSetId, int position, int step) {
		startActivity(learnIntent(wordSetId, position, step));
	}

	public void goVocabLearnNotSort(int wordSetId, int position, int step) {
		Intent i = learnIntent(wordSetId, position, step);
		// This differs from goVocabLearn only by setting INTENT_WORD_NOT_SORT to true.
		i.putExtra(VocabLearn.INTENT_WORD_NOT_SORT, true);
		startActivity(i);
	}

	private Intent learnIntent(int wordSetId, int position, int step) {
		Intent i = new Intent(this, VocabLearn.class);
		// The set id is sent as a long, so VocabLearn must read it with getLongExtra; an int read
		// would return the default.
		i.putExtra(VocabLearn.INTENT_WORD_SET_ID, (long) wordSetId);
		i.putExtra(VocabLearn.INTENT_WORD_POSITION, position);
		i.putExtra(VocabLearn.INTENT_WORD_STARTLEARN, step);
		return i;
	}
}
