/*
 * Shows one saved word list (the captured, searched or copied set, chosen by an id passed in the
 * arguments) and, for the searched set, a search box that looks words up in the shared dictionary
 * as the user types. onCreateView inflates the layout and calls bodyUIUpdate, which picks the word
 * set, loads its study words into mCurrentWords and shows or hides the search area. The list, the
 * swipe-to-delete listener, the search callbacks and the delete popup all read and change
 * mCurrentWords and selectedPosition directly, then ask WordSetAdapter to redraw. A confirmed
 * lookup goes through saveFindWord, which stores the word at the front of set 2 and expands its
 * row.
 */
package com.calreren.hackerdic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.Comparator;

public class FragmentMainSearch extends Fragment {

    WordSetAdapter mAdapter;

    ListView mWordListView;

    View rootView;

    ImageView noListImageView;

    HackerFAB mFabCamera;

    /**
     * Word-set id read from the arguments; it stays -1 if none was given, which sends bodyUIUpdate
     * to its final branch.
     */
    int wordSetId = -1;

    /**
     * Index of the one expanded row, or -1 when every row is collapsed.
     */
    int selectedPosition = -1;

    ArrayList<Word> mCurrentWords = null;

    /**
     * Dictionary entry whose word exactly matches the current search text, or null; saveFindWord
     * does nothing while it is null.
     */
    DicItem mFindDicItem = null;

    /**
     * When true, the next non-empty keystroke sends one typing analytics event; only the IME Done
     * action sets it back to true.
     */
    boolean sendtypeevent = true;

    /**
     * The word-set id is stored under the "position" key, which onCreateView reads back.
     */
    public static FragmentMainSearch newInstance(int wordSetId) {
        FragmentMainSearch fragment = new FragmentMainSearch();
        Bundle args = new Bundle();
        args.putInt("position", wordSetId);
        fragment.setArguments(args);
        return fragment;
    }

    View.OnClickListener onClickListenerForFAB = new View.OnClickListener() {
        public void onClick(View v) {
            ((MainActivity) getActivity()).goVocabCamera();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without the key, wordSetId keeps its default of -1.
        if (args.containsKey("position")) {
            wordSetId = args.getInt("position");
        }

        Log.d("onCreateView wordSetId : " + wordSetId);

        // A first list from set 2; bodyUIUpdate replaces it with the study words of the set chosen
        // by wordSetId.
        WordSet wordSet = ConstWordSet.getWordSet(2L, "검색한 단어", "");
        mCurrentWords = wordSet.getWords();

        rootView = inflater.inflate(
                R.layout.fragment_main, container, false);

        noListImageView = (ImageView)rootView.findViewById(R.id.nolist);
        noListImageView.setBackgroundResource(R.drawable.img_empty_list_02);

        // Must run after rootView is inflated, since searchUIUpdate looks up views in it, and
        // before the adapter is built, so getCount sees the chosen list.
        bodyUIUpdate();

        mFabCamera = (HackerFAB)rootView.findViewById(R.id.fab_camera);
        mFabCamera.setOnClickListener(onClickListenerForFAB);

        mFabCamera.setVisibility(View.GONE);

        mWordListView = (ListView)rootView.findViewById(R.id.wordlistview);

        mAdapter = new WordSetAdapter(getActivity());
        mWordListView.setAdapter(mAdapter);

        mWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            Log.d("Click.. Listener");
                // Tapping the expanded row collapses it, and tapping any other row expands that
                // one instead: selected -1, tap 3 gives 3; tap 3 again gives -1.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                    ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_SEARCHED_WORD, Const.ANAL_CATE_DICTIONARY,
                            Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_VIEW_CLICK);
                }

                // Clears the sound highlight so that no row shows it after the selection changes.
                soundpos = -1;
                ((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetInvalidated();
            }});

        rootView.findViewById(R.id.findmeaning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFindWord();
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
                                Log.d("mCurrentWords : " + mCurrentWords.size() + ",position : "+reverseSortedPositions[0]);
                                // The positions arrive in descending order, so removing the higher
                                // indices first keeps the lower ones valid within this loop.
                                for (int position : reverseSortedPositions) {
                                    Word deleteItem = mCurrentWords.remove(position);

                                    ConstWordSet.getWordSet(wordSetId, "", "").deleteWord(deleteItem);
                                    // Keeps the expanded row pointing at the same word: with
                                    // selected 5, deleting 2 gives 4, deleting 5 gives -1 and
                                    // deleting 7 leaves 5.
                                    if (position < selectedPosition)
                                        selectedPosition = selectedPosition - 1;
                                    else if (position == selectedPosition)
                                        selectedPosition = -1;
                                }
                                Log.d("mCurrentWords : " + mCurrentWords.size());
                                // The set is written once, after all of the removals are done.
                                ConstWordSet.getWordSet(wordSetId, "", "").write();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
        mWordListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        mWordListView.setOnScrollListener(touchListener.makeScrollListener());

        AutoCompleteTextView autoTextView = (AutoCompleteTextView) rootView.findViewById(R.id.search);

        // Every dictionary key becomes an autocomplete candidate, in the iteration order of the
        // map's key set.
        String[] data = Const.mWordData.dicHash.keySet().toArray(new String[0]);

        ArrayAdapter<String> adWord = new ArrayAdapter<String>(getActivity(), R.layout.search_dropdown, data);
        autoTextView.setAdapter(adWord);
        // The dropdown only appears once at least four characters have been typed.
        autoTextView.setThreshold(4);

        autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        rootView.findViewById(R.id.finddone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches again on the current text rather than trusting mFindDicItem, so the
                // button only saves on an exact match.
                mFindDicItem = Const.mWordData.findWordHash(((EditText) rootView.findViewById(R.id.search)).getText().toString());
                if (mFindDicItem != null)
                    saveFindWord();
            }
        });

        ((EditText) rootView.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke does an exact hash lookup and a contains search; the contains
                // result fills the suggestion field separately from the exact match.
                mFindDicItem = Const.mWordData.findWordHash(s.toString());

                String suggestion = Const.mWordData.findContains(s.toString());
                ((EditText)rootView.findViewById(R.id.search_suggetion)).setText(suggestion);

                if(mFindDicItem != null){
                    searchUIUpdate(true, true);
                    ((TextView) rootView.findViewById(R.id.findmeaning)).setText(mFindDicItem.getmMeaning());
                    ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_SEARCHED_WORD, Const.ANAL_CATE_DICTIONARY,
                            Const.ANAL_ACTION_SEARCHED_WORD_RESULT_VIEW);
                }else {
                    searchUIUpdate(true, false);
                    ((TextView) rootView.findViewById(R.id.findmeaning)).setText("");
                }

                // Together with sendtypeevent, this limits typing analytics to one event per
                // search session.
                if(s.toString().length() >  0 && sendtypeevent) {
                    sendtypeevent = false;
                    ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_SEARCHED_WORD, Const.ANAL_CATE_SEARCHED_WORD_INPUT,
                            Const.ANAL_ACTION_SEARCHED_WORD_TYPE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((EditText) rootView.findViewById(R.id.search)).setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((EditText) rootView.findViewById(R.id.search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        sendtypeevent = true;
                        // Done sets up the next typing event and saves the word only on an exact
                        // match.
                        mFindDicItem = Const.mWordData.findWordHash(v.getText().toString());
                        if (mFindDicItem != null)
                            saveFindWord();
                        break;
                }
                // Returning false leaves the action unconsumed, so the default editor handling for
                // Done still runs.
                return false;
            }
        });

        return rootView;
    }

    /**
     * Chooses the list by wordSetId: 1 and 2 select sets 1 and 2, and any other value, including
     * -1, selects set 3. Only set 2 shows the search area, and sets 1 and 3 also send a message to
     * the service.
     */
    private void bodyUIUpdate() {
        if (wordSetId == 1) {
            WordSet wordSet = ConstWordSet.getWordSet(1L, "촬영한 단어", "");
            mCurrentWords = wordSet.getStudyWords();
            searchUIUpdate(false, false);
            ((CommonActivity) getActivity()).sendMessageToService(9, null);
        } else if (wordSetId == 2) {
            WordSet wordSet = ConstWordSet.getWordSet(2L, "검색한 단어", "");
            mCurrentWords = wordSet.getStudyWords();

            searchUIUpdate(true, false);
        } else {
            WordSet wordSet = ConstWordSet.getWordSet(3L, "복사한 단어", "");
            mCurrentWords = wordSet.getStudyWords();
            Log.d("mCurrentWords 복사 : " + mCurrentWords.size());
            ((CommonActivity) getActivity()).sendMessageToService(10, null);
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

    /**
     * With isSearch false, all three search containers are hidden and isSearchResult is ignored.
     * With it true, the result area is shaded and the meaning shown when isSearchResult is true or
     * mFindDicItem is non-null, so a leftover match keeps the result visible.
     */
    private void searchUIUpdate(boolean isSearch, boolean isSearchResult){
        if(isSearch){
            rootView.findViewById(R.id.padding).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.searchroot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.searchback).setVisibility(View.VISIBLE);
            if (isSearchResult || mFindDicItem != null) {
                rootView.findViewById(R.id.searchresult).setBackgroundColor(getResources().getColor(R.color.black_50));
                rootView.findViewById(R.id.findmeaning).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.resultline).setVisibility(View.VISIBLE);

            }else{
                rootView.findViewById(R.id.searchresult).setBackgroundColor(Color.TRANSPARENT);
                rootView.findViewById(R.id.findmeaning).setVisibility(View.GONE);
                rootView.findViewById(R.id.resultline).setVisibility(View.GONE);
            }

        }else{
            Log.d("searchUIUpdate : GONE" + isSearch);
            rootView.findViewById(R.id.padding).setVisibility(View.GONE);
            rootView.findViewById(R.id.searchroot).setVisibility(View.GONE);
            rootView.findViewById(R.id.searchback).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the matched word at the front of set 2 and reloads that set's study words. It then
     * expands the first row with the same word text, so a word that was already saved is found
     * wherever it ends up.
     */
    private void saveFindWord(){
        if (mFindDicItem != null) {
            Word word = new Word(mFindDicItem);
            word.doStudy = true;
            ConstWordSet.getWordSet(2L, "검색한 단어", "").addWordFirstpos(word);
            WordSet wordSet = ConstWordSet.getWordSet(2L, "검색한 단어", "");
            mCurrentWords = wordSet.getStudyWords();

            for(int i =0; i < mCurrentWords.size(); i++){
                if(mCurrentWords.get(i).getmWord().equals(word.getmWord())){
                    selectedPosition = i;
                    break;
                }
            }
            ((EditText) rootView.findViewById(R.id.search)).setText("");
            ((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The item is read before the dialog opens, so an invalid position throws here, before
     * anything is shown.
     */
    public void showDeletePopup(final int position){
        final Word item = mCurrentWords.get(position);

        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alert.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Removes the word from the displayed list and collapses every row. The
                        // word set is only changed and written when wordSetId is 2.
                        Word deleteItem = mCurrentWords.remove(position);
                        selectedPosition = -1;
                        if(wordSetId == 2){
                            ConstWordSet.getWordSet(2L, "검색한 단어", "").deleteWord(deleteItem);
                            ConstWordSet.getWordSet(2L, "검색한 단어", "").write();
                        }
                        ((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
                    }
                });

        alert.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();

                    }
                });

        // The message uses the word without its relation suffix, the same form the sound button
        // sends to the service.
        alert.setMessage("'"+item.getmWordWithoutRelation()+"'\n 를 삭제 하시겠습니까.");
        alert.show();
    }

    /**
     * Rows are addressed only by position in mCurrentWords: getItem returns null and getItemId
     * returns 0.
     */
    class WordSetAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        int countOfBlock;

        Context context;

        WordSetAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can draw before any words are loaded.
            return mCurrentWords == null ? 0 : mCurrentWords.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as ListViewItemMain; new ones are made only when there is
            // nothing to recycle.
            ListViewItemMain v = (ListViewItemMain)convertView;
            if (v == null) {
                v = new ListViewItemMain(context);
            }

            Word item = mCurrentWords.get(position);

            // Rebinding sets each row's bookmark, collapse and sound state from the fragment
            // fields. Because of this, list changes only have to update those fields and call
            // notify.
            v.setData(item, position, 2L);
            v.setBookMarkWord(checkBookMarks(item));
            v.setCollapse(position != selectedPosition);
            v.setOnClickListener(onClickListenerForOption);
            v.setSound(soundpos == position);
            // The meaning-visibility preference is read on every bind, so a change shows up the
            // next time the list redraws.
            v.setMeaningVisible(getActivity().getSharedPreferences("PrefName", Context.MODE_PRIVATE).getBoolean("MEANING", true));
            if(selectedPosition == -1)
                lastPosition = position;

            return v;
        }

        /**
         * Shows the empty-list image before the list redraws, so the image and the rows stay in
         * step.
         */
        @Override
        public void notifyDataSetChanged() {
            if(getCount() == 0)
                noListImageView.setVisibility(View.VISIBLE);
            else
                noListImageView.setVisibility(View.GONE);
            super.notifyDataSetChanged();
            lastPosition = -1;
        }
    }

    private int lastPosition = -1;

    int soundpos = -1;

    /**
     * Shared by every row view. The clicked view's tag must be a String of decimal digits holding
     * the row index, or the cast or parse throws.
     */
    View.OnClickListener onClickListenerForOption = new View.OnClickListener() {
        public void onClick(View v) {
            int position = Integer.valueOf((String)v.getTag());
            Log.d("position : " + position + ",selectedPosition : " + selectedPosition);

            if(v.getId() == R.id.meaning2){
                ((MainActivity) getActivity()).goVocabLearnNotSort(wordSetId, position, 0);
                ((CommonActivity)getActivity()).analyticsData(Const.ANAL_SCREEN_SEARCHED_WORD, Const.ANAL_CATE_DICTIONARY,
                        Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK);
            }else if(v.getId() ==  R.id.wordimage) {
                ((MainActivity) getActivity()).goVocabLearnNotSort(wordSetId, position, 2);
                ((CommonActivity)getActivity()).analyticsData(Const.ANAL_SCREEN_SEARCHED_WORD, Const.ANAL_CATE_DICTIONARY,
                        Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK);
            } else if(v.getId() == R.id.bookmark) {
                WordSet bookmark = ConstWordSet.getWordSet(10L, "북마크 단어", "");
                // The button's selected state is taken as the current bookmark state: a selected
                // button removes the word from set 10, and an unselected one adds it.
                if (v.isSelected()) {
                    Log.d("북마크에서 제거하자.");
                    v.setSelected(false);
                    bookmark.deleteWord(mCurrentWords.get(position));
                } else {
                    Log.d("북마크에 추가하자");
                    v.setSelected(true);
                    bookmark.addWord(mCurrentWords.get(position), true);
                }
            }else if(v.getId() == R.id.sound) {
                 ((MainActivity) getActivity()).sendMessageToService(6,
                         mCurrentWords.get(position).getmWordWithoutRelation());
            }else{
                // Any other click marks this row for the sound highlight, which getView applies
                // through setSound on the next redraw.
                soundpos = position;
                ((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    /**
     * Refreshes before resuming so that bookmark marks, the meaning preference and the empty-list
     * image reflect changes made while the fragment was hidden.
     */
    @Override
    public void onResume() {
        ((WordSetAdapter)mWordListView.getAdapter()).notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Scans every word in set 10 and compares the word text without regard to case. The work grows
     * with the bookmark count on each row bind.
     */
    public boolean checkBookMarks(Word findItem){
        WordSet bookmark = ConstWordSet.getWordSet(10L, "북마크 단어", "");

        for (Word item : bookmark.getWords()) {
            if (item.getmWord().equalsIgnoreCase(findItem.getmWord()))
                return true;
        }
        return false;
    }


    /**
     * Orders entries by word without relation. If either entry or its word is null, it returns 1,
     * ordering the first argument after the second.
     */
    static class NameAscCompare implements Comparator<DicItem> {
        public int compare(DicItem arg0, DicItem arg1) {
            return (arg0 != null && arg0.getmWordWithoutRelation() != null
                 && arg1 != null && arg1.getmWordWithoutRelation() != null)
                        ? arg0.getmWordWithoutRelation().compareTo(arg1.getmWordWithoutRelation()) : 1;
        }
    }
}
