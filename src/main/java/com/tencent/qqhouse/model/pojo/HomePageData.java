/*
 * Serializable entry with houseid, newsurl, picurl, title and type strings plus a list of
 * HomePageCondition entries named searchcondition.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class HomePageData implements Serializable {

    private String houseid;
    private String newsurl;
    private String picurl;
    /**
     * Has only a getter, so, like houseid, newsurl and picurl, it can be filled only by
     * serialization or reflection, not through this class's methods.
     */
    private List<HomePageCondition> searchcondition;
    private String title;
    private String type;

    public String getHouseid() {
        return houseid;
    }

    public String getNewsurl() {
        return newsurl;
    }

    public String getPicurl() {
        return picurl;
    }

    public List<HomePageCondition> getSearchcondition() {
        return searchcondition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
