/*
 * Builds the list of quick-reply phrases. Saved custom phrases come first with type 3, then
 * house-specific questions with type 0 when a house name is given, then the four fixed common
 * phrases with type 1, and an add-phrase entry with type 2 comes last. Custom phrases are read
 * from and written to per-user preferences under version v1, and they are re-read on every build.
 */
package com.tencent.qqhouse.im.manager;

import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.model.data.DefaultContentModel;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认内容管理模块
 */

public enum DefaultContentManager {

    INSTANCE;
    private static final String VERSION = "v1";
    /**
     * Filled once in the constructor and shared by every call. handleCommonDefaultContent copies
     * its elements into each new list, so the lists are separate but the model objects are shared.
     */
    private List<DefaultContentModel> mDefault4 = new ArrayList<>(4);

    private DefaultContentManager() {
        mDefault4.add(new DefaultContentModel(1, "大家觉得现在适合买房吗？", "shifoumai"));
        mDefault4.add(new DefaultContentModel(1, "现在房价涨了还是跌了？", "zhangdie"));
        mDefault4.add(new DefaultContentModel(1, "大家都准备买哪里的房？", "mainali"));
        mDefault4.add(new DefaultContentModel(1, "有人在吗？出来聊一聊~", "chulailiao"));
    }

    private List<DefaultContentModel> getCustomDefaultContent() {
        List<DefaultContentModel> list = new ArrayList<>();
        // Each stored string becomes a type-3 entry with an empty third argument, in the order the
        // store returns them.
        for (String eachRawValue : ImPrefsStore.getDefaultContents(IMService.ImSession.userId, VERSION)) {
            list.add(new DefaultContentModel(3, eachRawValue, ""));
        }
        return list;
    }

    private void handleCommonDefaultContent(List<DefaultContentModel> list) {
        list.addAll(mDefault4);
        // Always appended after the four common phrases, so it is the last entry of every list
        // built here.
        list.add(new DefaultContentModel(2,
                "+ 添加常用语", ""));
    }

    public List<DefaultContentModel> getDefaultContent() {
        List<DefaultContentModel> list = new ArrayList<>();
        list.addAll(getCustomDefaultContent());
        handleCommonDefaultContent(list);
        return list;
    }

    /**
     * houseName must not be null, because length() is called on it before any check.
     */
    public List<DefaultContentModel> getDefaultContent(String houseName) {
        List<DefaultContentModel> list = new ArrayList<>();
        list.addAll(getCustomDefaultContent());
        String way;
        // Names longer than 8 chars are cut to their first 8 chars plus "...". A 10-char name
        // keeps chars 0 to 7 and gains the ellipsis; an 8-char name is used whole.
        if (houseName.length() > 8) {
            way = houseName.substring(0, 8) + "...";
        } else {
            way = houseName;
        }
        // The six question entries below all use the same shortened name and come between the
        // custom phrases and the common ones.
        list.add(new DefaultContentModel(0,
                String.format("请问【%s】什么时候开盘?", way), "Hkaipan"));
        list.add(new DefaultContentModel(0,
                String.format("请问【%s】还有房吗?", way), "Hyoufangmai"));
        list.add(new DefaultContentModel(0,
                String.format("请问【%s】多少钱一平?", way), "Hjunjia"));
        list.add(new DefaultContentModel(0,
                String.format("请问【%s】有哪些户型?", way), "Hhuxing"));
        list.add(new DefaultContentModel(0,
                String.format("大家觉得【%s】值得买吗?", way), "Hzhidemai"));
        list.add(new DefaultContentModel(0,
                String.format("有人看过【%s】吗?求介绍~", way), "Hqiujieshao"));
        handleCommonDefaultContent(list);
        return list;
    }

    /**
     * Nothing is cached in memory, so the next getDefaultContent call reads the store again and
     * returns the saved phrases.
     */
    public void save(List<String> rawValuesWithoutNull) {
        ImPrefsStore.saveDefaultContents(IMService.ImSession.userId, rawValuesWithoutNull, VERSION);
    }
}
