package com.tencent.qqhouse.im.model.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of new messages with the users and groups they refer to; more is 1 while further pages
 * wait.
 */
public class IMMessageList extends AbsIMNetModel {

    private InnerData data;

    public InnerData getData() {
        if (data == null) {
            data = new InnerData();
        }
        return data;
    }

    public static class InnerData implements Serializable {
        private List<IMMessageNet> messages;
        private List<IMUserNet> users;
        private List<IMGroupNet> groups;
        private int more;

        public List<IMMessageNet> getMessages() {
            if (messages == null) {
                messages = new ArrayList<IMMessageNet>();
            }
            return messages;
        }

        public List<IMUserNet> getUsers() {
            if (users == null) {
                users = new ArrayList<IMUserNet>();
            }
            return users;
        }

        public List<IMGroupNet> getGroups() {
            if (groups == null) {
                groups = new ArrayList<IMGroupNet>();
            }
            return groups;
        }

        public int getMore() {
            return more;
        }
    }
}
