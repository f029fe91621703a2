/*
 * One search filter: name, content, id and param strings, plus a list of SearchConditionValue
 * choices that can be picked under it.
 */
package com.tencent.qqhouse.model.pojo;

import java.io.Serializable;
import java.util.List;

public class SearchCondition implements Serializable {

    private String name;

    private String content;
    private String id;
    private String param;
    /**
     * Stored by reference and null until set, so code that iterates over the choices should check
     * for null first.
     */
    private List<SearchConditionValue> value;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public List<SearchConditionValue> getValue() {
        return value;
    }

    public void setValue(List<SearchConditionValue> value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
