/*
 * Response holding surrounding facilities as a map from string keys to SurroundSecition objects,
 * each of which maps further keys to HouseSurroundData groups. Unlike most classes here, neither
 * map getter supplies a default. Both the outer data map and any section's list may be null, so
 * callers must check before iterating. Only getCategory goes through StringUtils.nullToEmpty.
 */
package com.tencent.qqhouse.model.pojo;

import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class HouseSurroundList extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -8792731367863128673L;
    
    private Map<String, SurroundSecition> data;

    public Map<String, SurroundSecition> getData() {
        return data;
    }

    public void setData(Map<String, SurroundSecition> data) {
        this.data = data;
    }

    public static class SurroundSecition implements Serializable{
        
        private static final long serialVersionUID = 3872766016705069501L;
        
        private String category;
        private Map<String, HouseSurroundData> list;
        
        public String getCategory() {
            return StringUtils.nullToEmpty(category);
        }
        public void setCategory(String category) {
            this.category = category;
        }
        public Map<String, HouseSurroundData> getList() {
            return list;
        }
        public void setList(Map<String, HouseSurroundData> list) {
            this.list = list;
        }
        
    }
}
