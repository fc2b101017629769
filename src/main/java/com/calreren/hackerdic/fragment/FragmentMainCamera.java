/*
 * Fragment that lists the words of one stored word set, fetched through ConstWordSet. Its argument
 * picks the set; bodyUIUpdate loads the set's words into mCurrentWords. A tap on a row expands or
 * collapses it. A swipe or a confirmed popup deletes the word and persists the set with write().
 * Row buttons toggle bookmarks, ask the host to speak a word, or open the learning screen. The
 * adapter reads the shared mCurrentWords, selectedPosition and soundpos on every getView, so each
 * mutation ends with notifyDataSetChanged, which also shows the empty-list image when there are no
 * rows.
 */
package com.calreren.hackerdic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calreren.hackerdic.CommonActivity;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.MainActivity;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.model.WordSet;
import com.calreren.hackerdic.util.Log;
import com.calreren.hackerdic.util.SwipeDismissListViewTouchListener;
import com.calreren.hackerdic.view.HackerFAB;
import com.calreren.hackerdic.view.ListViewItemMain;
import com.lorsaTro.dicdata.DicItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FragmentMainCamera extends Fragment {

	WordSetAdapter mAdapter;
	HackerFAB mFabCamera;
	ListView mWordListView;
	/**
	 * Stays -1 until onCreateView reads the argument; bodyUIUpdate sends every value other than 1
	 * or 2, including -1, to word set 3.
	 */
	int wordSetId = -1;
	/**
	 * Index of the single expanded row; -1 matches AdapterView.INVALID_POSITION and means every
	 * row is collapsed.
	 */
	int selectedPosition = -1;
	/**
	 * Reloads assign a new list to this field rather than filling the old one, and the adapter
	 * reads the field on each call, so it always shows the latest assignment.
	 */
	ArrayList<Word> mCurrentWords = null;
	DicItem mFindDicItem = null;
	ImageView noListImageView;
	View rootView;
	
	/**
	 * The set id is stored under the key "position", which onCreateView reads back; build the
	 * fragment this way so getArguments() is not null.
	 */
	public static FragmentMainCamera newInstance(int wordSetId) {
		FragmentMainCamera fragment = new FragmentMainCamera();
		Bundle args = new Bundle();
		args.putInt("position", wordSetId);
		fragment.setArguments(args);
		return fragment;
	}
	

	/**
	 * Both casts need the host activity to be a MainActivity that is also a CommonActivity, or a
	 * ClassCastException is thrown.
	 */
	View.OnClickListener onClickListenerForFAB = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_PHOTOWORD, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_PHOTOTAKEN);
			((MainActivity) getActivity()).goVocabCamera();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args.containsKey("position")){
			wordSetId = args.getInt("position");
		}
		Log.d("onCreateView wordSetId : "+wordSetId);
		// bodyUIUpdate, called below, replaces this list with the set chosen by wordSetId.
		mCurrentWords = ConstWordSet.getWordSet(1,"복사한 단어","").getWords();
		Collections.sort(mCurrentWords, new NameAscCompare());
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		noListImageView = (ImageView)rootView.findViewById(R.id.nolist);
		noListImageView.setBackgroundResource(R.drawable.img_empty_list_01);
		// Must run after inflation, because searchUIUpdate looks views up through rootView;
		// mWordListView is not touched here, so it may still be null.
		bodyUIUpdate();
		mFabCamera = (HackerFAB) rootView.findViewById(R.id.fab_camera);
		mFabCamera.setOnClickListener(onClickListenerForFAB);
		
		mWordListView = (ListView)rootView.findViewById(R.id.wordlistview);
		mAdapter = new WordSetAdapter(getActivity());
		mWordListView.setAdapter(mAdapter);
		mWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("Click.. Listener");
				// Toggle: with row 3 expanded, tapping row 3 sets -1 and collapses it, while
				// tapping row 5 moves the expansion to 5; analytics are logged only when a row
				// expands.
				if(selectedPosition == position){
					selectedPosition = -1;
				}else{
					selectedPosition = position;
					((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_PHOTOWORD, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_VIEW_CLICK);
				}
				// Clearing soundpos on every tap means no row keeps its sound state after the list
				// redraws.
				soundpos = -1;
				((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
			}
		});
		
		SwipeDismissListViewTouchListener touchListener =
		        new SwipeDismissListViewTouchListener(
		                mWordListView,
		                new SwipeDismissListViewTouchListener.DismissCallbacks() {
		                    @Override
		                    public boolean canDismiss(int position) {
		                        return true;
		                    }

		                    @Override
		                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                    	Log.d("mCurrentWords : "+mCurrentWords.size()+",position : "+reverseSortedPositions[0]);
		                    	Word deleteItem;
		                        // only the first dismissed position is removed
		                        if (reverseSortedPositions.length > 0) {
		                        	// Positions come in descending order, so index 0 is the
		                        	// largest; remove(position) returns the Word, which is then
		                        	// deleted from set 1 and saved by write() below.
		                        	int position = reverseSortedPositions[0];
		                        	deleteItem = mCurrentWords.remove(position);
		                        	ConstWordSet.getWordSet(1,"","").deleteWord(deleteItem);
		        					// Keeps the expanded row on the same word: with
		        					// selectedPosition 5, deleting row 2 shifts it to 4, while
		        					// deleting row 5 itself collapses every row.
		        					if(position < selectedPosition){
		    							selectedPosition--;
		    						}else if(position == selectedPosition){
		    							selectedPosition = -1;
		    						}
		                        }
		                        Log.d("mCurrentWords : "+mCurrentWords.size());
		                        ConstWordSet.getWordSet(1,"","").write();
		                        mAdapter.notifyDataSetChanged();
		                    }
		                });
		        mWordListView.setOnTouchListener(touchListener);
		        // Setting this scroll listener is required to ensure that during ListView scrolling,
		        // we don't look for swipes.
		        mWordListView.setOnScrollListener(touchListener.makeScrollListener());
		        
		 EditText searchET = (EditText) rootView.findViewById(R.id.search);
		 searchET.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each edit looks up the full current text; a hit shows its meaning in
					// findmeaning and a miss clears that view, while searchUIUpdate hides the
					// search views whatever its arguments.
					mFindDicItem = Const.mWordData.findWordHash(s.toString());
					if(mFindDicItem!=null){
						searchUIUpdate(true,true);
						((TextView)(rootView.findViewById(R.id.findmeaning))).setText(mFindDicItem.getmMeaning());
					}else{
						searchUIUpdate(true,false);
						((TextView)(rootView.findViewById(R.id.findmeaning))).setText("");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		 searchET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		 searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
						// Done repeats the lookup and saves only on a hit; returning false leaves
						// the action unconsumed, so the default Done handling still runs.
						mFindDicItem = Const.mWordData.findWordHash(v.getText().toString());
						if(mFindDicItem!=null){
							saveFindWord();
						}
						break;
						
				default:
					break;
				}
				return false;
			}
		});
		bodyUIUpdate();
		return rootView;
	}
	/**
	 * Only set 1 is sorted by NameAscCompare; sets 2 and 3 keep the order getStudyWords returns.
	 */
	private void bodyUIUpdate() {
		if(wordSetId == 1){
			mCurrentWords = ConstWordSet.getWordSet(1,"촬영한 단어","").getStudyWords();
			Collections.sort(mCurrentWords, new NameAscCompare());
			searchUIUpdate(false, false);
		}else if(wordSetId == 2){
			mCurrentWords = ConstWordSet.getWordSet(2,"검색한 단어","").getStudyWords();
			searchUIUpdate(true, false);
		}
		else{
			mCurrentWords = ConstWordSet.getWordSet(3,"복사한 단어","").getStudyWords();
			Log.d("mCurrentWords 복사 : "+mCurrentWords.size());
			searchUIUpdate(false, false);
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// search views are always hidden regardless of the arguments
	private void searchUIUpdate(boolean equalVisibility, boolean contentVisibility) {
		rootView.findViewById(R.id.padding).setVisibility(View.GONE);
		rootView.findViewById(R.id.searchroot).setVisibility(View.GONE);
		
		rootView.findViewById(R.id.searchback).setVisibility(View.GONE);
	}
	
	/**
	 * The new Word gets doStudy set before it is added to set 2 and written. The list is then
	 * reloaded from set 2. Clearing the search box fires onTextChanged once more with an empty
	 * string.
	 */
	private void saveFindWord(){
		if(mFindDicItem !=null){
			Word saveWord = new Word(mFindDicItem);
			saveWord.doStudy = true;
			ConstWordSet.getWordSet(2,"검색한 단어","").addWord(saveWord);
			ConstWordSet.getWordSet(2,"검색한 단어","").write();
			
			mCurrentWords = ConstWordSet.getWordSet(2,"검색한 단어","").getStudyWords();

			((EditText)rootView.findViewById(R.id.search)).setText("");
			((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Rows are addressed only by index into mCurrentWords: getItem gives null and getItemId gives
	 * 0, so callers use the position instead.
	 */
	class WordSetAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		Context c;

		WordSetAdapter(Context context) {
			c = context;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return (mCurrentWords==null)?0:mCurrentWords.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView by casting it, which holds because this adapter only ever
			// returns ListViewItemMain rows.
			ListViewItemMain listviewItemMain = (ListViewItemMain) convertView;
			if (listviewItemMain == null) {
				listviewItemMain = new ListViewItemMain(c);
			}
			Word currentWord = mCurrentWords.get(position);
			listviewItemMain.setData(currentWord,position,1);
			listviewItemMain.setBookMarkWord(checkBookMarks(currentWord));
			Log.d("Postion : "+position+", "+(position != selectedPosition));
			// Only the row at selectedPosition is drawn expanded; with -1 every row collapses.
			listviewItemMain.setCollapse(position != selectedPosition);
			listviewItemMain.setOnClickListener(onClickListenerForOption);
			listviewItemMain.setSound(soundpos == position);
			// Reads the MEANING preference from "PrefName" for each row drawn, defaulting to true,
			// so a change takes effect on the next redraw.
			listviewItemMain.setMeaningVisible(getActivity().getSharedPreferences("PrefName", Context.MODE_PRIVATE).getBoolean("MEANING", true));
			
			if(selectedPosition == AdapterView.INVALID_POSITION){
				lastPosition = position;
			}
			return listviewItemMain;
		}

		@Override
		public void notifyDataSetChanged() {
			// Sets the empty-list image before calling super, so it matches getCount() for the
			// list the redraw will use.
			if(getCount() == 0){
				noListImageView.setVisibility(View.VISIBLE);
			} else {
				noListImageView.setVisibility(View.GONE);
			}
			super.notifyDataSetChanged();
			lastPosition = AdapterView.INVALID_POSITION;
		}
	}

	/**
	 * The index is captured when the popup opens, so mCurrentWords must not change before the user
	 * confirms, or a different word is removed.
	 */
	public void showDeletePopup(final int position) {
		Word deleteDialogItem = mCurrentWords.get(position);
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Word deleteItem = mCurrentWords.remove(position);
				FragmentMainCamera.this.selectedPosition = AdapterView.INVALID_POSITION;
				// Only ids 1 to 3 are persisted; any other wordSetId removes the word from the
				// in-memory list alone.
				if(wordSetId == 1){
					ConstWordSet.getWordSet(1,"촬영한 단어","").deleteWord(deleteItem);
					ConstWordSet.getWordSet(1,"촬영한 단어","").write();
				}else if(wordSetId == 2){
					ConstWordSet.getWordSet(2,"검색한 단어","").deleteWord(deleteItem);
					ConstWordSet.getWordSet(2,"검색한 단어","").write();
				}
				else if(wordSetId == 3){
					ConstWordSet.getWordSet(3,"복사한 단어","").deleteWord(deleteItem);
					ConstWordSet.getWordSet(3,"복사한 단어","").write();
				}
				((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetChanged();
			}
		});
		alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.setMessage("'"+deleteDialogItem.getmWordWithoutRelation()+"'\n 를 삭제 하시겠습니다.");
		alert.show();
	}

	/**
	 * Index of the row drawn in its sound state; the else branch below sets it, and a row tap
	 * resets it to -1.
	 */
	int soundpos = AdapterView.INVALID_POSITION;
	View.OnClickListener onClickListenerForOption = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag must be a String holding a decimal index; any other tag
			// throws on the cast or on Integer.valueOf.
			int position = Integer.valueOf((String) v.getTag());
			Log.d("postion : " + position + ",selectedPosition : " + selectedPosition+", "+mCurrentWords.get(position).getmWordWithoutRelation());
			if(v.getId() == R.id.meaning2){
				((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_PHOTOWORD, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK);
				((MainActivity) getActivity()).goVocabLearn(wordSetId, position, 0);
			}else if(v.getId() == R.id.wordimage){
				((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_PHOTOWORD, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK);
				((MainActivity) getActivity()).goVocabLearn(wordSetId, position, 2);
			}else if(v.getId() == R.id.bookmark){
				// The button's selected state stands for bookmark membership in set 10; getView
				// sets it from checkBookMarks, and here it is flipped together with the add or
				// delete.
				WordSet bookmark = ConstWordSet.getWordSet(10,"북마크 단어","");
				if(v.isSelected()){
					Log.d("북마크에서 제거하자.");
					v.setSelected(false);
					bookmark.deleteWord(mCurrentWords.get(position));
				}else{
					Log.d("북마크에 추가하자");
					v.setSelected(true);
					bookmark.addWord(mCurrentWords.get(position),true);
				}
			}else if(v.getId() == R.id.sound){
				((MainActivity) getActivity()).sendMessageToService(6, mCurrentWords.get(position).getmWordWithoutRelation());
				// Sends message code 6 with the word; soundpos changes without a redraw, so the
				// row shows it only after the next notifyDataSetChanged.
				soundpos = position;
			}else{
				soundpos = position;
				((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onResume() {
		Log.d("onResume..");
		// Reloads set 1's study words and sorts them before redrawing each time the fragment
		// resumes.
		mCurrentWords = ConstWordSet.getWordSet(1,"복사한 단어","").getStudyWords();
		Collections.sort(mCurrentWords, new NameAscCompare());
		((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
		super.onResume();
	}
	
	private int lastPosition = AdapterView.INVALID_POSITION;

	/**
	 * Redraws rows from the current mCurrentWords without reloading them from any word set.
	 */
	public void refreshList(){
		Log.d("refreshList..");
		((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Linear scan of set 10 with a case-insensitive match on getmWord, so "Apple" matches a stored
	 * "apple"; it runs once for each row drawn.
	 */
	public boolean checkBookMarks(Word findItem) {
		boolean check = false;
		WordSet bookmarkWordSet = ConstWordSet.getWordSet(10,"북마크 단어","");
		for(Word temp :bookmarkWordSet.getWords()){
			if(temp.getmWord().equalsIgnoreCase(findItem.getmWord())){
				check =true;
				break;
			}
		}
		return check;
	}

	/**
	 * Sorts by getmWordWithoutRelation in ascending String order, so "bat" versus "apple" is
	 * positive. If either item or its text is null, it returns 1. Sorting a List<Word> with it
	 * requires Word to be a DicItem.
	 */
	static class NameAscCompare implements Comparator<DicItem> {
		
		/**
		 * 오름차순(ASC)
		 */
		public int compare(DicItem arg0, DicItem arg1) {
			return ((arg0!=null&&arg0.getmWordWithoutRelation()!=null)&&(arg1!=null&&arg1.getmWordWithoutRelation()!=null))?arg0.getmWordWithoutRelation().compareTo(arg1.getmWordWithoutRelation()):1;
		}	
	}

	
}
