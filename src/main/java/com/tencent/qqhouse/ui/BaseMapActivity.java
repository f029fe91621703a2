/*
 * Base map screen that serves as the HTTP and image callback and opens the login screen when a
 * completed response has status 102 while a login token is stored. It also reads custom push
 * content, first from the push manager and then from the launching intent, and ties lifecycle and
 * memory events to task trimming and the app loader. onStop and onStart share the AppForeground
 * flag: a stop in the main package sets it, and the next start in the main package runs the
 * loader.
 */
package com.tencent.qqhouse.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mapapi.map.MapActivity;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.app.AppForeground;
import com.tencent.qqhouse.command.HttpCallback;
import com.tencent.qqhouse.command.HttpTagDispatch;
import com.tencent.qqhouse.command.ImageCallback;
import com.tencent.qqhouse.http.HttpEngine;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.model.ResponseData;
import com.tencent.qqhouse.task.TaskScheduler;
import com.tencent.qqhouse.ui.main.LoginActivity;
import com.tencent.qqhouse.utils.AppLoader;
import com.tencent.qqhouse.utils.PackageUtils;

import java.io.Serializable;

public class BaseMapActivity extends MapActivity implements HttpCallback, ImageCallback {
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Slides the login screen in from the bottom; the 0 means no exit animation for this
        // activity.
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onTagStarted(HttpTagDispatch.HttpTag tagId) {
    }

    @Override
    public void onTagFailed(HttpTagDispatch.HttpTag tagId, HttpEngine.HttpCode httpCode, String errorDesc) {

    }

    @Override
    public void onTagCompleted(HttpTagDispatch.HttpTag tagId, Object param, Object data) {
        if (data != null) {
            ResponseData responseData = (ResponseData) data;
            if (responseData != null) {
                // Login is prompted only when the status is 102 and a token is present; without a
                // token, or for any other status, nothing happens.
                if (responseData.getStatus() == 102) {
                    if (AccountManager.getInstance().getLoginToken() != null)
                        startLoginActivity();
                }
            }
        }

    }

    @Override
    public void onImageProgress(ImageType imageType, Object param, int percentage) {
    }

    @Override
    public void onImageLoaded(ImageType imageType, Object param, Bitmap bitmap, String url) {

    }

    /**
     * 获取push消息自定义内容
     */
    public String getPushCustomContent() {
        // A non-null result from the push manager decides the answer alone, even when its content
        // is empty; the intent is read only if this returns null.
        XGPushClickedResult result = XGPushManager.onActivityStarted(this);
        if (result != null) {
            String content = result.getCustomContent();
            // Empty content is reported as null, the same as missing content, and the intent path
            // below does the same.
            if (content == null || content.length() == 0) {
                return null;
            } else {
                return content;
            }
        }
        // 没通过onActivityStart的方式启动activity,只能从intent中获取push消息内容
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        Serializable serializable = intent.getSerializableExtra("push_result");
        // An absent extra or one of any other type gives null.
        if (!(serializable instanceof XGPushClickedResult)) {
            return null;
        }
        String content = ((XGPushClickedResult) serializable).getCustomContent();
        if (content == null || content.length() == 0) {
            return null;
        }
        return content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Low-end devices trim tasks as soon as the screen is created, with the same argument used
        // for low memory, moderate pressure and background trims.
        if (PackageUtils.isLowEndDevice()) {
            TaskScheduler.trimTasks(80);
        }
        com.tencent.a.a.a.a(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TaskScheduler.trimTasks(80);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.tencent.a.a.b.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.a.a.b.a(this);
    }

    @Override
    protected void onStart() {
        // The loader runs only if an earlier onStop left the flag set; the flag is then cleared on
        // every start, whatever the package, so a second start without a stop in between does not
        // run it again.
        if (PackageUtils.isMainPackage(getPackageName()) && AppForeground.isInForeground()) {
            AppLoader.getInstance(this).start();
        }
        AppForeground.setInForeground(false);
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (PackageUtils.isMainPackage(getPackageName())) {
            // The foreground flag is only ever set to true here, when the package is the main
            // package.
            AppForeground.setInForeground(true);
        }
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        // Lower memory gets a smaller argument: 80 for moderate and background, 70 for low, and
        // the no-argument overload at critical; any other level trims nothing.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                /**
                 * 如果已经低于安全内存边界
                 */
                TaskScheduler.trimTasks(80);
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                /**
                 * 活动内存已经比安全边界要低
                 */
                TaskScheduler.trimTasks(70);
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                /**
                 * 触及绝对低边界
                 */
                TaskScheduler.trimTasks();
                break;
            case TRIM_MEMORY_BACKGROUND:
                TaskScheduler.trimTasks(80);
                break;
            default:
                break;
        }
    }

}
