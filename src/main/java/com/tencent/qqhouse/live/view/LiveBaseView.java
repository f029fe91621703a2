/*
 * Base class for the live detail pages: a FrameLayout that is also an HttpCallback with empty
 * handlers, so subclasses override only the callbacks they need. Every constructor ends in the
 * three-argument one, which stores the context and then calls initView before initListener.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qqhouse.live.listener.LiveCommentListener;
import com.tencent.qqhouse.live.model.info.LiveExtraInfo;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;

public abstract class LiveBaseView extends FrameLayout implements HttpCallback {
    protected Context context;
    protected LiveCommentListener listener;

    public LiveBaseView(Context context) {
        this(context, null);
    }

    public LiveBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // These hooks run inside this constructor, before subclass field initializers run, so they
        // must not read such fields, and a subclass field with an initializer would overwrite what
        // a hook set.
        initView();
        initListener();
    }

    protected abstract void initView();

    public abstract void bindData(LiveExtraInfo data);

    protected abstract void initListener();

    public abstract void refreshData();

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {

    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode result, String errMsg) {

    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {

    }
}
