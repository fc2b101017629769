/*
 * One row of a side menu, shown either as an item (title, icon, new badge, option text or switch)
 * or as a category header. setType picks the mode by toggling two sub-layouts. The icon and badge
 * setters act only in ITEM mode, and setTitle writes to the sub-layout mType selects, so setType
 * must come before them. setTypeToggle turns the option area into a Switch backed by
 * SharedPreferences. setOption shows a number-formatted label unless the row is a toggle.
 */
package com.calreren.hackerdic.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calreren.hackerdic.R;

import java.text.DecimalFormat;

public class LeftMenuListItemView extends RelativeLayout {

    Context mContext;
    View mItemRoot;
    View mCateRoot;
    public enum TYPE {
        ITEM,
        CATE
    }
    /**
     * Defaults to ITEM, but both sub-layouts keep their layout-defined visibility until setType
     * runs.
     */
    TYPE mType = TYPE.ITEM;
    Activity mActivity;

    public LeftMenuListItemView(Context context) {
        super(context);
        init(context);
    }

    public LeftMenuListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftMenuListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context c) {
        mContext = c;
        inflate(mContext, R.layout.view_leftmenulistitem, this);

        mItemRoot = findViewById(R.id.left_item_root);
        mCateRoot = findViewById(R.id.left_cate_root);
    }

    public void setType(TYPE type) {
        mType = type;
        if(type == TYPE.ITEM) {
            mItemRoot.setVisibility(VISIBLE);
            mCateRoot.setVisibility(GONE);
        }
        else {
            mCateRoot.setVisibility(VISIBLE);
            mItemRoot.setVisibility(GONE);
        }
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 is 4.5 +
     * 0.5 = 5.
     */
    protected int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        if(mType == TYPE.ITEM) ((TextView)mItemRoot.findViewById(R.id.itemtitle)).setText(title);
        else ((TextView)mCateRoot.findViewById(R.id.catetitle)).setText(title);
    }

    /**
     * Does nothing in CATE mode. In ITEM mode it also makes the icon visible, so the icon appears
     * only once one is given.
     */
    public void setIcon(int iconResId) {
        if(mType == TYPE.ITEM) {
            mItemRoot.findViewById(R.id.itemicon).setVisibility(VISIBLE);
            mItemRoot.findViewById(R.id.itemicon).setBackgroundResource(iconResId);
        }
    }
    /**
     * Ignored for categories; in ITEM mode it shows or hides the new badge.
     */
    public void setisNew(boolean isNew) {
        if(mType == TYPE.ITEM) {
            if(isNew) mItemRoot.findViewById(R.id.item_new).setVisibility(VISIBLE);
            else mItemRoot.findViewById(R.id.item_new).setVisibility(GONE);
        }
    }


    /**
     * setTypeToggle sets this and nothing clears it, so later setOption calls never reveal the
     * option text.
     */
    boolean isToggleType = false;
    String mPrefKey;

    public void setTypeToggle(String prefKey, CompoundButton.OnCheckedChangeListener l) {
        isToggleType = true;

        mPrefKey = prefKey;

        findViewById(R.id.toggle_option).setVisibility(VISIBLE);
        findViewById(R.id.option).setVisibility(GONE);

        // With the default true, a key that was never saved reads as on.
        final SharedPreferences prefs = mContext.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
        boolean checked = prefs.getBoolean(mPrefKey, true);

        ((Switch)findViewById(R.id.toggle_option)).setChecked(checked);

        // setChecked ran before any listener was attached, so restoring the saved state fires no
        // callback. A caller's listener replaces the saving one and must store the value itself.
        if(l != null) {
            ((Switch) findViewById(R.id.toggle_option)).setOnCheckedChangeListener(l);
        }
        else {
            // without a listener, the switch state is persisted under mPrefKey
            ((Switch) findViewById(R.id.toggle_option)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean(mPrefKey, isChecked);
                    // commit writes synchronously on the calling thread.
                    edit.commit();
                }
            });
        }

    }
    public void setOption(String option) {
        // Null or empty text hides the option and returns early.
        if(option == null || option.length() <= 0) {
            findViewById(R.id.option).setVisibility(GONE);
            return;
        }
        else {
            if(!isToggleType) findViewById(R.id.option).setVisibility(VISIBLE);
        }
        // Sets the raw text first, then tries to show it as a grouped integer. "12345" shows as
        // 12,345. Text that Integer.valueOf rejects, such as "abc" or "1.5", stays as given
        // because the exception is swallowed.
        try {
            ((TextView)findViewById(R.id.option)).setText(option);
            ((TextView)findViewById(R.id.option)).setText(getComma(Integer.valueOf(option)));
        }
        catch (Exception ignore) {}
    }

    private String getComma(int value) {
        // The #,### pattern groups thousands with the default locale's separator, so 1234567
        // becomes 1,234,567.
        DecimalFormat format = new DecimalFormat("#,###");
        return format.format(value);
    }

}
