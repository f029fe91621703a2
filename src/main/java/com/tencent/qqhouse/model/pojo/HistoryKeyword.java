/*
 * Holds a list of Keyword entries and a version string through plain accessors; the setter keeps
 * the caller's list itself, so later edits to that list show here.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryKeyword implements Serializable {

    private List<Keyword> keywordList;
    private String version;

    public List<Keyword> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<Keyword> keywordList) {
        this.keywordList = keywordList;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
