package com.tencent.qqhouse.im.model.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Members of a chat group, their count and whether the group is silenced for this user.
 */
public class IMGroupInfo extends AbsIMNetModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<IMUserNet> members;
        private int count;
        private int silent;

        public List<IMUserNet> getMembers() {
            if (members == null) {
                members = new ArrayList<IMUserNet>();
            }
            return members;
        }

        public int getCount() {
            return count;
        }

        public int getSilent() {
            return silent;
        }
    }
}
