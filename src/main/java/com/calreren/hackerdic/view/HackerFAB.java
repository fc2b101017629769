/*
 * Builds a floating action button in code: a shadow-backed RelativeLayout centered around an
 * ImageButton that starts with the camera icon. setCopyIcon switches the icon and its
 * accessibility label to the paste variant. setOnClickListener is forwarded to the inner button,
 * so only taps on that button reach the listener.
 */
package com.calreren.hackerdic.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calreren.hackerdic.R;

public class HackerFAB extends RelativeLayout {
    ImageButton mBtn;

    Context mContext;
    Activity mActivity;

    public HackerFAB(Context context) {
        super(context);
        init(context);
    }

    public HackerFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HackerFAB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context c) {
        mContext = c;

        // Wrap-content params let the shadow layout size itself to its background and the button.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


        RelativeLayout root = new RelativeLayout(c);
        root.setBackgroundResource(R.drawable.btn_floating_action_shadow);
        root.setGravity(Gravity.CENTER);
        root.setLayoutParams(params);


        mBtn = new ImageButton(c);
        mBtn.setImageResource(R.drawable.icon_action_button_camera);
        // Screen readers need a label for this icon-only button; setCopyIcon replaces it with the
        // paste label.
        mBtn.setContentDescription("촬영");
        mBtn.setBackgroundResource(R.drawable.btn_floating_action);

        // The button takes its drawable state from root instead of tracking its own.
        mBtn.setDuplicateParentStateEnabled(true);
        root.addView(mBtn);
        addView(root);
    }


    public void setCopyIcon() {
        mBtn.setImageResource(R.drawable.icon_action_button_paste);
        mBtn.setContentDescription("붙여넣기");
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Overridden so a listener set on this layout goes to mBtn instead.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mBtn.setOnClickListener(l);
    }
}
