/*
 * Abstract base for the app's fragments. It inflates the layout from getLayoutId once and runs
 * initViews, initListeners and initData in that order on that first build. Every later
 * onCreateView hands back the same cached view. It is also the HTTP callback for requests its
 * subclasses send, so each successful response that a subclass passes to super goes through a
 * shared check that can clear login state and open the login screen. The top-level tab fragments
 * record themselves with AppManager when resumed.
 */
package com.tencent.qqhouse.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ui.MessageListFragment;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.utils.LogUtils;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment implements HttpCallback {
    protected View rootView;

    /**
     * Simple class name, for example "DiscoveryFragment". It is used as the log tag and as the key
     * passed to AppManager on resume.
     */
    protected String tag;

    public BaseFragment() {
        tag = this.getClass().getSimpleName();
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView outlives onDestroyView. When the fragment's view is recreated, for example on
        // return from the back stack, the init hooks do not run again and the fields they set stay
        // valid.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initViews();
            initListeners();
            initData();
            LogUtils.logWarn(tag, "--- onCreateView() 初始化 ---");
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * @see Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only the four screens listed here report themselves, and their tag becomes the current
        // key; resuming MineFragment sets it to "MineFragment".
        if (this instanceof HomeFragment || this instanceof DiscoveryFragment ||
                this instanceof MineFragment || this instanceof MessageListFragment) {
            AppManager.getInstance().setCurrentKey(tag);
        }
    }

    /**
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * @see Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * @see Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void initData();

    /**
     * Searches inside rootView, so it only works from the init hooks onward. Before onCreateView
     * builds the view, rootView is null.
     */
    protected final View findView(int resId) {
        return rootView.findViewById(resId);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    /**
     * Uses plain startActivity, so no result comes back here, unlike loginForFavor. A fragment
     * that is no longer attached opens nothing.
     */
    private void gotoLogin() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        /** 统一处理登陆信息过期的action */
        BaseResponse resultData = (BaseResponse) result;
        // result must be a BaseResponse or null, or the cast fails. A status of 102 logs out and
        // opens the login screen only while a user is cached; with no cached user the response is
        // left alone.
        if (null != resultData && resultData.getStatus() == 102 && UserInfoCache.getInstance().getUserInfo() != null) {
            QQLoginHelper.getInstance().clearLoginState();
            gotoLogin();
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMessage) {

    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {

    }

    public void onRefresh() {
    }
}
