/*
 * Fragment that shows a word and its meaning in one padded text view, with both values passed in
 * through its arguments Bundle.
 */
package com.calreren.hackerdic.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentLearnStep1 extends Fragment {

	public static FragmentLearnStep1 newInstance(int sectionNumber, String word, String meaning, String title) {
		FragmentLearnStep1 fragment = new FragmentLearnStep1();
		Bundle args = new Bundle();
		args.putInt("position", sectionNumber);
		args.putString("word", word);
		args.putString("meaning", meaning);
		args.putString("title", title);
		// Values go into the arguments Bundle rather than fields, so the system can recreate the
		// fragment with the same values.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		TextView view = new TextView(getActivity());
		// Converts 16 dp to pixels: on a screen with density 2.0 the padding is 32 px, and the
		// cast drops any fraction.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setTextSize(20);
		// A null word or meaning is shown as the text "null".
		view.setText(args.getString("word") + "\n\n" + args.getString("meaning"));
		return view;
	}
}
