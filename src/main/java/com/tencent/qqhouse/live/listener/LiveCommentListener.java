package com.tencent.qqhouse.live.listener;

import android.view.View;

import com.tencent.qqhouse.model.pojo.NewsComment;

/**
 * Events of the pages of a live room: a comment tapped for a reply, the page scrolled, and a page
 * (by its index) loaded.
 */
public interface LiveCommentListener {
    void onReplyClicked(View anchorView, NewsComment comment);

    void onScrolled(View viewBy, int dx, int dy);

    void onPageLoaded(int pageIndex);
}
