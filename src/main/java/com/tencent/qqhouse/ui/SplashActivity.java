/*
 * Shows the launch screen for at least two seconds while starting login refresh, location, config
 * refresh and first-run data seeding, then routes to MainActivity. handleIntent marks the launch
 * as a push launch when the intent has the "qqhouse" scheme or the push SDK returns a click
 * result; that flag and result travel to MainActivity in its intent. navigateNext picks guide, no
 * guide, or an advertisement from VersionPrefs.getUpdateState, and finishes this activity whenever
 * it opens MainActivity.
 */
package com.tencent.qqhouse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.CityPrefs;
import com.tencent.qqhouse.c.VersionPrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.PushManager;
import com.tencent.qqhouse.managers.SessionStateManager;
import com.tencent.qqhouse.managers.SplashAdManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.main.AdvertisementActivity;
import com.tencent.qqhouse.utils.AppInstallUtil;
import com.tencent.qqhouse.utils.AssetConfigLoader;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DebugLogUtils;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.RemoteConfigHelper;

import java.util.Properties;

/**
 * 启动页Activity
 */
public class SplashActivity extends Activity {

	/** 应用背景Image View */
	private CustomImageView splashBgView;
	/** Debut Logo显示区域 */
	private ImageView debutContainerView;
	/** PUSH启动的结果信息 */
	private XGPushClickedResult xgPushResult;
	/** 是否是从PUSH启动的APP */
	private boolean openedFromPush = false;
	private WeakHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLogUtils.logInfo(getClass().getSimpleName());
		AppManager.getInstance().setCurrentKey(getClass().getSimpleName());
		setTheme(android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		PushManager.INSTANCE.registerXG();
		setContentView(R.layout.activity_splash);
		bindViews();
		handler = new WeakHandler(new InnerHandlerCallback());
		try {
			handleIntent(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCityStatistics();
		loadInitialData();
	}

	/**
	 * 
	 * @Title: setCityStatistics
	 * @Description: 设置城市统计
	 */
	private void setCityStatistics() {
		final City currentCity = DataCache.getCurrentCity();
		Properties properties = BossSDKManager
				.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
		// With no saved city the fixed id "1" is reported instead.
		if (currentCity != null) {
			properties.setProperty("cityid",
					currentCity.getCityid());
		} else {
			properties.setProperty("cityid", "1");
		}
		BossSDKManager.trackCustomEvent(this, "home_clicknum",
				properties);
	}

	/**
	 * 
	 * @Title: handleIntent
	 * @Description: 处理Intent
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		String scheme = intent.getScheme();
		// A "qqhouse" scheme link is stored on AppManager so MainActivity.startupFlow can route
		// it, and counts as a push launch, which later suppresses the advertisement.
		if ("qqhouse".equals(scheme)) {
			AppManager.getInstance().setIntent(intent);
			BossSDKManager.setCallType(BossSDKManager.CallType.push);
			openedFromPush = true;
		}
		/* 接收push时，使用Push SDK包含的广播接收进行统一处理 */
		try {
			// If the push SDK call throws, this activity is finished, though onCreate still runs
			// its remaining steps.
			xgPushResult = XGPushManager.onActivityStarted(this);
			if (xgPushResult != null) {
				BossSDKManager.setCallType(BossSDKManager.CallType.push);
				openedFromPush = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
	}

	/**
	 * 
	 * @Title: loadInitialData
	 * @Description: 加载初始数据
	 */
	private void loadInitialData() {
		// Measured so the splash delay below subtracts the time spent on setup.
		long startTime = System.currentTimeMillis();
		// 请求登陆信息，用于检查用户是否需要重新登陆登陆
		QQLoginHelper.getInstance().refreshLoginState();
		// 创建快捷方式
		AppInstallUtil.createShortcut(this);
		debutContainerView.setVisibility(View.GONE);
		// Widths within 50 px of 480 (431 to 529) get the 480x800 background; others try the
		// 1080x1920 one and fall back to 480x800 if loading runs out of memory.
		if (Math.abs(DeviceInfoUtils.getScreenWidth()
				- 480) < 50) {
			// 如果宽度是480px左右的，用480*800的背景
			splashBgView.loadResource(
					R.drawable.page_start_bk_480x800,
					ScalingUtils.ScaleType.FIT_XY);
		} else {
			try {
				splashBgView
						.loadResource(R.drawable.page_start_bk_1080x1920,
								ScalingUtils.ScaleType.FIT_XY);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				splashBgView
						.loadResource(R.drawable.page_start_bk_480x800,
								ScalingUtils.ScaleType.FIT_XY);
			}
		}
		LocationManageUtil.getInstance().startLocation();
		// Unless the update state is 2, city data is reset and the built-in city and app lists are
		// read from assets, each only when the cache has none.
		if (VersionPrefs.getUpdateState() != 2) {
			CityPrefs.resetCityData();
			// 读取内置的城市数据，如果本地没有数据
			if (DataCache.getCityList() == null && AssetConfigLoader.getInstance().loadCityList(this) != null) {
				DataCache.saveCityList(AssetConfigLoader.getInstance().loadCityList(this));
			}
			if (DataCache.getAppRecommend() == null && AssetConfigLoader
					.getInstance()
					.loadAppList(this) != null) {
				DataCache.saveAppRecommend(AssetConfigLoader
						.getInstance()
						.loadAppList(this));
			}
		}
		RemoteConfigHelper.getInstance().refresh();
		SessionStateManager.getInstance().reset();
		long waitTime = System.currentTimeMillis() - startTime;
		// 启动页至少显示2秒
		if ((waitTime) < 2000L) {
			handler.sendEmptyMessageDelayed(
					1,
					(int) (2000L - waitTime));
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 
	 * @Title: bindViews
	 * @Description: 绑定已有的View
	 */
	private void bindViews() {
		splashBgView = (CustomImageView) findViewById(R.id.img_splash_bg);
		debutContainerView = (ImageView) findViewById(R.id.img_tencent_debut_container);
	}

	@Override
	public void onBackPressed() {
		// Dropping the pending message 1 stops navigateNext from opening MainActivity after the
		// user has left.
		handler.removeMessages(1);
		finish();
	}

	/**
	 * 
	 * @Title: navigateNext
	 * @Description: 进行导向界面
	 */
	private void navigateNext() {
		// State 0 shows the guide; state 1 skips it only when the splash version is 360, then
		// recording 365 as the update version code, and otherwise shows it; state 2 skips it.
		// Other values start nothing.
		switch (VersionPrefs.getUpdateState()) {
		case 0:
			// 需要引导
			openMainActivity(true);
			finish();
			break;
		case 1:
			if (360 == VersionPrefs
					.getSplashVersion()) {
				VersionPrefs
						.setUpdateVersionCode(365);
				openMainActivity(false);
				finish();
			} else {
				openMainActivity(true);
				finish();
			}
			break;
		case 2:
			openMainActivity(false);
			// Push and "qqhouse" link launches never show the advertisement.
			if (!openedFromPush) {
				// 显示广告
				showAdvertisement();
			}
			finish();
			break;
		default:
			break;
		}
	}

	private void showAdvertisement() {
		// Opens only when an ad exists and its picture has loaded; it is started after
		// MainActivity so it launches on top of it.
		if (SplashAdManager.getInstance().isHasAd() && SplashAdManager.getInstance().isAdPicLoaded()) {
			Intent intent = new Intent();
			intent.setClass(this, AdvertisementActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开主Activity
	 * 
	 * @param showGuide
	 *            <br>
	 *            true:需要显示引导界面。<br>
	 *            false:不需要显示引导界面
	 */
	private void openMainActivity(boolean showGuide) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The push result goes under "xg_push_result" for MainActivity to read; "show_guide" is
		// set on every launch.
		if (openedFromPush) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("xg_push_result", xgPushResult);
			intent.putExtras(bundle);
		}
		intent.putExtra("show_guide", showGuide);
		startActivity(intent);
	}

	/**
	 * Message 1 is the only code used, and it triggers navigateNext.
	 */
	private class InnerHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1:
					navigateNext();
					break;
				default:
					break;
				}
			}
			return true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		BossSDKManager.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BossSDKManager.onPause(this);
		try {
			// Pairs with onActivityStarted in handleIntent; exceptions from the push SDK are
			// ignored here.
			XGPushManager.onActivityStoped(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLogUtils.logError(getClass().getSimpleName());
	}

}
