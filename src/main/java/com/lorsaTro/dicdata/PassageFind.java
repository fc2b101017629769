/*
 * Loads a dictionary on a background task from three parallel asset text files, then answers
 * lookups by exact headword through a hash map or by binary search over the loaded list. Line n of
 * difficulty.txt, word.txt and meaning.txt together form one entry, so the three files must stay
 * aligned line for line. Entries are added while the task runs, so lookups made before the
 * listener's loadDone may see partial or empty data.
 */
package com.lorsaTro.dicdata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PassageFind {
    String LOGTAG = "DicDta";
    private Context mContext;
    public ArrayList<DicItem> dicData = null;
    public HashMap<String, DicItem> dicHash = null;

    /**
     * Stays null until loadDicData first runs. Once it is set, later loadDicData calls start
     * nothing.
     */
    private DataLoadAsync mLoadAsync;

    private class DataLoadAsync extends AsyncTask<Void, Integer, Void> {

        private String assetWordFileName = "word.txt";
        private String assetMeaningFileName = "meaning.txt";
        private String assetDifficultyFileName = "difficulty.txt";

        public DataLoadAsync() {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Returns null when the asset cannot be opened, because the exception is swallowed.
         * InputStreamReader is given no charset, so the platform default decodes the text.
         */
        public BufferedReader getBufferedReader(String assetName) {
            BufferedReader rbuff = null;
            InputStream is = null;
            try {
                is = mContext.getAssets().open(assetName);
                rbuff = new BufferedReader(new InputStreamReader(is));
            } catch (Exception e) {
            }
            return rbuff;
        }

        /**
         * Runs on an AsyncTask worker thread, so loadDone and loadFail fire on that thread, not
         * the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                BufferedReader dBuffReader = getBufferedReader(assetDifficultyFileName);
                BufferedReader wBuffReader = getBufferedReader(assetWordFileName);
                BufferedReader mBuffReader = getBufferedReader(assetMeaningFileName);

                DicItem row;
                String difficultyStr;
                String wordStr;
                String meanStr;
                // Stops at the first file that runs out, so the entry count equals the shortest
                // file's line count. For example, files of 100, 100 and 98 lines give 98 entries.
                while (true) {
                    // 세 파일을 한 줄씩 함께 읽어 한 항목을 만든다.
                    difficultyStr = dBuffReader.readLine();
                    if (difficultyStr != null) { // 1st field : Word Difficulty
                        wordStr = wBuffReader.readLine(); // 2nd field : Word
                        if (wordStr != null) {
                            meanStr = mBuffReader.readLine(); // 3rd field : Word Meaning
                            if (meanStr != null) {
                                // Each difficulty line must parse as a decimal integer such as
                                // "3". Other text throws NumberFormatException, which the
                                // IOException handler below does not catch.
                                row = new DicItem(Integer.valueOf(difficultyStr),wordStr, meanStr);
                                dicData.add(row);
                                // A repeated word keeps every copy in dicData, but the map holds
                                // only the last one read.
                                dicHash.put(wordStr, row);
                            } else
                                break;
                        } else
                            break;

                    } else {
                        break;
                    }
                }
                dBuffReader.close();
                wBuffReader.close();
                mBuffReader.close();
                if (listener != null)
                    listener.loadDone();
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.loadFail(e.getMessage());
            }
            return null;
        }
    }

    public PassageFind(Context c) {
        mContext = c;
        dicData = new ArrayList<DicItem>();
        dicHash = new HashMap<String, DicItem>();
    }

    /**
     * Returns an index into dicData, not an item. Collections.binarySearch gives a meaningful
     * result only when dicData is in ascending order under DicItem.compareTo. A miss returns
     * -(insertion point)-1, for example -1 for a word that sorts before every entry.
     */
    public int findWord(String sword) {
        DicItem finditem = new DicItem(0, sword, "");
        int fidx = Collections.binarySearch(dicData, finditem);

        // dicItem을 바로 반환해 주는 것이 아니라 dicData index반환
        Log.d(LOGTAG, "findIdx : " + fidx);
        return fidx;
    }

    /**
     * Exact, case-sensitive match against the word line as stored. The elapsed time is only
     * logged.
     */
    public DicItem findWordHash(String sword) {
        Long startTime = System.currentTimeMillis();
        DicItem finditem = dicHash.get(sword);
        Log.d(LOGTAG, "excute Time : " + (System.currentTimeMillis() - startTime));
        return finditem;
    }

    public interface LoadListener {
        public void loadDone();

        public void loadFail(String reason);
    }

    LoadListener listener = null;

    public void setLoadListener(LoadListener l) {
        listener = l;
    }

    /**
     * Does nothing on any later call, even after a failed load, because mLoadAsync stays set.
     */
    public void loadDicData() {
        if (mLoadAsync == null) {
            mLoadAsync = new DataLoadAsync();
            mLoadAsync.execute();
        }
    }
}
