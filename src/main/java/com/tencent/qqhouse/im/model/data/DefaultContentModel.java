package com.tencent.qqhouse.im.model.data;

/**
 * A quick reply of the chat input: type 0 is about the house, 1 common, 3 the user's own; key
 * names it in reports.
 */
public class DefaultContentModel {
    private final int type;
    private final String content;
    private final String key;

    public DefaultContentModel(int type, String content, String key) {
        this.type = type;
        this.content = content;
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }
}
