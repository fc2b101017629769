/*
 * Shows the words of word set 3 as a sorted, expandable list and keeps that set in step with what
 * the user does. The list lives in mCurrentWords, which onCreateView, bodyUIUpdate, onResume and
 * the floating button each replace; the adapter reads the field live, so every replacement must be
 * followed by a notify call. Swipe and dialog deletions remove from both the list and set 3, then
 * write the set. selectedPosition picks the one expanded row and soundpos the row whose sound
 * control is shown. Bookmark state is looked up in and toggled against word set 10.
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
import android.widget.Toast;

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

public class FragmentMainCopy extends Fragment {

    WordSetAdapter mAdapter;
    ListView mWordListView;
    /**
     * Stays -1 unless the arguments carry "position"; it is passed on to goVocabLearn as the set
     * to study.
     */
    int wordSetId = -1;
    /**
     * Index of the single expanded row, or -1 when every row is collapsed; deletions must shift or
     * clear it so it keeps pointing at the same word.
     */
    int selectedPosition = -1;
    View rootView;
    ImageView noListImageView; //빈 리스트일때
    /**
     * The list the adapter renders by index; null makes getCount report 0.
     */
    ArrayList<Word> mCurrentWords = null;
    /**
     * Result of the most recent search lookup, null when the typed text had no entry.
     */
    DicItem mFindDicItem = null;
    HackerFAB mFabCamera;

    public FragmentMainCopy() {
    }

    /**
     * The id is stored under the key "position", which is the key onCreateView reads back.
     */
    public static FragmentMainCopy newInstance(int wordSetId) {
        FragmentMainCopy fragment = new FragmentMainCopy();
        Bundle args = new Bundle();
        args.putInt("position", wordSetId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Moves the study words of set 5 into set 3: set 3 is cleared and re-read, then the collected
     * words are appended after the sort, so they keep set 5's order rather than alphabetical
     * order. With nothing collected only a toast is shown.
     */
    View.OnClickListener onClickListenerForFAB = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_COPIED, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_COPIED_CLIPBOARD_COPY);
            // Fetched before the reload and the clears below, so this list is what gets appended
            // afterwards.
            ArrayList<Word> collectedWords = ConstWordSet.getWordSet(5, "", "").getStudyWords();
            if (collectedWords.size() > 0) {
                ConstWordSet.reload();
                ConstWordSet.getWordSet(3, "복사한 단어", "").clearWords();
                mCurrentWords = ConstWordSet.getWordSet(3, "복사한 단어", "").getWords();

                Collections.sort(mCurrentWords, new NameAscCompare());

                for (Word item : collectedWords) {
                    mCurrentWords.add(item);
                }
                ((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetChanged();
                // Emptying and writing set 5 means a second press finds nothing until new words
                // are collected; set 3 is written too so the appended words persist.
                ConstWordSet.getWordSet(5, "", "").clearWords();
                ConstWordSet.getWordSet(5, "", "").write();
                ConstWordSet.getWordSet(3, "", "").write();
                ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_COPIED, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_COPIED_VIEW_ADDWORD);
            } else {
                Toast.makeText(getActivity(), "복사한 단어가 없습니다. ", Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an arguments bundle, as newInstance supplies; without one getArguments returns
        // null and containsKey throws.
        Bundle args = getArguments();
        if (args.containsKey("position")) {
            wordSetId = args.getInt("position");
        }
        Log.d("onCreateView wordSetId : " + wordSetId);


        // This full-word load is replaced by bodyUIUpdate at the end of this method, so the
        // adapter ends up showing set 3's study words.
        mCurrentWords = ConstWordSet.getWordSet(3, "검색한 단어", "").getWords();
        Collections.sort(mCurrentWords, new NameAscCompare());

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        noListImageView = (ImageView) rootView.findViewById(R.id.nolist);

        // Image shown in place of the list whenever the adapter's notifyDataSetChanged finds zero
        // rows.
        noListImageView.setBackgroundResource(R.drawable.img_empty_list_03);
        mFabCamera = (HackerFAB) rootView.findViewById(R.id.fab_camera);
        mFabCamera.setCopyIcon();
        mFabCamera.setOnClickListener(onClickListenerForFAB);

        mWordListView = (ListView) rootView.findViewById(R.id.wordlistview);

        mAdapter = new WordSetAdapter(getActivity());

        mWordListView.setAdapter(mAdapter);

        // Tapping the expanded row collapses it; tapping another row expands that one instead, so
        // at most one row is open. soundpos is reset on every tap.
        mWordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("Click.. Listener");
                if (selectedPosition == position) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                    ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_COPIED, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_VIEW_CLICK);
                }
                soundpos = -1;
                ((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetInvalidated();
            }
        });

        // Every row may be swiped away, since canDismiss returns true for all positions.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mWordListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                Log.d("mCurrentWords : " + mCurrentWords.size() + ",position : " + reverseSortedPositions[0]);
                // Only the first dismissed position is removed.
                for (int position : reverseSortedPositions) {

                    Word deleteItem = mCurrentWords.remove(position);
                    ConstWordSet.getWordSet(3, "", "").deleteWord(deleteItem);

                    // Keeps the selection on the same word: with row 4 expanded, dismissing row 2
                    // makes it 3, dismissing row 4 clears it to -1, and dismissing row 6 leaves it
                    // at 4.
                    if (position < selectedPosition) {
                        selectedPosition = selectedPosition - 1;
                    } else if (position == selectedPosition) {
                        selectedPosition = -1;
                    }
                    break;
                }
                Log.d("mCurrentWords : " + mCurrentWords.size());
                // The set is written once after the removal and then the adapter refreshes, which
                // also shows the empty image if the last row went.
                ConstWordSet.getWordSet(3, "", "").write();
                mAdapter.notifyDataSetChanged();
            }
        });
        mWordListView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        mWordListView.setOnScrollListener(touchListener.makeScrollListener());

        ((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetChanged();

        EditText searchEditText = (EditText) rootView.findViewById(R.id.search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looks up the whole current text on every change, so each keystroke triggers a
                // fresh dictionary lookup.
                mFindDicItem = Const.mWordData.findWordHash(s.toString());

                if (mFindDicItem != null) {
                    searchUIUpdate(true, true);
                    ((TextView) rootView.findViewById(R.id.findmeaning)).setText(mFindDicItem.getmMeaning());
                } else {
                    searchUIUpdate(true, false);
                    ((TextView) rootView.findViewById(R.id.findmeaning)).setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        bodyUIUpdate();

        return rootView;
    }

    /**
     * Replaces the list with set 3's study words in name order and hides the search views; called
     * last in onCreateView so the first draw uses this list.
     */
    private void bodyUIUpdate() {
        mCurrentWords = ConstWordSet.getWordSet(3, "복사한 단어", "").getStudyWords();
        Collections.sort(mCurrentWords, new NameAscCompare());

        Log.d("mCurrentWords 복사 : " + mCurrentWords.size());


        searchUIUpdate(false, false);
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
     * Both flags are only logged; for any arguments the padding, search root and search backdrop
     * views are set to GONE.
     */
    private void searchUIUpdate(boolean isSearch, boolean isSearchResult) {
        Log.d("searchUIUpdate : GONE" + isSearch);
        rootView.findViewById(R.id.padding).setVisibility(View.GONE);
        rootView.findViewById(R.id.searchroot).setVisibility(View.GONE);
        rootView.findViewById(R.id.searchback).setVisibility(View.GONE);
    }


    /**
     * The index is captured when the dialog is built; on confirm that index is removed from
     * mCurrentWords, the selection is cleared, and set 3 is updated and written.
     */
    public void showDeletePopup(final int position) {
        final Word item = mCurrentWords.get(position);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Word deleteItem = mCurrentWords.remove(position);
                selectedPosition = -1;
                ConstWordSet.getWordSet(3, "복사한 단어", "").deleteWord(deleteItem);
                ConstWordSet.getWordSet(3, "복사한 단어", "").write();
                ((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetChanged();
            }
        });
        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The word without its relation text is quoted in the confirmation message.
        alert.setMessage("'" + item.getmWordWithoutRelation() + "'\n 를 삭제 하시겠습니다.");
        alert.show();
    }

    @Override
    public void onResume() {
        // Reloading before re-reading picks up changes to set 3 made while this screen was not
        // showing.
        ConstWordSet.reload();
        mCurrentWords = ConstWordSet.getWordSet(3, "복사한 단어", "").getStudyWords();
        Collections.sort(mCurrentWords, new NameAscCompare());

        Log.d("<><>onResume...." + mCurrentWords);
        ((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Sorts by getmWordWithoutRelation using String.compareTo, which compares UTF-16 code units,
     * so "Zip" comes before "apple". If either item or its word is null, it returns 1 whatever the
     * argument order.
     */
    static class NameAscCompare implements Comparator<DicItem> {
        @Override
        public int compare(DicItem arg0, DicItem arg1) {
            if (arg0 == null || arg0.getmWordWithoutRelation() == null || arg1 == null || arg1.getmWordWithoutRelation() == null) {
                return 1;
            }
            return arg0.getmWordWithoutRelation().compareTo(arg1.getmWordWithoutRelation());
        }
    }

    /**
     * Linear, case-insensitive scan of set 10 by getmWord; getView calls it for each row it draws,
     * so cost grows with the bookmark count.
     */
    public boolean checkBookMarks(Word findItem) {
        WordSet bookmark = ConstWordSet.getWordSet(10, "북마크 단어", "");
        for (Word bookmarkItem : bookmark.getWords()) {

            if (bookmarkItem.getmWord().equalsIgnoreCase(findItem.getmWord())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row whose sound control is shown; -1 shows it on none. It is set by a click on any other
     * part of a row and cleared by a row tap.
     */
    int soundpos = -1;

    /**
     * getItem and getItemId are placeholders returning null and 0; rows are resolved directly from
     * mCurrentWords by position.
     */
    class WordSetAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        Context c;
        int countOfBlock;

        WordSetAdapter(Context c) {
            this.c = c;
            inflater = LayoutInflater.from(this.c);
        }

        @Override
        public int getCount() {
            return (mCurrentWords == null) ? 0 : mCurrentWords.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        int lastPosition = -1;

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when the ListView supplies one, otherwise builds a new
            // ListViewItemMain.
            ListViewItemMain v = (ListViewItemMain) view;
            if (v == null) {
                v = new ListViewItemMain(c);
            }
            Word item = mCurrentWords.get(position);
            v.setData(item, position, 3L);
            v.setBookMarkWord(checkBookMarks(item));
            // Only the row equal to selectedPosition is expanded; with -1 every row is collapsed.
            v.setCollapse(position != selectedPosition);
            v.setOnClickListener(onClickListenerForOption);
            v.setSound(soundpos == position);
            // The "MEANING" preference is re-read on every row draw, defaulting to true, so a
            // change shows on the next refresh.
            boolean meaning = getActivity().getSharedPreferences("PrefName", Activity.MODE_PRIVATE).getBoolean("MEANING", true);
            v.setMeaningVisible(meaning);

            // Tracks the last position drawn while nothing is expanded; notifyDataSetChanged
            // resets it to -1.
            if (selectedPosition == -1) lastPosition = position;

            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            // Toggles the empty-list image before the base class refresh, so the image always
            // matches the current row count.
            if (getCount() == 0) {
                noListImageView.setVisibility(View.VISIBLE);
            } else {
                noListImageView.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
            lastPosition = -1;
        }
    }

    View.OnClickListener onClickListenerForOption = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must be a numeric String giving the row index; a non-numeric
            // tag makes Integer.valueOf throw.
            int position = Integer.valueOf((String) v.getTag());
            Log.d("postion : " + position + ",wordSetId : " + wordSetId + " " + mCurrentWords.get(position).getmWordWithoutRelation());
            // meaning2 opens study mode 0, and wordimage opens study mode 2, both for this
            // fragment's wordSetId at the clicked index.
            if (v.getId() == R.id.meaning2) {
                ((MainActivity) getActivity()).goVocabLearn(wordSetId, position, 0);
                ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_COPIED, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK);
            } else if (v.getId() == R.id.wordimage) {
                ((MainActivity) getActivity()).goVocabLearn(wordSetId, position, 2);
                ((CommonActivity) getActivity()).analyticsData(Const.ANAL_SCREEN_COPIED, Const.ANAL_CATE_DICTIONARY, Const.ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK);
            } else if (v.getId() == R.id.bookmark) {
                WordSet bookmark = ConstWordSet.getWordSet(10, "북마크 단어", "");
                // The view's selected flag decides the direction: selected means the word is
                // removed from set 10, otherwise it is added. The flag is flipped first, so the
                // icon changes at once.
                if (v.isSelected()) {
                    Log.d("북마크에서 제거하자.");
                    v.setSelected(false);
                    bookmark.deleteWord(mCurrentWords.get(position));
                } else {
                    Log.d("북마크에 추가하자");
                    v.setSelected(true);
                    bookmark.addWord(mCurrentWords.get(position), true);
                }
            } else if (v.getId() == R.id.sound) {
                ((MainActivity) getActivity()).sendMessageToService(6, mCurrentWords.get(position).getmWordWithoutRelation());
            } else {
                // Any other clicked view marks this row as the sound row and redraws so only it
                // shows the control.
                soundpos = position;
                ((WordSetAdapter) mWordListView.getAdapter()).notifyDataSetChanged();
            }
        }
    };
}
