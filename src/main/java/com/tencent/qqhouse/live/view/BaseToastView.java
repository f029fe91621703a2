/*
 * Shared state for overlay toasts: subclasses fill in the context, the parent group and their
 * inflated view in setup.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseToastView {
    protected Context context;
    protected ViewGroup parent;
    protected View view;

    protected abstract void setup(Context context, ViewGroup parent);
}
