/*
 * An activity that takes text copied to the clipboard for a capture, splits it into word tokens,
 * matches them against the dictionary in Const.mWordData and saves the matching entries into a
 * word set. A clipboard listener feeds updateClipData, which attaches the text to the newest
 * CameraResult and runs analysisGoogleData. That method tokenizes into the static tokenList and
 * calls mergeTokenList, which in turn calls splitTokenList, and then stores the dictionary hits on
 * the result. onResume switches mLoadFragment to SELECT_ADD_WORD once any result has hits, and
 * loadFragment then runs CheckDicItem, which gathers the hits into mCopyWords and calls save,
 * which writes the word sets and finishes the activity. mCameraResults, mCopyWords, tokenList and
 * mCurrentFragment are the state shared across these steps.
 */
package com.calreren.hackerdic;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calreren.hackerdic.Config.Const;
import com.calreren.hackerdic.Config.ConstWordSet;
import com.calreren.hackerdic.fragment.Camera2BasicFragment;
import com.calreren.hackerdic.fragment.FragmentForVocabCopyCreateCamera;
import com.calreren.hackerdic.fragment.FragmentForVocabCopyTotalWordList;
import com.calreren.hackerdic.model.CameraResult;
import com.calreren.hackerdic.model.Word;
import com.calreren.hackerdic.model.WordSet;
import com.calreren.hackerdic.util.Log;
import com.lorsaTro.dicdata.DicItem;
import com.lorsaTro.dicdata.WordToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Captures wait in mCameraResults until text for them arrives on the clipboard; mCopyWords only
 * fills once CheckDicItem runs.
 */
public class DicCamera extends CommonActivity{

    /**
     * Which screen loadFragment shows: CREATE_CAMERA puts up a new camera fragment, while
     * SELECT_ADD_WORD starts word collection and the save.
     */
    public enum FRAGMENTTYPE {
        CREATE_CAMERA,
        SELECT_ADD_WORD,
    }

    SharedPreferences prefs;

    /**
     * Text of the last clip handled; a clip with equal text is ignored, so copying the same
     * passage twice triggers one analysis.
     */
    String clipText = "";
    /**
     * Captures in the order added, newest last; updateClipData and showHelp both use the last
     * entry.
     */
    public ArrayList<CameraResult> mCameraResults;
    /**
     * Dictionary entries chosen for saving, filled by CheckDicItem without duplicate headwords and
     * sorted hardest first, then read by save.
     */
    public ArrayList<DicItem> mCopyWords;
    public Toolbar mToolbar;
    public SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    ActivityManager mActivityManager;

    /**
     * Static, so every instance shares it; analysisGoogleData clears and refills it on each
     * analysis, and splitTokenList always works on this list.
     */
    static public ArrayList<WordToken> tokenList = new ArrayList<WordToken>();

    /**
     * Read by loadFragment, onResume and onCreateOptionsMenu, so the fragment shown and the menu
     * built both follow this value.
     */
    FRAGMENTTYPE mLoadFragment;
    ClipboardManager mClipboard;
    /**
     * Fragment last committed by loadFragment; the clipboard path, the menu and the flash toggle
     * act on it according to its runtime class.
     */
    Fragment mCurrentFragment;

    /**
     * Set in showHelp: true until the help2 key has been stored in prefs.
     */
    boolean isShowHelp = true;

    /**
     * Runs on every primary clip change, including ones made by other apps; it is added in
     * onCreate and removed in onDestroy.
     */
    ClipboardManager.OnPrimaryClipChangedListener mPrimaryChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            Log.d("mPrimaryChangeListener.....");
            updateClipData(true, isForegroundAppGoggles());
        }
    };

    /**
     * Reads only the first item of the clip, turned into text with coerceToText; what happens
     * depends on the clip, clipText, mCurrentFragment and mCameraResults.
     */
    private void updateClipData(boolean updateType, boolean isGoggles){
        ClipData clip = mClipboard.getPrimaryClip();
        if (clip != null) { // Make sure we have something in clipboard
            ClipData.Item item = clip.getItemAt(0);
            if (item !=null) {
                // Skips the clip when its text equals the last one handled, e.g. a second copy of
                // the same passage.
                if(!clipText.equals(item.coerceToText(this).toString())){
                    Log.d("자 여기서 복사가 잘 되었것지??? size : " + mCameraResults.size() );
                    clipText = item.coerceToText(this).toString();
                    Log.d("clipText : " + clipText);
                    // Analysis only happens while a camera fragment is showing and at least one
                    // capture exists, because the text is attached to the newest capture at index
                    // size - 1.
                    if((mCurrentFragment instanceof FragmentForVocabCopyCreateCamera
                            || mCurrentFragment instanceof Camera2BasicFragment) && mCameraResults.size() > 0) {
                        int arrayIdx = mCameraResults.size() -1;
                        CameraResult tempCameraResult = mCameraResults.get(arrayIdx);
                        tempCameraResult.gogglesData = clipText;
                        // After the analysis fills tempCameraResult.dicdata, getRecentTaskInfo
                        // brings this app's task back to the front; only that side effect is used.
                        analysisGoogleData(tempCameraResult);
                        getRecentTaskInfo("com.calreren.hackerdic");
                    }else{
                        Log.w("여기로 오것지??? 왔나????");
                    }
                }
            }
        }
    }

    /**
     * Index of a capture that addCameraResult replaces; -1 means append.
     */
    int mReCameraIdx = -1;
    /**
     * Splits cameraResult.gogglesData into runs of letters (a to z, A to Z and the apostrophe) and
     * runs of other characters, then finds dictionary entries for the letter runs and stores them
     * in cameraResult.dicdata. The text is also kept in mPassage. An empty text leaves tokenList
     * empty and dicdata unchanged.
     */
    public void analysisGoogleData(CameraResult cameraResult){
        Log.d("<><><> wordTokenItem.word analysisGoogleData");
        String text = cameraResult.gogglesData;
        mPassage = text;
        tokenList.clear();
        int textLength = text.length();

        boolean curAlpha;

        // 분석 및 리스트 넣기
        StringBuilder tokenString = new StringBuilder();

        // checkString leaves a word that is contained in an exWords entry as it is and otherwise
        // strips the first matching endWords suffix, so "dog's" becomes "dog" while "can't" stays
        // "can't".
        String[] exWords = {"can't","won't","ain't","shan't","i'm"};
        String[]  endWords = {"n't","'","'s","'t","'d","'re","'n","'ll","'ve","'em"};
        String chkString;
        if (textLength != 0) {
            // add word
            int i = 0;
            char c ;
            while (i < textLength) {
                c = text.charAt(i);
                tokenString.append(c);
                boolean isAlphabet1 = false;
                // The apostrophe counts as a letter so contractions such as "don't" stay one run.
                if((c >= 'a' && c <= 'z')||( c >= 'A' && c <= 'Z')||(c =='\'')) {
                    isAlphabet1 = true;
                }
                i++;
                while (i < textLength ) {
                    c = text.charAt(i);
                    curAlpha = false;
                    if((c >= 'a' && c <= 'z')||( c >= 'A' && c <= 'Z')||(c =='\'')) {
                        curAlpha = true;
                    }
                    // When the last character continues the run, the run is finished and emitted
                    // here, because the outer loop will not run again.
                    if (i == textLength-1 && isAlphabet1 == curAlpha) {
                        tokenString.append(text.charAt(i));
                        chkString = checkString(tokenString.toString(),exWords,endWords);
                        tokenList.add(new WordToken(chkString, getTokenType(chkString, isAlphabet1),Const.mWordData));
                        break;
                    }
                    if (isAlphabet1 == curAlpha) {
                        tokenString.append(c);
                    } else {
                        // A run that is blank after trim, such as a lone space or a line break, is
                        // dropped rather than becoming a FILLER token.
                        if(tokenString.toString().trim().length() > 0 && !tokenString.toString().trim().equals("\r\n")&& !tokenString.toString().trim().equals("\n") ){
                            chkString = checkString(tokenString.toString(),exWords,endWords);
                            tokenList.add(new WordToken(chkString, getTokenType(chkString, isAlphabet1),Const.mWordData));
                        }
                        // Clears the builder for the next run; the character at i is read again by
                        // the outer loop.
                        tokenString.delete(0, tokenString.length());
                        break;
                    }
                    i++;
                }
            }
            // Joins and splits tokens against the dictionary before lookup, so a joined pair such
            // as a hyphenated word is looked up as one word.
            mergeTokenList(tokenList);

            ArrayList<DicItem> dicItems = new ArrayList<DicItem>();


            // Headwords already added to dicItems, which keeps one entry per headword across the
            // passage.
            HashMap<String, Integer> insertWord = new HashMap<>();

            for(WordToken wordTokenItem : tokenList){
                Log.d("<><><> wordTokenItem.word : " + wordTokenItem.word + ", wordTokenItem.wordInDict : " + wordTokenItem.wordInDict);
                // Only WORD tokens whose display text has more than two characters are looked up;
                // FILLER runs and short words such as "is" are skipped.
                if(wordTokenItem.selectedType == WordToken.tokenType.WORD
                        && wordTokenItem.textToDisplay.length() > 2) {
                    DicItem findItem;
                    // The direct lookup is skipped when the token text equals a headword already
                    // taken; found headwords of two characters or fewer are not kept.
                    if(!insertWord.containsKey(wordTokenItem.word)) {
                        findItem = Const.mWordData.findWordHash(wordTokenItem.word);
                        if(findItem != null){
                            Log.d("<><><> addDic " + wordTokenItem.word + ","  + findItem.getmWord() );
                            if(findItem.getmWord().length() > 2){
                                dicItems.add(findItem);
                                insertWord.put(findItem.getmWord(),1);
                            }
                        }
                    }

                    // The lemma lookup runs even when the direct lookup hit. A lemma entry with
                    // difficulty 0 supplies, through its meaning field, a headword to look up;
                    // that entry is added when it is longer than two characters and not yet in
                    // insertWord.
                    findItem = Const.mWordData.findLemmaHash(wordTokenItem.word);
                    Log.d("<><><> wordTokenItem.lemma : " + findItem );
                    if(findItem != null && findItem.getmDifficulty() == 0){
                        String findword = findItem.getmMeaning();
                        DicItem item2 =  Const.mWordData.findWordHash(findword);
                        Log.d("<><><> item2 : " + item2 );
                        if(item2 != null){
                            if(item2.getmWord().length() > 2
                                    && !insertWord.containsKey(item2.getmWord())){
                                Log.d("<><><>item2.getmWord() ["+wordTokenItem.word+"] item2.getmDifficulty()" +item2.getmDifficulty());
                                Log.d("<><><> addDic lemma " + findword + ","  + item2.getmWord() );
                                dicItems.add(item2);
                                insertWord.put(item2.getmWord(),1);
                            }
                        }
                    }
                }
            }
            // Replaces any earlier list on this result; onResume checks it to decide whether to
            // move on to SELECT_ADD_WORD.
            cameraResult.dicdata = dicItems;
            Log.d("<>" + cameraResult.dicdata);
        }
    }
    /**
     * Walks the tokens once and joins neighbours whose concatenation is a dictionary headword,
     * found either directly or through a lemma entry whose meaning names a headword. Joined tokens
     * become WORD tokens holding the found entry; the list is changed in place, and splitTokenList
     * runs at the end.
     */
    public void  mergeTokenList(ArrayList<WordToken> tokens)
    {
        // Declared outside the loop, so the types carry over between passes; tPreType stays null
        // for i == 0, which keeps the separator branch from running on a leading separator.
        WordToken.tokenType tPreType = null;
        WordToken.tokenType tCurType = null;
        WordToken.tokenType tNextType = null;
        DicItem dicItem;

        String preWord = "";
        String curWord = "";
        String nextWord = "";
        String wordInDict = "";
        boolean bFind ;

        for(int i=0; i < tokens.size(); i++){
            bFind = false;
            preWord = "";
            curWord = "";
            nextWord = "";
            wordInDict = "";
            tCurType = tokens.get(i).selectedType;
            curWord = tokens.get(i).word;

            if(i > 0){
                tPreType = tokens.get(i-1).selectedType;
                preWord = tokens.get(i-1).word;
            }

            // 마지막 경우에는 next 가 없다.
            if(i < tokens.size() - 1){
                tNextType = tokens.get(i+1).selectedType;
                nextWord = tokens.get(i+1).word;
            }

            // A hyphen or comma token is joined with both neighbours, without the separator, when
            // either neighbour is still TBD; e.g. "e", "-", "mail" is looked up as "email".
            if((tCurType.equals(WordToken.tokenType.HYPHEN)) || (tCurType.equals(WordToken.tokenType.COMMA)))
            {
                if ((tPreType != null) && (tNextType != null))
                {
                    dicItem = null;
                    if (tPreType.equals(WordToken.tokenType.TBD) || tNextType.equals(WordToken.tokenType.TBD))
                    {
                        // A direct headword hit is tried first; failing that, the lemma entry's
                        // meaning is looked up as a headword, and only that second hit counts.
                        dicItem =  Const.mWordData.findWordHash(preWord+nextWord);
                        if(dicItem != null){
                            bFind = true;
                            tPreType = WordToken.tokenType.WORD;
                            wordInDict =dicItem.getmWord();
                        }
                        else{
                            dicItem =  Const.mWordData.findLemmaHash(preWord+nextWord);
                            if(dicItem != null){
                                wordInDict =dicItem.getmMeaning();
                                dicItem =  Const.mWordData.findWordHash(wordInDict);
                                if(dicItem != null){
                                    bFind = true;
                                    tPreType = WordToken.tokenType.WORD;
                                    wordInDict =dicItem.getmWord();
                                }
                            }
                        }
                        // The joined text goes into the previous token at i - 1. The next token is
                        // removed before the separator at i, so index i still points at the
                        // separator when it is removed; the list shrinks by two.
                        if(bFind && (!preWord.equals("") || !nextWord.equals("")))
                        {
                            int tidx = 0;
                            if (i>0)
                                tidx = i-1;
                            else
                                tidx = i;
                            if(i < tokens.size() - 1)
                                tokens.remove(i+1);

                            tokens.get(tidx).textToDisplay= preWord + nextWord;
                            tokens.get(tidx).word= preWord + nextWord;
                            tokens.get(tidx).wordInDict= wordInDict;
                            tokens.get(tidx).selectedType = WordToken.tokenType.WORD;
                            tokens.get(tidx).dicItem = dicItem;
                            tokens.remove(i);
                        }

                    }
                }
            }
            else if(tNextType != null &&(tCurType.equals(WordToken.tokenType.TBD) || tNextType.equals(WordToken.tokenType.TBD)))
            {
                dicItem =  Const.mWordData.findWordHash(curWord+nextWord);
                if(dicItem != null){
                    bFind = true;
                    tCurType = WordToken.tokenType.WORD;
                    wordInDict =dicItem.getmWord();
                }
                else{
                    dicItem =  Const.mWordData.findLemmaHash(curWord+nextWord);
                    if(dicItem != null){
                        wordInDict =dicItem.getmMeaning();
                        dicItem =  Const.mWordData.findWordHash(wordInDict);
                        if(dicItem != null){
                            bFind = true;
                            tCurType = WordToken.tokenType.WORD;
                            wordInDict =dicItem.getmWord();
                        }
                    }
                }


                // Needs a next token; the current token takes the joined text and the entry, and
                // the next token is removed, so the list shrinks by one.
                if(bFind  && !nextWord.equals(""))
                {
                    tokens.get(i).textToDisplay= curWord + nextWord;
                    tokens.get(i).word= curWord + nextWord;
                    tokens.get(i).wordInDict= wordInDict;
                    tokens.get(i).selectedType = WordToken.tokenType.WORD;
                    tokens.get(i).dicItem = dicItem;
                    if(i < tokens.size() - 1)
                        tokens.remove(i+1);
                }
            }
        }

        // Runs on the static tokenList rather than the tokens parameter; analysisGoogleData passes
        // tokenList, so both name the same list on that path.
        splitTokenList(tokenList);

        return;
    }


    /**
     * Tries to split a TBD token longer than four characters whose display text starts lowercase
     * into two dictionary words. Split points are tried from the left, each half accepted by a
     * direct headword hit or through a lemma's meaning, and the first point where both halves
     * resolve wins: "bluebird" is tried as "b" plus "luebird", then "bl" plus "uebird", and so on
     * up to "blue" plus "bird".
     */
    public void splitTokenList(ArrayList<WordToken> tokens)
    {
        String head;
        String tail ;
        DicItem headItem;
        DicItem tailItem;
        for(int i=0; i < tokens.size(); i++) {
            int wLength = tokens.get(i).word.length();
            if(tokens.get(i).selectedType.equals(WordToken.tokenType.TBD) && wLength > 4) {
                if(Character.isLowerCase(tokens.get(i).textToDisplay.charAt(0))) {
                    for (int pos = 1; pos < wLength; pos++) {
                        head = tokens.get(i).word.substring(0, pos);
                        tail = tokens.get(i).word.substring(pos);
                        headItem = null;
                        headItem = Const.mWordData.findWordHash(head);
                        if (headItem == null) {
                            headItem = Const.mWordData.findLemmaHash(head);
                            if (headItem != null) {
                                headItem = Const.mWordData.findWordHash(headItem.getmMeaning());
                            }
                        }
                        if (headItem != null) {
                            tailItem = null;
                            tailItem = Const.mWordData.findWordHash(tail);
                            if (tailItem == null) {
                                tailItem = Const.mWordData.findLemmaHash(tail);
                                if (tailItem != null) {
                                    tailItem = Const.mWordData.findWordHash(tailItem.getmMeaning());
                                }
                            }
                            // The token is replaced by two WORD tokens and i is moved past the
                            // tail, so the new tail is not split again in this pass; break ends
                            // the search for this token.
                            if (tailItem != null) {
                                tokens.remove(i);
                                tokens.add(i, new WordToken(head, head, head, headItem, WordToken.tokenType.WORD));
                                tokens.add(i + 1, new WordToken(tail, tail, tail, tailItem, WordToken.tokenType.WORD));
                                i++;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Logs each resulting token under the dicsplit tag and builds its HTML form.
        StringBuilder rstStr = new StringBuilder();

        for(int i=0; i < tokens.size(); i++) {

            Log.d("dicsplit", tokens.get(i).toString());
            rstStr.append(tokens.get(i).toHtmlString());
        }
    }
    /**
     * Gives TBD for letter runs and FILLER otherwise; tokenString has no effect on the result.
     */
    public  WordToken.tokenType getTokenType(String tokenString, boolean isAlphabet)
    {
        WordToken.tokenType tType;

        if(isAlphabet){
            tType=WordToken.tokenType.TBD;
        }else{
            tType=WordToken.tokenType.FILLER;
        }

        return tType;
    }

    public static String checkString(String s ,String[] exWords,String[] endWords){
        String temp = s;
        int i;
        if(find(exWords, s)==-1){
            for(i = 0; i<endWords.length; i++) {
                if(temp.endsWith(endWords[i])){
                    //substring
                    temp = temp.substring(0, temp.length()-endWords[i].length());
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * Returns the index of the first entry that contains s as a substring, or -1, so part of an
     * entry also counts: find(exWords, "won") returns 1.
     */
    public static int find(String[] arr, String s) {
        for (int i = 0; i < arr.length; ++i) {
            if(arr[i].indexOf(s) >= 0) return i;
        }
        return -1;
    }

    //======================================================================================lifecycle
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View decorView = getWindow().getDecorView();

        // Preferences read and written by showHelp.
        prefs = getSharedPreferences(
                "PrefName", MODE_PRIVATE);

        // Hides the status bar; onCreateOptionsMenu sets the same flag again for the camera
        // screen.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        // Sent before the layout is set; onDestroy sends code 10 through the same call.
        sendMessageToService(9,null);
        setContentView(R.layout.activity_dic_camera);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        // Starts on the camera screen, so the first loadFragment creates a new camera fragment.
        mLoadFragment = FRAGMENTTYPE.CREATE_CAMERA;
        loadFragment();

        // Kept in a field so that onDestroy can remove the same listener from the same manager.
        if (mClipboard == null)
            mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        mClipboard.addPrimaryClipChangedListener(mPrimaryChangeListener);
        // Both lists start empty for each new activity instance; nothing in savedInstanceState
        // restores them.
        mCameraResults = new ArrayList<>();
        mCopyWords = new ArrayList<>();
    }

    /**
     * Returns true when any running service reported by the ActivityManager, asked for up to 9999
     * entries, runs in the named process; a null or empty name gives false.
     */
    private boolean isRunningService(String processname) {
        // 주어진 프로세스에서 동작중인 서비스가 있는지 검사한다.
        if (processname == null || processname.isEmpty()) {
            return false;
        }

        if ( mActivityManager == null )
            mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> l = mActivityManager.getRunningServices(9999);
        for (Iterator<ActivityManager.RunningServiceInfo> i = l.iterator(); i.hasNext(); ) {
            ActivityManager.RunningServiceInfo si = i.next();
            if (si.process.equals(processname)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so later clip changes no longer call into this
        // finished activity.
        mClipboard.removePrimaryClipChangedListener(mPrimaryChangeListener);
        Log.d("onDestroy");
        sendMessageToService(10,null);
        super.onDestroy();
    }

    /**
     * Takes the first foreground process that hosts no running service and returns true only when
     * its process name equals the string below; with no such process it returns false. The
     * ActivityManager is fetched again on each call.
     */
    private boolean isForegroundAppGoggles() {


        ActivityManager.RunningAppProcessInfo result = null;

        mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> l = mActivityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !isRunningService(info.processName)) {
                result = info;
                break;
            }
        }

        if (result == null)
            return false;

        Log.d("foregroundTaskAppName : " + result.processName);
        if(result.processName.equals("com.google.android.apps.unveil"))
            return true;
        else
            return false;
    }

    /**
     * Last text passed to analysisGoogleData.
     */
    String mPassage;
    @Override
    protected void onResume() {
        Log.w("<<<<<lifecycle : onResume mCameraResults.size() : " + mCameraResults.size());
        // On the word screen the fragment is reloaded every time; otherwise, once captures exist,
        // the screen is chosen from the results: SELECT_ADD_WORD if any result has dictionary
        // hits, else CREATE_CAMERA. With no captures nothing is reloaded.
        if(mLoadFragment == FRAGMENTTYPE.SELECT_ADD_WORD)
        {
            loadFragment();
        }
        else
        {
            if(mCameraResults.size() > 0){
                mLoadFragment = FRAGMENTTYPE.CREATE_CAMERA;
                for(CameraResult itemResult : mCameraResults){
                    if(itemResult.dicdata != null && itemResult.dicdata.size() > 0){
                        mLoadFragment = FRAGMENTTYPE.SELECT_ADD_WORD;
                        break;
                    }
                }
                loadFragment();
            }
        }
        super.onResume();
    }

    /**
     * Finds the first of up to 10 recent tasks whose base intent's component is in packageName and
     * moves it to the front together with the home stack. It always returns null, so callers get
     * only the move.
     */
    private ActivityManager.RecentTaskInfo getRecentTaskInfo(String packageName){
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(10, 0x10000000);
        ActivityManager.RecentTaskInfo recentTaskInfo = null;

        for (int i = 0; i < recentTasks.size(); i++){
            if (recentTasks.get(i).baseIntent.getComponent().getPackageName().equals(packageName)) {
                recentTaskInfo = recentTasks.get(i);
                break;
            }
        }

        // A task whose id is -1 is not moved.
        if (recentTaskInfo != null && recentTaskInfo.id > -1)
            activityManager.moveTaskToFront(recentTaskInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);

        return null;
    }

    /**
     * On CREATE_CAMERA a new camera fragment replaces the old one. On SELECT_ADD_WORD
     * mCurrentFragment is left as it is and committed again, the menu is rebuilt and CheckDicItem
     * starts, which ends in save and finish.
     */
    public void loadFragment(){
        FragmentManager fragmentManager = getFragmentManager();
        if(mLoadFragment == FRAGMENTTYPE.CREATE_CAMERA) {
            Log.d("loadFragment......is not LOLLIPOP");
            mCurrentFragment = FragmentForVocabCopyCreateCamera.newInstance();
        }else if(mLoadFragment == FRAGMENTTYPE.SELECT_ADD_WORD){
            invalidateOptionsMenu();
            new CheckDicItem().execute();
        }

        fragmentManager.beginTransaction().replace(R.id.fragmentView, mCurrentFragment).commit();
    }


    /**
     * Appends when mReCameraIdx is -1; any other value must be a valid index, and the capture
     * there is replaced in place so the order is kept.
     */
    public void addCameraResult(CameraResult item){
        if(mReCameraIdx == -1){
            mCameraResults.add(item);
        }else{
            mCameraResults.remove(mReCameraIdx);
            mCameraResults.add(mReCameraIdx, item);
        }

        Log.d("create camera : " + mCameraResults.size());
    }
    //======================================================================================option menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The up indicator is first set to the complete icon; on the camera screen, when
        // checkFirst is false, it is swapped for the close icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_action_bar_complete);
        getSupportActionBar().setElevation(0);
        if(mLoadFragment == FRAGMENTTYPE.CREATE_CAMERA){

            final View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // checkFirst asks the current camera fragment; when it reports true, the camera menu
            // is inflated and the up button hidden.
            if(checkFirst()){
                getMenuInflater().inflate(R.menu.vocab_word_camera, menu);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF191919));
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }else{
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF191919));
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_action_bar_close_w);

            }
        }
        else if(mLoadFragment == FRAGMENTTYPE.SELECT_ADD_WORD){
            // The word screen uses its own menu and the primary color for the bar.
            getMenuInflater().inflate(R.menu.vocab_word_select, menu);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_color)));
        }
        return true;
    }
    /**
     * Returns the isFirst state of whichever camera fragment is current, or false for any other
     * fragment.
     */
    private boolean checkFirst(){
        boolean bFirst = false;
        if(mCurrentFragment instanceof FragmentForVocabCopyCreateCamera){
            FragmentForVocabCopyCreateCamera  currentFragment = (FragmentForVocabCopyCreateCamera)mCurrentFragment;
            bFirst = currentFragment.isFirst();
        }
        else if(mCurrentFragment instanceof Camera2BasicFragment){
            Camera2BasicFragment  currentFragment = (Camera2BasicFragment)mCurrentFragment;
            bFirst = currentFragment.isFirst();
        }
        return bFirst;
    }
    /**
     * Passes the flash toggle to whichever camera fragment is current; does nothing otherwise.
     */
    private void toggleFlash(){
        if(mCurrentFragment instanceof FragmentForVocabCopyCreateCamera){
            FragmentForVocabCopyCreateCamera  currentFragment = (FragmentForVocabCopyCreateCamera)mCurrentFragment;
            currentFragment.toggleFlash();
        }
        else if(mCurrentFragment instanceof Camera2BasicFragment){
            Camera2BasicFragment  currentFragment = (Camera2BasicFragment)mCurrentFragment;
            currentFragment.toggleFlash();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean bReturn;
        // Home refreshes the camera fragment or saves from the word list; from any other fragment
        // it finishes the activity and falls through to the checks below, which end in the
        // superclass call.
        if (id == android.R.id.home) {

            if(mCurrentFragment instanceof FragmentForVocabCopyCreateCamera){
                FragmentForVocabCopyCreateCamera  currentFragment = (FragmentForVocabCopyCreateCamera)mCurrentFragment;
                currentFragment.reFresh();
                return true;
            }else if(mCurrentFragment instanceof FragmentForVocabCopyTotalWordList){
                save(null);
                return true;
            }else{
                finish();
            }
        }

        if(id == R.id.action_flash){
            toggleFlash();
            bReturn =  true;
        }
        else {
            if(id == R.id.action_info ){
                // The casts require the current fragment to be a FragmentForVocabCopyTotalWordList
                // whenever action_info is chosen; each press toggles the tip popup open or closed.
                if(((FragmentForVocabCopyTotalWordList) mCurrentFragment).isPopupShow())
                    ((FragmentForVocabCopyTotalWordList) mCurrentFragment).closePopup();
                else
                    ((FragmentForVocabCopyTotalWordList) mCurrentFragment).showTipPopup(item.getActionView());
            }

            // submenu_0 asks before leaving, since the extracted words are not saved when the
            // activity finishes that way.
            if (id == R.id.submenu_0) {
                showAlertPopup();
            }
            bReturn = super.onOptionsItemSelected(item);
        }

        return bReturn;
    }

    /**
     * Moves the words of set 1 into history set 4, then refills set 1 from mCopyWords and writes
     * both. The lowest one or two difficulties are appended to the stored user history; e.g.
     * difficulties 5, 3, 7 sort to 3, 5, 7 and add 3 and 5. Ends by showing the count and
     * finishing the activity.
     */
    private void save(WordSet wordSet) {


        WordSet photoSet =  null;


        ArrayList<Word> words = new ArrayList<>();
        ArrayList<Integer> difficultList = new ArrayList<>();
        photoSet = ConstWordSet.getWordSet(1,"촬영한 단어","");
        // Set 1's words are copied into set 4 and written before set 1 is cleared, so they stay in
        // the history.
        WordSet historywords = ConstWordSet.getWordSet(4,"","");
        for(Word item : photoSet.getWords()){
            historywords.addWord(item);
        }
        historywords.write();

        photoSet.clearWords();
        int i = 0;
        int addCount = 0;
        for (i = 0; i < mCopyWords.size(); i++) {
            Word word = new Word(mCopyWords.get(i));
            word.doStudy = true;
            difficultList.add(word.getmDifficulty());
            word.setmAddTime(System.currentTimeMillis());
            // The count follows addWord's result, so words it refuses are not counted in the
            // toast.
            if(photoSet.addWord(word))
                addCount++;
        }
        photoSet.write();

        // With one word only its difficulty is stored; with none the history is left alone.
        if(difficultList.size() >= 1){
            Collections.sort(difficultList);
            Log.d("difficultList : " + difficultList.toString());
            ArrayList<Integer> userWordHistory = Const.loadUserWordLowDifficult();
            userWordHistory.add(difficultList.get(0));
            if(difficultList.size() > 1)
                userWordHistory.add(difficultList.get(1));
            Const.saveUserWordLowDifficult(userWordHistory);
        }
        analyticsData(Const.ANAL_SCREEN_PHOTOWORD,Const.ANAL_CATE_DICTIONARY,Const.ANAL_ACTION_DICTIONARY_VIEW_ADDWORD);
        Toast.makeText(this,addCount+"개가 추가되었습니다.", Toast.LENGTH_SHORT).show();

        finish();
    }

    /**
     * Collects the dictionary hits of all captures into mCopyWords off the main thread, behind a
     * progress dialog that cannot be cancelled, then saves on the main thread.
     */
    public class CheckDicItem extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DicCamera.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMessage("인식된 단어정리 중");
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            save(null);
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean insert = true;

            for(CameraResult resultItem : mCameraResults){
                if(resultItem != null && resultItem.dicdata != null){

                    for(DicItem item : resultItem.dicdata) {
                        Log.d("<<<<<"+ Const.USER_LEVEL +" item : " + item);
                        Log.d("<<<<<"+ Const.USER_LEVEL +" mCopyWords : " + mCopyWords);
                        // A word already in mCopyWords, compared by headword, is skipped, and so
                        // is any word whose difficulty is not above Const.USER_LEVEL.
                        insert=true;
                        for(DicItem allItem : mCopyWords) {
                            if(allItem.getmWord().equals(item.getmWord())){
                                insert = false;
                                break;
                            }
                        }
                        if(insert && item.getmDifficulty() > Const.USER_LEVEL) {
                            mCopyWords.add(item);
                        }
                    }
                }
            }
            // Hardest words come first.
            Collections.sort(mCopyWords, sortDifficult);
            return null;
        }
    }

    /**
     * Orders by difficulty, higher first: for 7 and 3 it returns -1, so 7 sorts ahead; equal
     * difficulties compare as 0 and keep their order, since Collections.sort is stable.
     */
    Comparator<DicItem> sortDifficult = new Comparator<DicItem>() {

        @Override
        public int compare(DicItem dicItem, DicItem dicItem2) {
            int dic1 = dicItem.getmDifficulty();
            int dic2 = dicItem2.getmDifficulty();
            return dic1==dic2 ? 0 : dic1>dic2 ? -1 : 1 ;
        }
    };

    /**
     * Confirm finishes without saving; cancel only closes the dialog.
     */
    public void showAlertPopup(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setMessage("단어 추가가 완료되지 않았습니다. 추출한 단어는 저장되지 않습니다.");
        alert.show();
    }

    public void showHelp(){
            // Only the presence of the help2 key matters, not its value. The first call stores it
            // and opens Help, whose result comes back to onActivityResult with request 100; later
            // calls share the newest capture's image directly. Both paths need at least one
            // capture in mCameraResults.
            isShowHelp = !prefs.contains("help2");
            if(isShowHelp) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("help2", false);
                edit.commit();

                Intent i = new Intent(this, Help.class);
                i.putExtra("helptype", 1);
                startActivityForResult(i, 100);
            }else {
                Intent gointent = new Intent(Intent.ACTION_SEND);
                gointent.setType("image/*");
                // The flags start the target in a new, cleared task.
                gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                gointent.putExtra(Intent.EXTRA_STREAM, mCameraResults.get(mCameraResults.size() - 1).uri);
                // An explicit component, so only that share activity receives the image.
                gointent.setComponent(new ComponentName("com.google.android.apps.unveil", "com.google.android.apps.unveil.ShareActivity"));
                startActivity(gointent);
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Any result code from the help screen goes on to the same share intent as the second
        // branch of showHelp.
        if(requestCode ==100) {
            Intent gointent = new Intent(Intent.ACTION_SEND);
            gointent.setType("image/*");
            gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            gointent.putExtra(Intent.EXTRA_STREAM, mCameraResults.get(mCameraResults.size() - 1).uri);
            gointent.setComponent(new ComponentName("com.google.android.apps.unveil", "com.google.android.apps.unveil.ShareActivity"));
            startActivity(gointent);
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

}
