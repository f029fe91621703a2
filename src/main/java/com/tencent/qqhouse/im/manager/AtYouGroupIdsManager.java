/*
 * Singleton that keeps a set of group ids in memory and mirrors it to per-user preferences under
 * version v1. init loads the saved ids for the current session user. cache adds ids and saves the
 * whole set. removeFromCache deletes one id, saves the set and posts AtGroupsChangedEvent.
 */
package com.tencent.qqhouse.im.manager;

import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.event.AtGroupsChangedEvent;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public enum AtYouGroupIdsManager {
    INSTANCE;


    private static final String VERSION = "v1";

    public Set<String> atMeGroupIds = new HashSet<>();

    public void init() {
        // addAll merges instead of replacing, so calling init again, including after the session
        // user changes, keeps ids already in memory.
        atMeGroupIds.addAll(ImPrefsStore.getAtMeGroupIds(IMService.ImSession.userId, VERSION));
    }

    public void cache(Set<String> groupIds) {
        atMeGroupIds.addAll(groupIds);
        // Saves the whole merged set, not just the new ids, under the current session user id.
        ImPrefsStore.saveAtMeGroupIds(IMService.ImSession.userId, atMeGroupIds, VERSION);
    }

    public boolean existInCache(String groupId) {
        return atMeGroupIds.contains(groupId);
    }

    public void removeFromCache(String groupId) {
        // Only an id that is present triggers the save and the event; removing an absent id does
        // nothing.
        if (existInCache(groupId)) {
            atMeGroupIds.remove(groupId);
            ImPrefsStore.saveAtMeGroupIds(IMService.ImSession.userId, atMeGroupIds, VERSION);
            EventBus.getDefault().post(new AtGroupsChangedEvent());
        }
    }
}
