/*
 * Keeps each city's search keyword history in DataCache and filters it for display, through static
 * methods keyed on the current or a given city. migrateHistoryToV2 makes sure a history record
 * exists, and rebuilds any record not marked "v2" so it keeps only new-house entries. saveHistory
 * depends on that record: when none is stored, it only logs an error. Saved keywords are copied,
 * flagged as history and put at the front, so lists run newest first. The getters return null when
 * there is no city or no record.
 */
package com.tencent.qqhouse.managers.cacheManagers;

import android.text.TextUtils;

import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HistoryKeyword;
import com.tencent.qqhouse.model.pojo.Keyword;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class KeywordHistoryCacheManager {
    private static final String TAG = KeywordHistoryCacheManager.class.getSimpleName();

    /**
     * Each constant holds the label that is compared with Keyword.getHouseType(), so stored
     * keywords must carry exactly these strings.
     */
    public enum HouseType {
        NEW("新房"),
        RENT("租房"),
        ESF("二手房");

        private String type;

        HouseType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }
    }

    public static final void migrateHistoryToV2() {
        City city = DataCache.getCurrentCity();
        if (city != null) {
            HistoryKeyword historyKeyword = DataCache.getHistoryKeyword(city.getCityid());
            if (historyKeyword != null) {
                // The version check ignores case. A record already at v2, or one with a null
                // keyword list, is left unchanged.
                if (!"v2".equalsIgnoreCase(historyKeyword.getVersion()) && historyKeyword.getKeywordList() != null) {
                    HistoryKeyword historyKeywordNew = new HistoryKeyword();
                    historyKeywordNew.setVersion("v2");
                    List<Keyword> keywordList = new ArrayList<>();
                    for (Keyword k : historyKeyword.getKeywordList()) {
                        // Only NEW-type entries survive migration; rent and second-hand entries
                        // are dropped.
                        if (HouseType.NEW.getType().equals(k.getHouseType())) {
                            k.setIsHistoryKeyword(true);
                            // An entry is kept if it has a house id or a house name. One with
                            // neither is dropped.
                            if (!TextUtils.isEmpty(k.getHouseId())) {
                                keywordList.add(k);
                            } else if (!TextUtils.isEmpty(k.getHouseName())) {
                                keywordList.add(k);
                            }
                        }
                    }
                    historyKeywordNew.setKeywordList(keywordList);
                    DataCache.saveHistoryKeyword(city.getCityid(), historyKeywordNew);
                }
            } else {
                // No record is stored yet, so an empty v2 record is created for later saveHistory
                // calls to add to.
                HistoryKeyword historyKeywordNew = new HistoryKeyword();
                historyKeywordNew.setKeywordList(new ArrayList<Keyword>());
                historyKeywordNew.setVersion("v2");
                DataCache.saveHistoryKeyword(city.getCityid(), historyKeywordNew);
            }
        } else {
            LogUtils.logError(TAG, "ERROR : initHistory city is NULL!");
        }
    }

    public static final void saveHistory(Keyword keyword) {
        City city = DataCache.getCurrentCity();
        if (city != null) {
            HistoryKeyword historyKeyword = DataCache.getHistoryKeyword(city.getCityid());
            if (historyKeyword == null) {
                LogUtils.logError("=== WRONG: " + TAG + " saveHistory().historyKeyword is NULL!!!===");
            } else {
                boolean containsKeword = false;
                List<Keyword> keywordList = historyKeyword.getKeywordList();
                // Duplicates are matched on house name and house type together. The incoming
                // keyword must have a non-null name and type, because equals is called on them.
                // The loop keeps running after a match.
                for (Keyword k : keywordList) {
                    if (keyword.getHouseName().equals(k.getHouseName())
                            && keyword.getHouseType().equals(k.getHouseType())) {
                        containsKeword = true;
                    }
                }
                if (!containsKeword) {
                    // A fresh Keyword is stored holding only count, id, name, type and URL, and it
                    // is marked as history.
                    Keyword realHouseKeyword = new Keyword();
                    realHouseKeyword.setHouseCount(keyword.getHouseCount());
                    realHouseKeyword.setHouseId(keyword.getHouseId());
                    realHouseKeyword.setHouseName(keyword.getHouseName());
                    realHouseKeyword.setHouseType(keyword.getHouseType());
                    realHouseKeyword.setHouseUrl(keyword.getHouseUrl());
                    realHouseKeyword.setIsHistoryKeyword(true);
                    // Index 0 puts the newest keyword first, and no size limit is applied here.
                    keywordList.add(0, realHouseKeyword);
                    DataCache.saveHistoryKeyword(city.getCityid(), historyKeyword);
                }
            }
        } else {
            LogUtils.logError(TAG, "ERROR : saveHistory city is NULL!");
        }
    }

    public static final void clearHistory() {
        City city = DataCache.getCurrentCity();
        if (city != null) {
            HistoryKeyword historyKeyword = DataCache.getHistoryKeyword(city.getCityid());
            if (historyKeyword != null) {
                // The list is emptied in place and the empty record is saved, so the record and
                // its version stay.
                historyKeyword.getKeywordList().clear();
                DataCache.saveHistoryKeyword(city.getCityid(), historyKeyword);
            }
        }
    }

    /**
     * Returns null when city is null or no record is stored.
     */
    public static final List<Keyword> getHistoryKeywords(City city) {
        if (city != null) {
            HistoryKeyword historyKeyword = DataCache.getHistoryKeyword(city.getCityid());
            if (historyKeyword != null) {
                return historyKeyword.getKeywordList();
            }
        }
        return null;
    }

    /**
     * Returns null when there is no history. Otherwise it returns a new list, possibly empty, of
     * the entries whose type equals houseType exactly.
     */
    public static final List<Keyword> getHistoryKeywordsByType(City city, String houseType) {
        List<Keyword> keywordsByType = null;
        List<Keyword> keywordList = getHistoryKeywords(city);
        if (keywordList != null) {
            keywordsByType = new ArrayList<>();
            for (Keyword k : keywordList) {
                if (k != null && !TextUtils.isEmpty(k.getHouseType()) && k.getHouseType().equals(houseType)) {
                    keywordsByType.add(k);
                }
            }
        }
        return keywordsByType;
    }

    /**
     * Picks NEW-type entries with an empty house id, such as the name-only entries kept by
     * migration. Returns null when there is no history.
     */
    public static final List<Keyword> getHistoryKeywordsWithoutId(City city) {
        List<Keyword> keywordsWithoutId = null;
        List<Keyword> keywordList = getHistoryKeywords(city);
        if (keywordList != null) {
            keywordsWithoutId = new ArrayList<>();
            for (Keyword k : keywordList) {
                if (k != null && TextUtils.isEmpty(k.getHouseId()) && !TextUtils.isEmpty(k.getHouseType()) && k.getHouseType().equals(HouseType.NEW.getType())) {
                    keywordsWithoutId.add(k);
                }
            }
        }
        return keywordsWithoutId;
    }

}
