/*
 * Lists the words collected in the DicCamera activity's mCopyWords, sorted hardest first, and lets
 * the user tick which of them to study. The selection lives in the activity's SparseBooleanArray,
 * keyed by position in the sorted list, so the activity sees every toggle. When the list is shown,
 * words harder than the stored user level are ticked in advance, and the action bar title shows
 * the number ticked. The activity can show and close a tip popup through showTipPopup, isPopupShow
 * and closePopup.
 */
package com.calreren.hackerdic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.DicCamera;
import com.calreren.hackerdic.R;
import com.calreren.hackerdic.util.Log;
import com.lorsaTro.dicdata.DicItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentForVocabCopyTotalWordList extends Fragment {

    /**
     * Starts as this fragment's own empty array, and showList swaps in the activity's array only
     * when there are words. With an empty list, the title therefore counts this empty array and
     * shows 0.
     */
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
    private PopupWindow mPopupWindow;

    ListView mCopyWordListView;
    WordListAdapter mCopyWordAdapter;

    public FragmentForVocabCopyTotalWordList() {
    }

    public static FragmentForVocabCopyTotalWordList newInstance() {
        FragmentForVocabCopyTotalWordList fragment = new FragmentForVocabCopyTotalWordList();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("onCreateView");
        View rootView = inflater.inflate(
                R.layout.fragment_vocabcopy_total_word_list, container, false);
        mCopyWordListView = (ListView) rootView
                .findViewById(R.id.copywordlist);
        mCopyWordListView.setOnItemClickListener(wordItemClickListener);
        showList();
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

    private void showList() {
        // Reads USER_MIN, default 2000, into the static Const.USER_LEVEL, so the last value loaded
        // is seen wherever that field is read.
        Const.USER_LEVEL = getParentActivity().getSharedPreferences( "PrefName", Context.MODE_PRIVATE ).getInt("USER_MIN", 2000);
        Log.d("Const.USER_LEVEL : " + Const.USER_LEVEL);
        // 난이도 순서로 재정렬
        Collections.sort(getParentActivity().mCopyWords, new VocabSortDifficult());

        // Ticking only adds entries and never clears old ones. The comparison is strict: with
        // level 2000, a word of difficulty 2500 is ticked and one of exactly 2000 is not.
        if (getParentActivity().mCopyWords.size() > 0) {
            mSelectedItemsIds = getSelectBoolean();

            // 사용자 수준보다 어려운 단어를 미리 선택한다.
            int i = 0;
            for (DicItem item : getParentActivity().mCopyWords) {
                if (item.getmDifficulty() > Const.USER_LEVEL) {
                    mSelectedItemsIds.put(i, true);
                }
                i++;
            }

            // The adapter wraps the activity's list itself, so row positions match the selection
            // keys.
            mCopyWordAdapter = new WordListAdapter(getParentActivity(),
                    R.layout.listview_itemword,
                    getParentActivity().mCopyWords);
            mCopyWordListView.setAdapter(mCopyWordAdapter);
        }
        // In this file entries are only put as true or deleted, never set to false, so size()
        // equals the number of ticked words.
        getParentActivity().getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>학습할 단어 선택 (" + mSelectedItemsIds.size() + ")</font>"));

    }

    /**
     * Colours each row from the selection array. It shows the word in red when its meaning is
     * empty, and cuts the word at its first "(".
     */
    private class WordListAdapter extends ArrayAdapter<DicItem> {

        public WordListAdapter(Context context, int resource,
                List<DicItem> objects) {
            super(context, resource, objects);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_itemword, parent, false);
            }
            DicItem item = getItem(position);
            ImageView check = ((ImageView) v.findViewById(R.id.check));
            if (mSelectedItemsIds.get(position)) {
                v.setBackgroundColor(0xFFE8F1DE);
                check.setImageResource(R.drawable.icon_check);
            } else {
                v.setBackgroundColor(0xFFFAFAFA);
                check.setImageResource(R.drawable.icon_check_nomal);
            }

            if (0 < item.getmMeaning().length()) {
                ((TextView) v.findViewById(R.id.word))
                        .setTextColor(getResources().getColor(R.color.black_80));
            } else {
                ((TextView) v.findViewById(R.id.word))
                        .setTextColor(0xFFEE4455);
            }

            String mWord, mPronun = "";
            // For "apple(aepl)", pos is 5, so the word is "apple" and mPronun is "aepl", because
            // the last character is dropped as the closing bracket. A "(" at index 0, or none at
            // all, keeps the whole string as the word.
            int pos = item.getmWord().indexOf("(");
            if(pos > 0) {
                mWord = item.getmWord().substring(0, pos);
                mPronun = item.getmWord().substring(pos + 1, item.getmWord().length() - 1);
            } else {
                mWord = item.getmWord();
            }
            ((TextView) v.findViewById(R.id.word)).setText(mWord.trim());
            ((TextView) v.findViewById(R.id.meaning)).setText(item.getmMeaning());

            return v;
        }
    }

    public DicCamera getParentActivity() {
        return (DicCamera) getActivity();
    }

    /**
     * Toggles by deleting the key rather than storing false, which keeps size() equal to the
     * ticked count. It then redraws the rows and the title.
     */
    AdapterView.OnItemClickListener wordItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                long arg3) {
            if (!mSelectedItemsIds.get(position)) {
                mSelectedItemsIds.put(position, true);
            } else {
                mSelectedItemsIds.delete(position);
            }
            mCopyWordAdapter.notifyDataSetChanged();
            getParentActivity().getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>학습할 단어 선택 (" + mSelectedItemsIds.size() + ")</font>"));
        }
    };

    /**
     * Returns the activity's array object itself, so writes made here are seen by the activity.
     */
    public SparseBooleanArray getSelectBoolean() {
        return getParentActivity().mSelectedItemsIds;
    }

    protected int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void showTipPopup(View v) {
        View popupView = getParentActivity().getLayoutInflater() // 설계도를 가져온다.
                .inflate(R.layout.popupwindow_select_word_tip, null);

        // With NO_GRAVITY, the x and y offsets are measured from the top-left corner of the
        // window, here 19 dp across and 63 dp down.
        mPopupWindow = new PopupWindow(popupView, dpToPx(355), dpToPx(335));
        mPopupWindow.setAnimationStyle(-1);
        mPopupWindow.showAtLocation(mCopyWordListView, Gravity.NO_GRAVITY,
                dpToPx(19), dpToPx(63));
    }

    public boolean isPopupShow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    public void closePopup() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }


    // 난이도가 높은 순서로 정렬한다
    class VocabSortDifficult implements Comparator<DicItem>{
        /**
         * Orders by descending difficulty; for difficulties 1800 and 2500, compare returns 2500 -
         * 1800 = 700 > 0, so the 1800 word goes after.
         */
        @Override
        public int compare(DicItem o1, DicItem o2) {
            return o2.getmDifficulty() - o1.getmDifficulty();
        }
    }

}
