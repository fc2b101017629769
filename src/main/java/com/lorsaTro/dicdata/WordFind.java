/*
 * Loads a main dictionary from a JSON asset and a lemma table from three parallel text assets,
 * then maps free text to dictionary entries. findPassage splits text into lowercase words and
 * removes duplicates. It looks each word up directly in dicHash and also in dicHashLemma, whose
 * entries carry a headword in their meaning field. The check methods strip English endings
 * (plural, comparative, superlative, past tense, -ing) by spelling rules and retry the headword
 * map. All lookups read maps filled by the background load, so they belong after the listener's
 * loadDone.
 */
package com.lorsaTro.dicdata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class WordFind {
    String LOGTAG = "DicDta";
    private Context mContext;
    /**
     * Replaced wholesale by the Gson result during loading, so it is null until then. findContains
     * scans it.
     */
    public ArrayList<DicItem> dicData = null;
    public HashMap<String, DicItem> dicHash = null;
    /**
     * Maps an inflected or variant form to an entry whose meaning text is itself a key into
     * dicHash, which is how findPassage resolves it.
     */
    public HashMap<String, DicItem> dicHashLemma = null;

    private DataLoadAsync mLoadAsync;

    /**
     * Creates only the two maps. dicData stays null until the JSON load assigns it.
     */
    public WordFind(Context c) {
        mContext = c;
        dicHash = new HashMap<String, DicItem>();
        dicHashLemma = new HashMap<String, DicItem>();
    }

    private class DataLoadAsync extends AsyncTask<Void, Integer, Void> {

        private String assetWordFileName = "word.txt";
        private String assetMeaningFileName = "meaning.txt";
        private String assetDifficultyFileName = "difficulty.txt";

        /**
         * The lemma files use the same one-entry-per-line alignment across difficulty, word and
         * meaning as the plain text format.
         */
        private String assetWordFileNameLemma = "word_lemma.txt";
        private String assetMeaningFileNameLemma = "meaning_lemma.txt";
        private String assetDifficultyFileNameLemma = "difficulty_lemma.txt";

        private String assetDicJson = "dic.json";

        public DataLoadAsync() {

        }

        /**
         * Logs the exception and returns null when the asset cannot be opened.
         */
        public BufferedReader getBufferedReader(String assetName) {
            BufferedReader rbuff = null;
            InputStream is = null;
            try {
                is = mContext.getAssets().open(assetName);
                rbuff = new BufferedReader(new InputStreamReader(is));
            } catch (Exception e) {
                e.printStackTrace();
                rbuff = null;
            }
            return rbuff;
        }

        /**
         * Loads in a fixed order: the JSON list first, then dicHash from it, then the lemma map.
         * An IOException at any step skips the rest and calls loadFail, so the data loaded so far
         * stays in place.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                BufferedReader mBuffReader = getBufferedReader(assetMeaningFileName);
                BufferedReader jsonBuffReader = getBufferedReader(assetDicJson);

                Gson gson = new Gson();
                Type t = new TypeToken<ArrayList<DicItem>>() {
                }.getType();
                // Each JSON object's "d", "m" and "w" keys fill word, meaning and difficulty
                // through the SerializedName annotations on DicItem.
                dicData = gson.fromJson(jsonBuffReader, t);
                jsonBuffReader.close();
                if (mBuffReader != null)
                    mBuffReader.close();
                // Sorts case-sensitively by word, with null-word entries last. findContains then
                // returns the first match in this order.
                Collections.sort(dicData, new NameAscCompare());

                Log.d("", "rows size : " + dicData.size());
                int logCount = 0;
                // Entries with a null word are logged and left out of dicHash, and only the first
                // ten others are logged. For a repeated word, the entry that comes last in sorted
                // order wins the key.
                for (DicItem item : dicData) {
                    if (item.getmWord() == null) {
                        Log.d("", "item : " + item);
                    } else {
                        if (logCount < 10) {
                            Log.d("", "item : " + item);
                            logCount++;
                        }
                        dicHash.put(item.getmWord(), item);
                    }

                }

                // LEMMA 로드
                BufferedReader dBuffReaderLemma = getBufferedReader(assetDifficultyFileNameLemma);
                BufferedReader wBuffReaderLemma = getBufferedReader(assetWordFileNameLemma);
                BufferedReader mBuffReaderLemma = getBufferedReader(assetMeaningFileNameLemma);

                DicItem rowLemma;
                String difficultyStrLemma;
                String wordStrLemma;
                String meanStrLemma;
                // Reads the three lemma files in lockstep and stops at the first one that runs
                // out, so the entry count equals the shortest file's length.
                while (true) {

                    difficultyStrLemma = dBuffReaderLemma.readLine();
                    if (difficultyStrLemma != null) { // 1st field : Word Difficulty
                        wordStrLemma = wBuffReaderLemma.readLine(); // 2nd field : Word
                        if (wordStrLemma != null) {
                            meanStrLemma = mBuffReaderLemma.readLine(); // 3rd field : Word Meaning
                            if (meanStrLemma != null) {

                                rowLemma = new DicItem(Integer.valueOf(difficultyStrLemma), wordStrLemma, meanStrLemma);
                                // A form repeated in the lemma files keeps only its last row.
                                dicHashLemma.put(wordStrLemma, rowLemma);

                            } else
                                break;
                        } else
                            break;

                    } else {
                        break;
                    }
                }
                dBuffReaderLemma.close();
                wBuffReaderLemma.close();
                mBuffReaderLemma.close();

                // Reached only when both the JSON and the lemma loads finish without an
                // IOException. Like loadFail, it runs on the worker thread.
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

    /**
     * Orders by word with String.compareTo, so uppercase sorts before lowercase ("Zoo" before
     * "apple"). A null item or null word compares greater than any word, so such entries sort
     * last, and two of them compare equal.
     */
    static class NameAscCompare implements Comparator<DicItem> {

        /**
         * arg0 < arg1 음수
         * arg0 = arg1  0
         * arg0 > arg1 양수
         */
        @Override
        public int compare(DicItem arg0, DicItem arg1) {
            boolean none0 = arg0 == null || arg0.word == null, none1 = arg1 == null || arg1.word == null;
            if (none0 || none1)
                return Boolean.compare(none0, none1);
            return arg0.word.compareTo(arg1.word);
        }
    }

    /**
     * Copies difficulty, word and meaning into a new item, so setRelativeWord never alters the
     * stored entry. The copy's rword becomes searchWord, or stays "" when searchWord is "".
     */
    private DicItem createFindItem(String searchWord, DicItem fItem, String wordClass) {
        DicItem finditem = new DicItem(fItem.getmDifficulty(), fItem.getmWord(), fItem.getmMeaning());
        finditem.setRelativeWord(searchWord);
        return finditem;
    }

    /**
     * Handles words of three or more letters ending in "s". It first tries the word minus "s",
     * with "ies" turned into "y", so "cities" tries "city". On a miss, a word ending in "es" tries
     * the word minus "es" ("boxes" gives "box"); otherwise the same stem is retried. Returns null
     * when nothing matches.
     */
    private DicItem pluralNoun(String dicWord) {
        DicItem retVal = null;
        String rstString = "";
        if (dicWord.length() >= 3) {
            if (dicWord.substring(dicWord.length() - 1).equals("s")) {
                rstString = dicWord.substring(0, dicWord.length() - 1);
                String tw1 = dicWord.substring(dicWord.length() - 3, dicWord.length());
                if (tw1.equals("ies")) {
                    rstString = dicWord.substring(0, dicWord.length() - 3);
                    rstString = rstString + "y";
                }
                if (!rstString.equals(dicWord)) {
                    DicItem tmpItem = findWordHash(rstString);
                    if (tmpItem != null) {
                        retVal = createFindItem(dicWord, tmpItem, "n");
                    } else {
                        String tw2 = dicWord.substring(dicWord.length() - 2, dicWord.length());
                        if (tw2.equals("es")) {
                            rstString = dicWord.substring(0, dicWord.length() - 2);
                        }
                        tmpItem = findWordHash(rstString);
                        if (tmpItem != null)
                            retVal = createFindItem(dicWord, tmpItem, "n");
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Handles words of four or more letters ending in "er". It tries the word minus "er" ("taller"
     * gives "tall"), with "ier" turned into "y" ("happier" gives "happy"). Next it drops a doubled
     * non-vowel ("bigger": third-last and fourth-last are both "g", giving "big"). Last it drops
     * only "r" ("nicer" gives "nice").
     */
    private DicItem checkComparative(String dicWord) {
        DicItem retVal = null;
        String rstString = "";
        if (dicWord.length() >= 4) {
            String endWord2 = dicWord.substring(dicWord.length() - 2);
            if (endWord2.equals("er")) {
                rstString = dicWord.substring(0, dicWord.length() - 2);
                String wEndString = dicWord.substring(dicWord.length() - 3, dicWord.length());
                if (wEndString.equals("ier")) {
                    rstString = dicWord.substring(0, dicWord.length() - 3);
                    rstString = rstString + "y";
                }

                if (!rstString.equals(dicWord)) {
                    DicItem tmpItem = findWordHash(rstString);
                    if (tmpItem != null) {
                        retVal = createFindItem(dicWord, tmpItem, "adj");
                    } else {
                        // charAt(length-3) and charAt(length-4) are safe because the length is at
                        // least four here.
                        char theLast3 = dicWord.charAt(dicWord.length() - 3);
                        char theLast4 = dicWord.charAt(dicWord.length() - 4);
                        boolean w3Vowel = isVowel(String.valueOf(theLast3));
                        if (!w3Vowel) {
                            if (theLast3 == theLast4) {
                                rstString = "";
                                rstString = rstString + dicWord.substring(0, dicWord.length() - 3);
                            }
                        }
                        tmpItem = findWordHash(rstString);
                        if (tmpItem != null) {
                            retVal = createFindItem(dicWord, tmpItem, "adj");
                        } else {
                            tmpItem = findWordHash(dicWord.substring(0, dicWord.length() - 1));
                            if (tmpItem != null) {
                                retVal = createFindItem(dicWord, tmpItem, "adj");
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Handles words of four or more letters ending in "est", with "iest" turned into "y"
     * ("happiest" gives "happy"). For words over five letters it next drops a doubled non-vowel
     * ("biggest" gives "big"). Last it drops "st" ("nicest" gives "nice").
     */
    public DicItem checkSuperlative(String dicWord) {
        DicItem retVal = null;
        String rstString = dicWord;
        if (dicWord.length() >= 4) {
            String endWord3 = dicWord.substring(dicWord.length() - 3);
            if (endWord3.equals("est")) {
                rstString = dicWord.substring(0, dicWord.length() - 3);
                String wEndString = dicWord.substring(dicWord.length() - 4, dicWord.length());
                if (wEndString.equals("iest")) {
                    rstString = dicWord.substring(0, dicWord.length() - 4);
                    rstString = rstString + "y";
                }
            }

            // rstString still equals dicWord only when the word does not end in "est", and then
            // null is returned.
            if (!rstString.equals(dicWord)) {
                DicItem tmpItem = findWordHash(rstString);
                if (tmpItem != null) {
                    retVal = createFindItem(dicWord, tmpItem, "adj");
                } else {
                    if (dicWord.length() > 5) {
                        char theLast4 = dicWord.charAt(dicWord.length() - 4);
                        char theLast5 = dicWord.charAt(dicWord.length() - 5);
                        boolean w4Vowel = isVowel(String.valueOf(theLast4));
                        if (!w4Vowel) {
                            if (theLast4 == theLast5) {
                                rstString = "";
                                rstString = rstString + dicWord.substring(0, dicWord.length() - 4);
                            }
                        }
                    }
                    tmpItem = findWordHash(rstString);
                    if (tmpItem != null) {
                        retVal = createFindItem(dicWord, tmpItem, "adj");
                    } else {
                        tmpItem = findWordHash(dicWord.substring(0, dicWord.length() - 2));
                        if (tmpItem != null) {
                            retVal = createFindItem(dicWord, tmpItem, "adj");
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Handles words of three or more letters ending in "ed". The first stem is the word minus
     * "ed". For words over five letters, a doubled non-vowel after a vowel is dropped ("stopped"
     * gives "stop"). "ied" then overrides this with "y" ("carried" gives "carry"). On a miss, it
     * tries the word minus "d" ("liked" gives "like"), then minus "ed".
     */
    public DicItem checkPastVerb(String dicWord) {
        DicItem retVal = null;
        String rstString = dicWord;
        if (dicWord.length() >= 3) {
            String endWord2 = dicWord.substring(dicWord.length() - 2);
            if (endWord2.equals("ed")) {
                rstString = dicWord.substring(0, dicWord.length() - 2);

                if (dicWord.length() > 5) {
                    char theLast3 = dicWord.charAt(dicWord.length() - 3);
                    char theLast4 = dicWord.charAt(dicWord.length() - 4);
                    char theLast5 = dicWord.charAt(dicWord.length() - 5);
                    boolean w4Vowel = isVowel(String.valueOf(theLast4));
                    boolean w5Vowel = isVowel(String.valueOf(theLast5));
                    // Requires the letter before the doubled pair to be a vowel, so "stopped" (o,
                    // p, p) is reduced but "called" (l, l after a) only loses "ed".
                    if (!w4Vowel && w5Vowel) {
                        if (theLast3 == theLast4) {
                            rstString = "";
                            rstString = rstString + dicWord.substring(0, dicWord.length() - 3);
                        }
                    }
                }

                String wEndString = dicWord.substring(dicWord.length() - 3, dicWord.length());
                if (wEndString.equals("ied")) {
                    rstString = dicWord.substring(0, dicWord.length() - 3);
                    rstString = rstString + "y";
                }
            }

            if (!rstString.equals(dicWord)) {
                DicItem tmpItem = findWordHash(rstString);
                if (tmpItem != null)
                    return createFindItem(dicWord, tmpItem, "동사과거");

                tmpItem = findWordHash(dicWord.substring(0, dicWord.length() - 1));
                if (tmpItem != null)
                    return createFindItem(dicWord, tmpItem, "동사과거");

                tmpItem = findWordHash(dicWord.substring(0, dicWord.length() - 2));
                if (tmpItem != null)
                    return createFindItem(dicWord, tmpItem, "동사과거");

            }
        }
        return retVal;
    }

    /**
     * Handles words ending in "ing". It first tries the word minus "ing" ("walking" gives "walk").
     * For words over six letters, a vowel followed by a doubled non-vowel drops one letter
     * ("running": u, n, n gives "run"). Next it tries the stem plus "e" ("making" gives "make").
     */
    public DicItem checkGerund(String dicWord) {
        DicItem retVal = null;
        String rstString = "";
        if (dicWord.length() >= 3) {
            String endWord3 = dicWord.substring(dicWord.length() - 3);
            if (endWord3.equals("ing")) {
                rstString = dicWord.substring(0, dicWord.length() - 3);

                if (dicWord.length() > 6) {
                    char theLast4 = dicWord.charAt(dicWord.length() - 4);
                    char theLast5 = dicWord.charAt(dicWord.length() - 5);
                    char theLast6 = dicWord.charAt(dicWord.length() - 6);
                    boolean w5Vowel = isVowel(String.valueOf(theLast5));
                    boolean w6Vowel = isVowel(String.valueOf(theLast6));
                    if (!w5Vowel && w6Vowel) {
                        if (theLast4 == theLast5) {
                            rstString = "";
                            rstString = rstString + dicWord.substring(0, dicWord.length() - 4);
                        }
                    }
                }

                if (!rstString.equals(dicWord)) {
                    DicItem tmpItem = findWordHash(rstString);
                    if (tmpItem != null)
                        return createFindItem(dicWord, tmpItem, "동명사");
                    else {
                        StringBuilder sb = new StringBuilder();
                        String endWord0 = dicWord.substring(dicWord.length() - 3);
                        if (endWord0.equals("ing")) {
                            sb.append(dicWord.substring(0, dicWord.length() - 3));
                            sb.append('e');
                        }
                        tmpItem = findWordHash(sb.toString());

                        if (tmpItem != null)
                            return createFindItem(dicWord, tmpItem, "동명사");
                    }
                }

                // Reached only when both lookups above missed, so in practice only the "ying" to
                // "ie" step can match here ("lying" gives "lie").
                if (!rstString.equals(dicWord)) {
                    DicItem tmpItem = findWordHash(rstString);
                    if (tmpItem != null)
                        retVal = createFindItem(dicWord, tmpItem, "동명사");
                    else {
                        StringBuilder sb = new StringBuilder();
                        // Math.max keeps the index at zero or above even though the length here is
                        // at least three.
                        String endWord = dicWord.substring(Math.max(0, dicWord.length() - 4));
                        if (endWord.equals("ying")) {
                            sb.append(dicWord.substring(0, dicWord.length() - 4));
                            sb.append("ie");
                        }
                        tmpItem = findWordHash(sb.toString());

                        if (tmpItem != null)
                            retVal = createFindItem(dicWord, tmpItem, "동명사");
                    }
                }
            }
        }
        return retVal;
    }


    /**
     * Scans dicData in its sorted order and returns the first word containing findStr as a
     * substring, or "" when none does. An empty findStr matches the first non-null word. dicData
     * must already be loaded.
     */
    public String findContains(String findStr) {
        String rstStr = "";
        for (DicItem item : dicData) {
            if ((item.word != null) && (item.word.contains(findStr))) {
                rstStr = item.word;
                break;
            }
        }
        return rstStr;
    }

    /**
     * Exact, case-sensitive key lookup. Returns null for an unknown form.
     */
    public DicItem findLemmaHash(String sword) {
        DicItem finditem = dicHashLemma.get(sword);
        return finditem;
    }

    public DicItem findWordHash(String sword) {
        DicItem finditem = dicHash.get(sword);
        return finditem;
    }

    /**
     * Returns new item copies, never the stored entries. Each distinct word gets up to two
     * results. A direct headword hit adds a copy with an empty rword. A lemma hit adds the form to
     * every result with the same meaning text. If no result has that meaning, it adds an entry
     * whose word shows the headword and the form together.
     */
    public ArrayList<DicItem> findPassage(String textString) {
        StringBuilder findResult = new StringBuilder();

        ArrayList<DicItem> rList = new ArrayList<DicItem>();

        // The regex splits on space, comma, "!", "?", a period followed by a space, newline,
        // carriage return or tab. ", " therefore yields an empty token, which the loop below
        // skips. A period at the very end stays on the word and is removed further down.
        String delimiters = " |,|!|\\?|\\. |\n|\r|\t";

        // 구분자로 Sentence를 단어로 나눈다.
        String words[] = SplitUsingTokenizer(textString, delimiters);

        ArrayList<String> lstWords = new ArrayList<String>();
        String wordStr;
        for (int i = 0; i < words.length; i++) {
            // Strips digits and whitespace, then colons, double quotes and brackets. "(1990),"
            // thus becomes an empty word.
            wordStr = words[i].replaceAll("\\p{Digit}|\\p{Space}", "");
            wordStr = wordStr.replaceAll("\\:|\"|\\(|\\)|\\[|\\]|\\{|\\}", "");
            // Keeps only the part before the first apostrophe: "don't" splits into "don" and "t"
            // and keeps "don". A leading apostrophe, as in "'tis", leaves an empty word.
            String[] tmpAry = SplitUsingTokenizer(wordStr, "'");
            if ((tmpAry != null) && (tmpAry.length > 0)) {
                wordStr = tmpAry[0];
                wordStr = wordStr.replaceAll("\\.|\\:|\"|\\'|\\(|\\)|\\[|\\]|\\{|\\}", "");
            }

            wordStr = wordStr.toLowerCase();

            words[i] = wordStr;
        }
        // The TreeSet removes duplicates and sorts, so each distinct word is looked up once, in
        // ascending order, and results follow that order.
        TreeSet<String> tSet = new TreeSet<String>();
        for (int i = 0; i < words.length; i++) {
            tSet.add(words[i]);
        }

        Iterator<String> sI = tSet.iterator();
        while (sI.hasNext()) {
            lstWords.add(sI.next());
        }

        String word = "";
        for (int i = 0; i < lstWords.size(); i++) {
            word = lstWords.get(i).toString();
            if ((word == null) || (word.length() <= 0)) continue;

            //제일먼저 Hash table에서 찾아본다.
            DicItem item = dicHash.get(word);
            if (item != null) {
                // The empty searchWord leaves rword empty, so a later lemma form of the same
                // meaning can start its list.
                rList.add(createFindItem("", item, ""));
            }
            item = dicHashLemma.get(word);
            if (item != null) {
                String wordDetail = item.getmMeaning();
                String findWord = wordDetail;

                // The lemma entry's meaning is used as a headword key. If that headword is absent,
                // the form is only logged and adds nothing.
                DicItem finditem = dicHash.get(findWord);
                if (finditem == null) {
                    Log.d("tae", "뭐냐? 이것때문에 죽냐????" + " [" + findWord + "]");
                } else {
                    boolean isNew = true;
                    // Matches by meaning, not by word, so every result with equal meaning text
                    // gets the form. For example, "ran" is appended to the "run" result's rword.
                    for (DicItem fItem : rList) {
                        if (fItem.getmMeaning().equals(finditem.getmMeaning())) {
                            isNew = false;
                            fItem.setRelativeWord(word);
                        }
                    }
                    if (isNew) {
                        // The word becomes the headword, a newline and the form in brackets, such
                        // as "run\n(ran)". getmWordWithoutRelation cuts this back to "run\n",
                        // keeping the newline.
                        DicItem tmpItem = new DicItem(finditem.getmDifficulty(), (finditem.getmWord() + '\n' + "(" + word + ")"), finditem.getmMeaning());
                        if (isNew)
                            rList.add(createFindItem(word, tmpItem, ""));
                    }
                }
            }

        }
        return rList;
    }

    /**
     * Both callbacks are invoked from the background task's worker thread.
     */
    public interface LoadListener {
        public void loadDone();

        public void loadFail(String reason);
    }

    LoadListener listener = null;

    public void setLoadListener(LoadListener l) {
        listener = l;
    }

    /**
     * Only the first call starts a load. Later calls, even after a failure, do nothing.
     */
    public void loadDicData() {
        if (mLoadAsync == null) {
            mLoadAsync = new DataLoadAsync();
            mLoadAsync.execute();
        }
    }


    /*
     * 문자열을 구분자로 나또어 Sentence 배열로 생성해주는 함수
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        String[] token = subject.split(delimiters);
        return token;
    }

    // 모음(aeiou)에 포함되면 true를 반환한다.
    public static boolean isVowel(String inputStr) {
        String vowels = "aeiou";
        return vowels.contains(inputStr);
    }
}
