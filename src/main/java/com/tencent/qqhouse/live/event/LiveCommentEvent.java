package com.tencent.qqhouse.live.event;

/**
 * The comment count of a live room changed; lists showing the room update their count.
 */
public class LiveCommentEvent {
    public final String roseId;
    public final int commentCount;

    public LiveCommentEvent(String roseId, int commentCount) {
        this.roseId = roseId;
        this.commentCount = commentCount;
    }
}
