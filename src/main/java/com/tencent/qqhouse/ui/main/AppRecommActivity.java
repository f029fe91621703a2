/*
 * Lists recommended apps from DataCache, falling back to a list bundled in the assets when the
 * cache is missing or empty, and redraws the list when one of those apps is installed or removed.
 * onCreate registers a package broadcast receiver that onDestroy unregisters; the receiver and the
 * adapter share the apps list.
 */
package com.tencent.qqhouse.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.App;
import com.tencent.qqhouse.model.pojo.AppList;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.AppAdapter;
import com.tencent.qqhouse.utils.AssetConfigLoader;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 新应用推荐
 */
public class AppRecommActivity extends BaseActivity implements View.OnClickListener {
    private PackageChangeReceiver packageReceiver;

    private Button backButton;

    private ListView appListView;

    private AppAdapter appAdapter;

    private List<App> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recomm);
        startLoginActivity();
        bindListeners();
        registerPackageReceiver();
    }

    /**
     * Looks up the back button and list and attaches the adapter; bindListeners needs backButton
     * to be set.
     */
    private void startLoginActivity() {
        backButton = (Button) findViewById(R.id.btn_back);
        appListView = (ListView) findViewById(R.id.lv_applist);
        appAdapter = new AppAdapter(this, appListView);
        appListView.setAdapter(appAdapter);

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a "package:" data URI, and a filter with no
        // data scheme would not match them.
        filter.addDataScheme("package");
        this.registerReceiver(packageReceiver, filter);

        apps = new ArrayList<App>();
        loadApps();
    }

    private void loadApps() {
        // If the cache is null or holds no apps, the asset list is saved into the cache and this
        // method runs again to read it back from there.
        AppList list = DataCache.getAppRecommend();
        if (list != null) {
            if (list.getData().getApps() != null && list.getData().getApps().size() > 0) {
                apps.addAll(list.getData().getApps());
                appAdapter.setData(apps);
                appAdapter.notifyDataSetChanged();
            } else {
                AppList appList = AssetConfigLoader.getInstance().loadAppList(this);
                DataCache.saveAppRecommend(appList);
                loadApps();
            }
        } else {
            AppList appList = AssetConfigLoader.getInstance().loadAppList(this);
            DataCache.saveAppRecommend(appList);
            loadApps();
        }
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finishPage();
        }
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    protected void onDestroy() {
        if (packageReceiver != null) {
            this.unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    /**
     * 返回按钮处理
     */
    private void finishPage() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    /**
     * Compares the broadcast's data string, such as "package:a.b", against "package:" plus each
     * app's package name and redraws the list only when a listed app changed.
     */
    class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                for (App app : apps) {
                    if (("package:" + app.getPackageName()).equals(packageName)) {
                        appAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString();
                for (App app : apps) {
                    if (("package:" + app.getPackageName()).equals(packageName)) {
                        appAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

}
