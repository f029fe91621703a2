/*
 * Response model listing live entries in three NewsData lists: live_comming, live_current and
 * live_history. getData and each list getter create and store an empty value when none is set, so
 * an absent list reads as empty and items added through a getter stay in the model.
 */
package com.tencent.qqhouse.live.model.net;

import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.NewsData;

import java.util.ArrayList;
import java.util.List;

public class LiveList extends BaseResponse implements NoProguard {
    private InnerData data;

    public InnerData getData() {
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }

    public static class InnerData implements NoProguard {
        /**
         * These fields are package-private rather than private, so code in the same package can
         * read them directly and get null, skipping the lazy empty lists the getters provide.
         */
        List<NewsData> live_comming;
        List<NewsData> live_current;
        List<NewsData> live_history;

        public List<NewsData> getLive_comming() {
            if (live_comming == null) {
                live_comming = new ArrayList<NewsData>();
            }
            return live_comming;
        }

        public void setLive_comming(List<NewsData> live_comming) {
            this.live_comming = live_comming;
        }

        public List<NewsData> getLive_current() {
            if (live_current == null) {
                live_current = new ArrayList<NewsData>();
            }
            return live_current;
        }

        public void setLive_current(List<NewsData> live_current) {
            this.live_current = live_current;
        }

        public List<NewsData> getLive_history() {
            if (live_history == null) {
                live_history = new ArrayList<NewsData>();
            }
            return live_history;
        }

        public void setLive_history(List<NewsData> live_history) {
            this.live_history = live_history;
        }
    }
}
