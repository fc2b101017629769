/*
 * Adds per-user study state to a dictionary entry: study, memorized, wrong, bookmark and deleted
 * flags, a user-added meaning, an add time and an image string. The copy constructor takes only
 * the difficulty, word and meaning from the given DicItem.
 */
package com.calreren.hackerdic.model;

import com.lorsaTro.dicdata.DicItem;

public class Word extends DicItem {

    public boolean doStudy;
    public boolean isMemorized;
    public boolean isWrong;
    public boolean isBookmark;
    private String mUserAddMeaning;

    public boolean isDeleted;
    /**
     * Starts at 0 rather than null, so getmAddTime returns a number until a caller stores null.
     */
    private Long mAddTime = 0l;
    public String img;

    public Word(int difficulty, String word, String meaning) {
        super(difficulty, word, meaning);
    }


    public Word(DicItem dicItem) {
        super(dicItem.getmDifficulty(), dicItem.getmWord(), dicItem.getmMeaning());
    }

    public String getmUserAddMeaning() {
        return mUserAddMeaning;
    }

    public void setmUserAddMeaning(String mUserAddMeaning) {
        this.mUserAddMeaning = mUserAddMeaning;
    }

    public Long getmAddTime() {
        return mAddTime;
    }

    public void setmAddTime(Long mAddTime) {
        this.mAddTime = mAddTime;
    }
}
