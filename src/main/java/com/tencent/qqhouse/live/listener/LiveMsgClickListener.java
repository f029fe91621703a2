/*
 * Callback for a long press on a live room message, given the message's view and its comment.
 */
package com.tencent.qqhouse.live.listener;

import android.view.View;

import com.tencent.qqhouse.model.pojo.NewsComment;

public interface LiveMsgClickListener {
    void onItemLongClick(View view, NewsComment comment);
}
