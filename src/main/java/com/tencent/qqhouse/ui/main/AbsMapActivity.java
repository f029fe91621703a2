/*
 * Map-screen base activity that hooks shared app behaviour into the activity lifecycle. Creation
 * resets the shared TaskExecutor and turns on WebDev's automatic exception capture, destruction
 * resets and then shuts the executor down, and pause and resume are forwarded to WebDev. onStart
 * and onStop share the global AppStatus background flag, so coming back from the background
 * triggers an update check. As an HTTP listener it ignores start and error events and opens the
 * login screen when a successful response carries status 102 while a user is stored.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mapapi.map.MapActivity;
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

public class AbsMapActivity extends MapActivity implements HttpResponseListener, ImageLoadListener{


    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Slides the login screen up from the bottom; the 0 gives the outgoing screen no exit
        // animation.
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
        //需要重新登录
        if (data != null){
            // Assumes each non-null payload is a BaseModel; a payload of any other type makes this
            // cast throw ClassCastException.
            BaseModel model = (BaseModel) data;
            if (model != null && model.getStatus() == 102
                    && AppContext.getInstance().getUser() != null){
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
	};

	@Override
	protected void onDestroy() {
		TaskExecutor.reset();
		TaskExecutor.shutdown();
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
        // The flag is read before setInBackground(false) below clears it, otherwise the update
        // check could never run.
        if (AppUtils.isTopApp(getPackageName()) && AppStatus.isInBackground()) {       //在后台回复过来，重新检查
            UpdateChecker.getInstance(this).check();
        }
        AppStatus.setInBackground(false);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The flag is set only when another app is in front, so moving between this app's own
        // screens never counts as going to the background.
        if (!AppUtils.isTopApp(getPackageName())) {
            AppStatus.setInBackground(true);
        }
        super.onStop();
    }

}
