/*
 * Holds one dictionary entry: a headword, its meaning and an integer difficulty. Gson fills these
 * from the JSON keys "d", "m" and "w" through the SerializedName annotations. Entries order by
 * headword, ignoring case. setRelativeWord builds a comma-separated list of the forms that led to
 * the entry.
 */
package com.lorsaTro.dicdata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DicItem implements Comparable<DicItem>, Serializable{

    private static final long serialVersionUID = 2L;
    @SerializedName("d")
    String word = "";
    @SerializedName("m")
    String meaning = "";
    @SerializedName("w")
    int difficult = 0;
    /**
     * Has no SerializedName annotation, so Gson reads it under its own field name. setRelativeWord
     * appends to it rather than replacing it.
     */
    String rword = "";
    Integer wid;


    public DicItem(int _difficult, String _word, String _meaning) {
        this.difficult = _difficult;
        this.word = _word;
        this.meaning = _meaning;
    }

    /**
     * @return the mWord
     */
    public String getmWord() {
        return word;
    }

    /**
     * Cuts the headword at its first "(" when that bracket is past index 0, so "run(ran)" gives
     * "run". A word that starts with "(" or has none is returned whole, and a null word gives "".
     */
    public String getmWordWithoutRelation() {
        String rstStr = "";
        if (getmWord() == null) {
            rstStr = "";
        } else {
            int pos = getmWord().indexOf("(");
            if (pos > 0) {
                rstStr = getmWord().substring(0, pos);
                String relationStr = getmWord().substring((pos + 1), getmWord().length() - 1);
            } else {
                rstStr = getmWord();
            }
        }

        return rstStr;
    }

    /**
     * @param mWord the mWord to set
     */
    public void setmWord(String mWord) {
        this.word = mWord;
    }

    /**
     * @return the mMeaning
     */
    public String getmMeaning() {
        // Returns "" in place of null, so callers can call equals on the result without a null
        // check.
        return meaning == null ? "" : meaning;
    }

    /**
     * @param mMeaning the mMeaning to set
     */
    public void setmMeaning(String mMeaning) {
        this.meaning = mMeaning;
    }

    /**
     * @return the mDifficulty
     */
    public int getmDifficulty() {
        return difficult;
    }

    /**
     * @param mDifficulty the mDifficulty to set
     */
    public void setmDifficulty(int mDifficulty) {
        this.difficult = mDifficulty;
    }


    public String getRelativeWord() {
        return this.rword;
    }

    /**
     * Appends rather than sets. Starting from "", calls with "ran" and then "runs" leave
     * "ran,runs". A null rword is first reset to "".
     */
    public void setRelativeWord(String mSearchWord) {
        if (this.rword == null)
            this.rword = "";

        if (this.rword.length() > 0)
            this.rword = this.rword + ",";
        this.rword = this.rword + mSearchWord;


    }

    @Override
    public int compareTo(DicItem another) {
        // Case-insensitive, so "Apple" and "apple" compare equal. A null word on this side throws
        // NullPointerException.
        return this.word.compareToIgnoreCase(another.getmWord());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VocabItem [mWord=").append(word).append(", mMeaning=")
                .append(meaning).append(", mDifficulty=").append(difficult)
                .append(", mSearchWord=").append(rword).append("]");
        return builder.toString();
    }


}
