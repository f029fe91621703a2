/*
 * Base for the app's ordinary screens, giving each one the same lifecycle hooks and HTTP handling.
 * Creation resets the shared TaskExecutor and turns on WebDev's automatic exception capture,
 * destruction resets the executor without shutting it down, and pause and resume are forwarded to
 * WebDev. onStop marks the app as backgrounded only when this package is no longer the top app,
 * and the next onStart that finds it on top with the flag set runs an update check before clearing
 * the flag. Successful responses with status 102 open the login screen when a user is present;
 * subclasses that override onRequestSuccess lose this unless they call super.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.omg.webdev.WebDev;
import com.tencent.omg.webdev.WebDevConfig;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.context.AppContext;
import com.tencent.qqhouse.command.HttpResponseListener;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.command.ImageLoadListener;
import com.tencent.qqhouse.state.AppStatus;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.BaseModel;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.utils.AppUtils;
import com.tencent.qqhouse.utils.UpdateChecker;

/**
 * 项目名称：QQHouse
 * 类描述：Activity基类
 */
public class BaseActivity extends Activity implements HttpResponseListener, ImageLoadListener {

    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onRequestStart(HttpTag tag) {

    }

    @Override
    public void onRequestError(HttpTag tag, HttpCode code, String msg) {

    }

    @Override
    public void onRequestSuccess(HttpTag tag, Object extData, Object data) {
        // 需要重新登录
        if (data != null) {
            // Assumes each non-null payload is a BaseModel; any other type makes this cast throw
            // ClassCastException.
            BaseModel model = (BaseModel) data;
            if (model != null && model.getStatus() == 102
                    && AppContext.getInstance().getUser() != null) {
                // Only runs when AppContext holds a user, so a session with no user that receives
                // status 102 stays on the current screen.
                startLogin();
            }
        }
    }


    @Override
    public void onImageLoading(ImageType type, Object url, int loadedPercent) {
    }

    @Override
    public void onImageLoaded(ImageType type, Object url, Bitmap bitmap, String filePath) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskExecutor.reset();
        WebDevConfig.setAutoExceptionCaught(true);
    }

    @Override
    protected void onDestroy() {
        TaskExecutor.reset();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDev.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDev.onResume(this);
    }

    @Override
    protected void onStart() {
        // Must come before setInBackground(false), which would otherwise hide the return from the
        // background.
        if (AppUtils.isTopApp(getPackageName()) && AppStatus.isInBackground()) {
            UpdateChecker.getInstance(this).check();
        }
        AppStatus.setInBackground(false);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (!AppUtils.isTopApp(getPackageName())) {
            AppStatus.setInBackground(true);
        }
        super.onStop();
    }

}
