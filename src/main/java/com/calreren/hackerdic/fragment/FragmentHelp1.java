/*
 * Shows one page of a help walkthrough, whose image resource and last-page flag come from the
 * arguments set by newInstance. Only the last page shows the done area, and tapping it finishes
 * the host activity with RESULT_CANCELED. On the last page, if the image is
 * img_walkthrough_guide_01_4, tapping the image calls the host's goMarketGoggles, so the host must
 * then be a Help activity. It uses the support-library Fragment.
 */
package com.calreren.hackerdic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calreren.hackerdic.Help;
import com.calreren.hackerdic.R;

public class FragmentHelp1 extends Fragment {

    public static FragmentHelp1 newInstance(int resId, boolean last) {
        FragmentHelp1 fragment = new FragmentHelp1();
        Bundle args = new Bundle();
        args.putInt("res_id", resId);
        args.putBoolean("last", last);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns -1 when no image was passed; getArguments is null, and throws here, when the
     * fragment was built without newInstance.
     */
    public int getImageResId() {
        Bundle args = getArguments();
        if (args.containsKey("res_id")) {
            return args.getInt("res_id");
        } else {
            return -1;
        }
    }

    public boolean isLast() {
        Bundle args = getArguments();
        if (args.containsKey("last")) {
            return args.getBoolean("last");
        } else {
            return false;
        }
    }

    public FragmentHelp1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a null parent, so layout parameters declared on the layout's root are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_help, null);

        ImageView imageview = (ImageView) v.findViewById(R.id.help_img);
        imageview.setImageResource(getImageResId());

        if(isLast()) {
            v.findViewById(R.id.donelayout).setVisibility(View.VISIBLE);

            v.findViewById(R.id.donelayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
            });

        } else {
            v.findViewById(R.id.donelayout).setVisibility(View.GONE);
        }

        if(isLast()) {
            // The market link is only attached on the last page, and only for this one image.
            if(getImageResId() == R.drawable.img_walkthrough_guide_01_4) {
                imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Help)getActivity()).goMarketGoggles();
                    }
                });
            }
        }
        return v;
    }
}
