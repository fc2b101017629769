/*
 * Wraps one piece of split passage text as a display token and classifies it. For TBD tokens it
 * resolves the text through WordFind's lookups, trying an exact word match first and then a lemma
 * match. The matched entry and its dictionary form stay on the token for toString or an HTML table
 * row.
 */
package com.lorsaTro.dicdata;

import android.util.Log;

public class WordToken {
    public enum tokenType {FILLER, HYPHEN, TBD, WORD,tokenType,UNKOWN ,COMMA};
    public String textToDisplay;
    public String word;
    public String wordInDict;
    public DicItem dicItem;

    public tokenType selectedType;

    // for word type or TBD type
    public WordToken(String text, tokenType type, WordFind mWordData) {
        textToDisplay = text;
        selectedType = type;
        word = text;

        // Lookups below use this lowercased form, while textToDisplay keeps the original casing.
        word = word.toLowerCase();
        
        // The hyphen test runs first, so a filler such as "a-b." becomes HYPHEN, not COMMA.
        if ((type == tokenType.FILLER) && (text.contains("-")))
            selectedType = tokenType.HYPHEN;
        else if ((type == tokenType.FILLER) && (text.contains(".")))
            selectedType = tokenType.COMMA;
        if (type == tokenType.TBD) { //tbd이지만 dict에서는 word형태이다.
            // use WordFind to find word in Hashmap
            Log.d("tae","word : " + word);

            // On an exact hit, word and wordInDict both take the entry's word. If both lookups
            // miss, the type stays TBD and dicItem and wordInDict stay null.
            dicItem = mWordData.findWordHash(word);
            if (dicItem != null) {  // 제일 먼저 찾음
                selectedType = tokenType.WORD;
                word = dicItem.getmWord();  //원래의
                wordInDict = dicItem.getmWord();
                Log.d("tae",word+"를 처음에 찾음");
            } else { // try to find the lemma word
                dicItem = mWordData.findLemmaHash(word);
                if (dicItem != null) {
                    selectedType = tokenType.WORD;
                    Log.d("tae",word+"가");

                    word = dicItem.getmWord();  // return A-word like take in UI

                    Log.d("tae",word+"로 변경됨");

                    // The lemma entry's meaning field serves as the dictionary form and is looked
                    // up again. If that lookup misses, dicItem ends null while the type is still
                    // WORD.
                    wordInDict = dicItem.getmMeaning();  // use B-word like took in dicionary
                    dicItem = mWordData.findWordHash(wordInDict);

                }
            }
        }
    }

    //for Filler type
    public WordToken(String text, String _word, String _wordInDict, DicItem _dicItem, tokenType type) {
        textToDisplay = text;

        word = _word;
        wordInDict = _wordInDict;
        dicItem = _dicItem;
        selectedType = type;
    }

    public static String[] SplitUsingTokenizer(String psgStr, String delimiters) {
        // String.split reads delimiters as a regular expression, so regex metacharacters must be
        // escaped.
        String tokens[] = psgStr.split(delimiters);
        return tokens;
    }

    @Override
    public String toString() {
        return "WordToken{" +
                "textToDisplay='" + textToDisplay + '\'' +
                ", word='" + word + '\'' +
                ", wordInDict='" + wordInDict + '\'' +
                ", selectedType='" + selectedType.toString() + '\'' +
                '}';
    }

    public String toHtmlString() {
        String wordStr = "tToD=" + "'" + textToDisplay + "'"+
                ", wInD=" + "'" + wordInDict + "'"+
                ", type=" + "'" + selectedType.toString() + "'";

        String bgColor = "";

        // Every non-WORD token, unresolved TBD included, gets a yellow row, and a null wordInDict
        // prints as "null".
        if (selectedType == tokenType.WORD) {
            bgColor = "";
        } else {
            bgColor = "yellow";
        }

        return   "<tr bgcolor='" + bgColor +"'><td>" + textToDisplay  + "</td><td>" + wordInDict  + "</td><td>" + selectedType.toString()  + "</td></tr>";
    }
}
