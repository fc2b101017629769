/*
 * Keeps a named vocabulary list of Word entries and stores it as a JSON file whose name comes from
 * mSourceId. The constructor loads a SaveWordSet from getPath(mTitle), and writes use
 * getPath(mSourceId), so a stored set is found again only when mTitle is its source id. If nothing
 * loads, the constructor starts an empty USER set. Mutators such as addWordFirstpos, deleteWord,
 * clearWords, sortMemorized and studyDataInit rewrite the whole file through ModelLoadAndSave from
 * a fresh SaveWordSet snapshot. addWord writes only when asked. The study helpers filter word_list
 * by doStudy and isDeleted to build pages, counts and progress text.
 */
package com.calreren.hackerdic.model;

import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;
import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.model.util.ModelLoadAndSave;
import com.calreren.hackerdic.util.Log;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class WordSet implements Cloneable, Serializable, Comparable<WordSet> {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name = "";
    public String user_id = "";
    public String user_name = "";
    public String user_photo;
    public String sub_title = "";
    public int word_cnt;
    public int down_cnt;
    public int ilike;
    public int cmt_cnt;
    public int icon_color_code;
    public int like_cnt;
    public int source_id;
    public String source_img;
    public String reg_date;

    /**
     * The SaveWordSet snapshot shares this list by reference.
     */
    public ArrayList<Word> word_list;
    /**
     * Names the backing file through getPath; a new set takes the creation time in milliseconds.
     */
    public Long mSourceId = 0l;
    /**
     * Millisecond timestamp of the last open; 0 means never opened.
     */
    public Long lastOpenTime = 0l;
    public enum WORDSETTYPE {
        USER,
        DOWNLOAD,
        UPLOAD
    }

    String version;
    public WORDSETTYPE mType;
    public static String FILE_EXT = ".word";
    /**
     * Puts memorized words before the rest and treats equal flags as ties. Collections.sort is
     * stable, so the order inside each group is kept.
     */
    private final static Comparator<Word> myComparator = new Comparator<Word>() {
        @Override
        public int compare(Word o1, Word o2) {
            boolean b1 = o1.isMemorized;
            boolean b2 = o2.isMemorized;
            if(b1 && !b2) return -1;
            else if(!b1 && b2) return 1;
            else return 0;
        }

    };

    public WordSet(String mTitle, String rule) {
        Type t = new TypeToken<SaveWordSet>() {
        }.getType();

        // loadBaseData returns null for a missing file or invalid JSON, which selects the
        // fresh-set branch below.
        SaveWordSet data = (SaveWordSet) ModelLoadAndSave.loadBaseData(t, getPath(mTitle));
        if (data != null) {
            this.id = data.id;
            this.name = data.name;
            this.user_name = data.user_name;

            this.user_photo = data.user_photo;
            this.sub_title = data.sub_title;
            this.word_cnt = data.word_cnt;
            this.down_cnt = data.down_cnt;

            this.version = data.version;
            this.reg_date = data.reg_date;
            this.mType = data.mType;

            this.mSourceId = data.mSourceId;
            this.word_list = data.word_list;
            // The stored field is named colorCode and is mapped back to icon_color_code here.
            this.icon_color_code = data.colorCode;
            // A stored null is skipped so lastOpenTime stays 0 instead of null, which
            // getLastStudyDateStr would fail to unbox.
            if(data.lastOpenTime != null){
                Log.d("<><><><>data.lastOpenTime : " + data.lastOpenTime);
                this.lastOpenTime = data.lastOpenTime;
            }
        } else {
            this.name = mTitle;
            this.sub_title = rule;
            this.word_list = new ArrayList<Word>();
            mType = WORDSETTYPE.USER;
            // The creation time becomes the file name, so sets created in different milliseconds
            // get different files.
            mSourceId = System.currentTimeMillis();
        }
    }

    /**
     * Shallow copy: the clone shares word_list and the same Word objects with this set.
     */
    @Override
    public WordSet clone() {
        WordSet o = null;
        try {
            o = (WordSet) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }


    public void reLoadWords() {

    }

    public boolean addWord(Word word) {
        return addWord(word, false);
    }

    /**
     * A duplicate is an exact, case-sensitive match of getmWord(). A duplicate is not added, but
     * the file is still written when isWrite is true. Returns whether the word was added.
     */
    public boolean addWord(Word word, boolean isWrite) {
        boolean insert = true;
        for (Word item : word_list) {
            if (item.getmWord().equals(word.getmWord())) {
                insert = false;
                break;
            }
        }
        if (insert) {
            word_list.add(word);
        }

        if (isWrite) {
            ModelLoadAndSave.writeBaseData(new SaveWordSet(this), getPath("" + mSourceId));
        }
        return insert;
    }

    /**
     * Uses the same duplicate rule as addWord but inserts at index 0. It always writes the file,
     * even when nothing was added.
     */
    public boolean addWordFirstpos(Word word) {
        boolean insert = true;
        for (Word item : word_list) {
            if (item.getmWord().equals(word.getmWord())) {
                insert = false;
                break;
            }
        }
        if (insert) {
            word_list.add(0, word);
        }
        ModelLoadAndSave.writeBaseData(new SaveWordSet(this), getPath("" + mSourceId));
        return insert;
    }


    public Word getWord(int position) {
        return word_list.get(position);
    }

    /**
     * Counts doStudy words including those marked isDeleted, which getStudySet and getStudyWords
     * skip; a null list gives 0.
     */
    public int getVocabRemainCount(){
        int count = 0;
        if(word_list == null) count = 0;
        else {
            for(Word word : word_list){
                if(word.doStudy) count++;
            }
        }
        return count;
    }

    public void write() {
        ModelLoadAndSave.writeBaseData(new SaveWordSet(this), getPath("" + mSourceId));
    }

    public void clearWords() {
        word_list.clear();
        ModelLoadAndSave.writeBaseData(new SaveWordSet(this), getPath("" + mSourceId));
    }

    public ArrayList<Word> getWords() {
        return word_list;
    }

    /**
     * Returns zero-based page setNum of countSet words, counting only words that are not deleted
     * and have doStudy. For setNum 1 and countSet 20 it keeps matching indices 20 to 39, so the
     * 21st to 40th words. A page past the end gives an empty list.
     */
    public ArrayList<Word> getStudySet(int setNum, int countSet) {
        int i = 0;
        ArrayList<Word> ret = new ArrayList<Word>();
        for (Word wordItem : word_list) {
            if (wordItem.isDeleted) continue;
            if (wordItem.doStudy) {
                if (i >= setNum * countSet && i < (setNum + 1) * countSet) {
                    ret.add(wordItem);
                }
                i++;
            }
        }
        return ret;
    }

    public ArrayList<Word> getStudyWords() {
        ArrayList<Word> ret = new ArrayList<Word>();
        for (Word wordItem : word_list) {
            if (wordItem.isDeleted) continue;
            if (wordItem.doStudy) {
                ret.add(wordItem);
            }
        }
        return ret;
    }

    /**
     * Builds BASE_FOLDER/sourceID.word; for example, a source id of 1500 gives
     * BASE_FOLDER/1500.word.
     */
    public static String getPath(String sourceID) {

        String path = Const.BASE_FOLDER + "/"
                + sourceID
                + FILE_EXT;
        return path;
    }

    /**
     * Returns false without touching anything when BASE_FOLDER is null. Otherwise it returns
     * File.delete's result, which is also false when the file is absent.
     */
    public boolean deleteFile() {
        if (Const.BASE_FOLDER == null) return false;
        else {
            File f = new File(getPath("" + mSourceId));
            return f.delete();
        }
    }

    @Override
    public int compareTo(WordSet another) {
        return -1;
    }

    /**
     * Removes only the first entry whose word text matches, through the iterator so the loop stays
     * valid. The file is written only after a removal.
     */
    public boolean deleteWord(Word word) {
        boolean isDelete = false;

        Iterator<Word> iter = word_list.iterator();

        while(iter.hasNext()) {
            Word item = iter.next();

            if(item.getmWord().equals(word.getmWord())) {
                iter.remove();
                isDelete = true;
                break;
            }
        }

        if(isDelete) {
            write();
        }

        return isDelete;
    }

    /**
     * Picks one unit by the time since lastOpenTime: a fixed label under 10 minutes, whole minutes
     * under an hour, whole hours under a day, else whole days, each truncated by integer division.
     * Example: 90 minutes is 5,400,000 ms, past the hour bound, and 5,400,000 / 3,600,000 gives 1
     * hour.
     */
    public String getLastStudyDateStr() {
        String s = "";

        if(lastOpenTime == 0) s = "학습전";
        else {
            long beforeOpenTime = System.currentTimeMillis() - lastOpenTime;
            if(beforeOpenTime < 10 * DateUtils.MINUTE_IN_MILLIS) s = "조금 전";
            else if(beforeOpenTime < DateUtils.HOUR_IN_MILLIS) s = beforeOpenTime/DateUtils.MINUTE_IN_MILLIS + " 분 전";
            else if(beforeOpenTime < DateUtils.DAY_IN_MILLIS) s = beforeOpenTime/DateUtils.HOUR_IN_MILLIS + " 시간 전";
            else {
                s = beforeOpenTime/DateUtils.DAY_IN_MILLIS + "일 전";
            }
        }

        return s;
    }

    /**
     * Gives the percentage of doStudy words that are also memorized, out of getVocabRemainCount,
     * which includes deleted words. Example: 3 of 8 gives 300/8 = 37 after integer division. The
     * result is empty when there are no words, no study words or under 1%, and otherwise starts
     * with a comma so it can be appended.
     */
    public String getStudyProgressStr() {
        String s = "";

        if(word_list == null || word_list.size() == 0) return s;


        int remainCount = getVocabRemainCount();
        if(remainCount == 0) return s;

        int memorizedCount = 0;
        for(Word item : word_list) if(item.isMemorized && item.doStudy) memorizedCount++;


        int progress = memorizedCount*100/remainCount;
        if(progress <= 0) s = "";
        else s = ", " + progress +"% 학습";
        return s;
    }

    /**
     * Reorders the live list in place, then writes the new order to the file.
     */
    public void sortMemorized() {
        Collections.sort(word_list, myComparator);
        write();
    }

    /**
     * Clears the memorized, wrong and bookmark flags but leaves doStudy and isDeleted. Writes once
     * after the loop.
     */
    public void studyDataInit() {
        for(Word item : word_list) {
            item.isMemorized = false;
            item.isWrong = false;
            item.isBookmark = false;
        }
        write();
    }


    /**
     * JSON shape of the stored fields. user_id, source_id, like and comment counts are not
     * included, so a reload leaves them at their defaults. word_list is shared, not copied.
     */
    class SaveWordSet {
        public int id;
        public WORDSETTYPE mType;
        public String name = "";
        public String user_name = "";
        public String user_photo;
        public String sub_title = "";
        public int word_cnt;
        public int down_cnt;
        public Long lastOpenTime = 0l;
        public int colorCode = 0;
        String version;
        String reg_date;

        public ArrayList<Word> word_list;
        private Long mSourceId;

        public SaveWordSet(WordSet data) {
            this.id = data.id;
            this.name = data.name;
            this.user_name = data.user_name;

            this.user_photo = data.user_photo;
            this.sub_title = data.sub_title;
            this.word_cnt = data.word_cnt;
            this.down_cnt = data.down_cnt;

            this.version = data.version;
            this.reg_date = data.reg_date;
            this.mType = data.mType;

            this.mSourceId = data.mSourceId;
            this.word_list = data.word_list;
            this.lastOpenTime = data.lastOpenTime;
            this.colorCode = data.icon_color_code;
        }
    }

}
