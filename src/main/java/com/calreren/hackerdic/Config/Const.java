/*
 * Holds process-wide static state and helpers. MyAppInfo fills mWordData when the app starts, and
 * the service and activities read it from here. The string constants label analytics screens,
 * categories and actions. The two list helpers store an integer list as JSON at BASE_FOLDER_INFO
 * plus a fixed file name, so BASE_FOLDER_INFO must be set before either helper is called.
 */
package com.calreren.hackerdic.Config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Messenger;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.calreren.hackerdic.model.util.ModelLoadAndSave;
import com.lorsaTro.dicdata.WordFind;

import java.util.ArrayList;

public class Const {
	public static String BASE_FOLDER;
	/**
	 * Used as a raw string prefix for the JSON file path, so it needs its own trailing path
	 * separator.
	 */
	public static String BASE_FOLDER_INFO;

	public static boolean mIsBound = false;
	public static Messenger sServiceMessenger;
	/**
	 * Shared dictionary lookup. It is null until MyAppInfo.onCreate assigns it, and the clipboard
	 * listener in MessengerServiceDic checks for null before using it.
	 */
	public static WordFind mWordData;

	public static int USER_LEVEL = 1000;

	private static final String USER_WORD_LOW_DIFFICULT = "userWordLowDifficult.json";

	// analytics: screen
	public static final String ANAL_SCREEN_PHOTOWORD = "촬영한 단어";
	public static final String ANAL_SCREEN_SEARCHED_WORD = "검색한 단어";
	public static final String ANAL_SCREEN_COPIED = "복사한 단어";
	public static final String ANAL_SCREEN_DETAIL = "상세 학습";
	public static final String ANAL_SCREEN_VIEWFINDER = "뷰파인더";
	// analytics: category
	public static final String ANAL_CATE_DICTIONARY = "사전";
	public static final String ANAL_CATE_SEARCHED_WORD_INPUT = "검색어 입력";
	public static final String ANAL_CATE_DETAIL_STUDY = "상세 학습";
	public static final String ANAL_CATE_VIEWFINDER = "뷰파인더";
	// analytics: action
	public static final String ANAL_ACTION_DICTIONARY_PHOTOTAKEN = "사진 촬영";
	public static final String ANAL_ACTION_DICTIONARY_VIEW_ADDWORD = "촬영 단어 추가";
	public static final String ANAL_ACTION_DICTIONARY_COMMON_DETAIL_VIEW_CLICK = "상세 보기";
	public static final String ANAL_ACTION_DICTIONARY_COMMON_DETAIL_STUDY_CLICK = "학습하기";
	public static final String ANAL_ACTION_COPIED_CLIPBOARD_COPY = "클립보드 복사";
	public static final String ANAL_ACTION_COPIED_VIEW_ADDWORD = "복사 단어 추가";
	public static final String ANAL_ACTION_SEARCHED_WORD_RESULT_VIEW = "검색 결과 보기";
	public static final String ANAL_ACTION_SEARCHED_WORD_TYPE = "검색어 입력";
	public static final String ANAL_ACTION_DETAIL_REMIND_IMAGE = "연상 이미지";
	public static final String ANAL_ACTION_DETAIL_ENG_ENG_DIC = "영영 사전";
	public static final String ANAL_ACTION_DETAIL_ENG_KOR_DIC = "영한 사전";
	public static final String ANAL_ACTION_VIEWFINDER_USING = "뷰파인더 사용";
	public static final String ANAL_ACTION_VIEWFINDER_RETAKING = "다시 찍기";

	/**
	 * Keeps the view's current background as the ripple content and adds a white mask with the
	 * given corner radius; the mask only limits where the ripple draws. 0x33000000 is black at
	 * alpha 0x33, about 20% opacity.
	 */
	public static void createRippleEffect(View v, int radius) {
		GradientDrawable mask = new GradientDrawable();
		mask.setColor(Color.WHITE);
		mask.setCornerRadius(radius);
		v.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), v.getBackground(), mask));
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Integer> loadUserWordLowDifficult() {
		// The TypeToken carries the generic ArrayList<Integer> type into the loader, which erased
		// generics cannot supply. The cast is unchecked, which is why the warning is suppressed.
		ArrayList<Integer> list = (ArrayList<Integer>) ModelLoadAndSave.loadBaseData(
				new TypeToken<ArrayList<Integer>>() {
				}.getType(), BASE_FOLDER_INFO + USER_WORD_LOW_DIFFICULT);
		// A null load result becomes a new empty list, so callers always get a list they can add
		// to.
		return list == null ? new ArrayList<Integer>() : list;
	}

	public static void saveUserWordLowDifficult(ArrayList<Integer> list) {
		ModelLoadAndSave.writeBaseData(list, BASE_FOLDER_INFO + USER_WORD_LOW_DIFFICULT);
	}
}
