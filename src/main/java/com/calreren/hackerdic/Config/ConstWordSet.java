package com.calreren.hackerdic.Config;

import com.calreren.hackerdic.model.WordSet;

import java.util.HashMap;

/**
 * 단어장 (id): 1 촬영한 단어, 2 검색한 단어, 3 복사한 단어, 4 촬영 기록, 5 서비스가 모은 복사 단어, 10 북마크
 */
public class ConstWordSet {
	private static final HashMap<Long, WordSet> sWordSets = new HashMap<Long, WordSet>();

	/**
	 * One WordSet per id for the whole process; title and rule apply only when the id is not
	 * cached yet, and a cached set is returned unchanged.
	 */
	public static synchronized WordSet getWordSet(long id, String title, String rule) {
		WordSet set = sWordSets.get(id);
		if (set == null) {
			set = new WordSet("" + id, rule);
			if (set.mSourceId == null || set.mSourceId != id) {
				// 처음 만드는 단어장: 읽은 곳에 다시 저장되도록 id를 mSourceId로
				set.name = title;
				set.mSourceId = id;
			}
			sWordSets.put(id, set);
		}
		return set;
	}

	/**
	 * Only clears the cache, so the next getWordSet call builds new WordSet objects.
	 */
	public static synchronized void reload() {
		sWordSets.clear();
	}

	public static synchronized void remove() {
		sWordSets.clear();
	}
}
