/*
 * Holds the ids the backend returns. Each OmgIdEntry converts to and from the compact JSON that
 * OmgIdStorage writes to prefs and files, and CommonUtil.checkId decides whether its id is usable.
 */
package com.tencent.omgid.env;

import com.tencent.omgid.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台返回的 id 信息
 */
public class LocalOmgIds {
    public String omgId;

    /**
     * 一个 id：值、等级、后台时间和类型（0 omg id，1 other id）
     */
    public static class OmgIdEntry implements Comparable<OmgIdEntry> {
        public String id;
        public int rank;
        public long tm;
        /**
         * Also chooses the format checkId expects: 32 hex characters for 0 and 16 for any other
         * value.
         */
        public int type;

        public OmgIdEntry(String id, int rank, long tm, int type) {
            this.id = id;
            this.rank = rank;
            this.tm = tm;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public boolean isValid() {
            // allowEmpty is false, so an empty or null id is never valid.
            return CommonUtil.checkId(id, type, false);
        }

        /**
         * 同一个 id、等级和时间时为 0
         */
        @Override
        public int compareTo(OmgIdEntry other) {
            // String.valueOf makes a null id compare as the text "null".
            int result = String.valueOf(id).compareTo(String.valueOf(other.id));
            if (result == 0) {
                // type is never compared, so two entries that differ only in type compare as 0.
                result = rank - other.rank;
            }
            if (result == 0) {
                result = Long.compare(tm, other.tm);
            }
            return result;
        }

        /**
         * 存储格式：JSON {"id","ra","tm","ty"}
         */
        @Override
        public String toString() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("ra", rank);
                jsonObject.put("tm", tm);
                jsonObject.put("ty", type);
            } catch (JSONException e) {
                // 不会发生
            }
            return jsonObject.toString();
        }

        public static OmgIdEntry parse(String text) {
            try {
                JSONObject jsonObject = new JSONObject(text);
                // Missing fields default to an empty id and 0 for rank, tm and type, so an entry
                // without "ty" is treated as an omg id.
                return new OmgIdEntry(jsonObject.optString("id", ""), jsonObject.optInt("ra"),
                        jsonObject.optLong("tm"), jsonObject.optInt("ty"));
            } catch (Throwable t) {
                // Malformed text, including null, gives null instead of an exception.
                return null;
            }
        }
    }
}
