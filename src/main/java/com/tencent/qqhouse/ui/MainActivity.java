package com.tencent.qqhouse.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.event.UiModelHolder;
import com.tencent.qqhouse.im.manager.UnreadManager;
import com.tencent.qqhouse.im.model.ui.ItemState;
import com.tencent.qqhouse.im.ui.MessageListFragment;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.PushNotificationManager;
import com.tencent.qqhouse.managers.SplashAdManager;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.opensource.FragmentTabHost;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.fragment.BaseFragment;
import com.tencent.qqhouse.ui.fragment.DiscoveryFragment;
import com.tencent.qqhouse.ui.fragment.HomeFragment;
import com.tencent.qqhouse.ui.fragment.MineFragment;
import com.tencent.qqhouse.ui.main.CitySwitchActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.GuideViewWrapper;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.NavigationBarButton;
import com.tencent.qqhouse.upgrade.UpgradeChecker;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DebugLogUtils;
import com.tencent.qqhouse.utils.DefaultCityUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.RemoteConfigHelper;
import com.tencent.qqhouse.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the four bottom tabs and receives location results so it can offer to switch to the city
 * where the user is.
 */
public class MainActivity extends FragmentActivity implements LocationManageUtil.LocationCallback {
	/** 底部导航栏tab集合 */
	private List<NavigationBarButton> navButtons;

	private FragmentTabHost tabHost;

	/**
	 * These three arrays line up by tab position 0 to 3, and that position, as a string, is also
	 * each fragment's tag. Reordering one array alone mismatches icons, titles and fragments. It
	 * also breaks the tag lookups below and the red dot, which is fixed to index 2.
	 */
	private Class<?>[] tabFragmentClasses = { HomeFragment.class,
			DiscoveryFragment.class, MessageListFragment.class,
			MineFragment.class };

	private final int[] tabIconIds = {
			R.drawable.tab_new_house_selector,
			R.drawable.tab_discover_selector,
			R.drawable.tab_message_selector,
			R.drawable.tab_mine_selector };

	private final int[] tabTitleIds = { R.string.navi_main, R.string.navi_discover,
			R.string.navi_message, R.string.navi_mine };

	private Timer refreshTimer;
	private WeakHandler handler;
	/** 网络状态改变广播 */
	private ConnectivityReceiver connectivityReceiver;
	/** PUSH启动的结果信息 */
	private XGPushClickedResult xgPushResult;
	/** 用于切换城市的广播接收器 */
	private CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver cityBroadcastReceiver;
	/** 双击返回导致的退出 */
	private long lastBackPressTime = Integer.MIN_VALUE;
	/** 显示双击退出的Toast */
	private Toast toast;
	
	/**
	 * Set in onStop and cleared in onResume.
	 */
	private boolean inBackground = false;	//App是不是切换到了后台，是点击返回键切换到后台还是点击Home键切换到后台

    private ItemState imRedDotModel = new ItemState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLogUtils.logInfo(getClass().getSimpleName());
		DebugLogUtils.onPageStart(this);
		setContentView(R.layout.activity_main);
		StatusBarUtil.setTranslucentStatus(this, true);
		initTabs();
		// Created before registerListeners and startupFlow, which post to it.
		handler = new WeakHandler(new InnerHandlerCallback());
		// Errors while reading extras are swallowed, so startup continues without push data.
		try {
			handleIntent(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		registerListeners();
		startupFlow();
        
        AppManager.getInstance().initialized = true;
	}

	/** 创建底部导航的选项卡 */
	private void initTabs() {
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		initNavButtons();
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i))
					.setIndicator(navButtons.get(i));
			tabHost.addTab(tabSpec, tabFragmentClasses[i], null);
			tabHost.setTag(Integer.valueOf(i));
		}
		// 设置初次打开时默认的界面
		setCurrentTab(0);
	}

	/** 处理Intent */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			boolean showGuide = intent.getBooleanExtra("show_guide", false);
			if (showGuide) {
				// 显示引导视图
				GuideViewWrapper.getInstance().setShown(true);
			}
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				xgPushResult = (XGPushClickedResult) bundle
						.getSerializable("xg_push_result");
			}
		}
	}

	/** 初始化导航Button */
	private void initNavButtons() {
		navButtons = new ArrayList<NavigationBarButton>(4);
		for (int i = 0; i < 4; i++) {
			navButtons.add(new NavigationBarButton.Builder(this,
					tabIconIds[i], tabTitleIds[i]).setRedDotNum(0L).build()
					);
		}
	}

	/**
	 * 设置底部默认打开界面的index
	 *
	 * @param index
	 */
	public void setCurrentTab(int index) {
		if (tabHost != null) {
			tabHost.setCurrentTab(index);
		}
	}

	/**
	 * 
	 * @Title: registerListeners
	 * @Description: 注册监听器
	 */
	private void registerListeners() {
		EventBus.getDefault().register(this);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				final int position = tabHost.getCurrentTab();
				LogUtils.logWarn("Tab " + position + " is Clicked!!!");
				String eventName = null;
				// Positions outside 0 to 3 leave eventName null, and it is still reported.
				switch (position) {
				case 0:
					eventName = "navigationbar_home_clicknum";
					break;
				case 1:
					eventName = "navigationbar_find_clicknum";
					break;
				case 2:
					eventName = "navigationbar_message_clicknum";
					break;
				case 3:
					eventName = "navigationbar_mypage_clicknum";
					break;
				default:
					break;
				}

				BossSDKManager.trackCustomEvent(AppManager
						.getInstance().getContext(), eventName,
						BossSDKManager
								.buildReportProperties(BossSDKManager.IsAuto.USER));

				final BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
						.findFragmentByTag(String.valueOf(position));
				if (fragment != null) {
					fragment.onRefresh();
				} else {
					// On a tab's first selection its fragment may not be attached yet, so the
					// lookup is retried once after 50 ms. If it is still absent, no refresh
					// happens.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							/**
							 * 为了防止第一次需要刷新时，onRefresh未被调，
							 * 这里直接用id为tab的tag来获取fragment的实例，直接进行onRefresh调用
							 */
							BaseFragment fg = (BaseFragment) getSupportFragmentManager()
									.findFragmentByTag(
											String.valueOf(position));
							if (fg != null) {
								fg.onRefresh();
							}
						}
					}, 50L);
				}
			}
		});

		// Unregistered in onDestroy.
		cityBroadcastReceiver = new CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver() {
			@Override
			protected void onCitySwitched(City city) {
				GroupCacheManager.getInstance().fetchGroupList();
			}
		};
		CitySwitchLocalBroadcastManager.getInstance().registerReceiver(cityBroadcastReceiver);
	}

	/**
	 * 
	 * @Title: startupFlow
	 * @Description: 启动流程，这里在注册监听器和启动一些服务等都在这里
	 */
	private void startupFlow() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// 注册网络状态改变广播
		connectivityReceiver = new ConnectivityReceiver();
		// Unregistered in onDestroy; a broadcast with an available active network posts 256.
		registerReceiver(connectivityReceiver, filter);

		// 每隔半小时刷新一次登录状态
		refreshTimer = new Timer();
		// The delay and the period are both 1,800,000 ms, which is 30 minutes. The timer thread
		// only posts message 256, so the login refresh is left to the handler.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(256);
			}
		}, 1800000L, 1800000L);

		UnreadManager.getInstance().start();
		// A push click takes precedence, so the deep link, location prompt and upgrade check are
		// skipped.
		if (xgPushResult != null) {
			// 将数据交给PushNotificationManager处理
			PushNotificationManager.getInstance().handleNotificationClick(
					this, xgPushResult);
		} else {
			// This intent is set by SplashActivity for qqhouse-scheme launches. Its data is read
			// without a null check.
			if (AppManager.getInstance().getIntent() != null) {
				Intent intent = AppManager.getInstance().getIntent();
				// 除"go"以外的外部链接，不走常规启动流程
				if (!"go".equalsIgnoreCase(intent.getData().getHost())) {
					// With no current city, the Beijing default is broadcast so deep-linked
					// screens still have a city.
					if (DataCache.getCurrentCity() == null) {
						DataCache.getCurrentLocationCity();
						CitySwitchLocalBroadcastManager.getInstance()
								.sendCitySwitch(DefaultCityUtil.createBeijingCity());
					}
					if ("housedetail".equalsIgnoreCase(intent.getData()
							.getHost())) {
						Intent mIntent = new Intent(this, HouseDetailActivity.class);
						mIntent.putExtra("house_id", intent.getData()
								.getQueryParameter("houseid"));
						startActivity(mIntent);
					}
					return;
				}
			}
			City currentCity = DataCache.getCurrentCity();
			if (currentCity != null) {
				Properties properties = BossSDKManager
						.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
				properties.setProperty("cityid",
						currentCity.getCityid());
				BossSDKManager.trackCustomEvent(this,
						"home_clicknum", properties);
				// 判断 LocationManageUtil 定位下来的结果是不是这个地方，是的话则不做任何事情
				// 如果不是这个地方，则弹出确认框,是否加载啊所在城市
				/**
				 * 此处的逻辑是：当客户端启动时，会进行LBS定位当前城市与本地缓存城市进行对比，
				 * 如不同会弹出something，告知用户对比结果。 并且当用户点击“是”时才会更新默认城市
				 */
				if (!TextUtils.isEmpty(LocationManageUtil.getInstance()
						.getCityName())) {
					if (LocationManageUtil.getInstance().getCity() != null && !currentCity
							.getCityid()
							.equals(LocationManageUtil
									.getInstance()
									.getCity().getCityid())) {
						handler.sendEmptyMessage(258);
					}
				} else {
					LocationManageUtil.getInstance().setCallback(this);
					LocationManageUtil.getInstance().startLocation();
				}
			} else {
				// 没有默认城市，需要手动选择一下了
				Intent intent = new Intent(this, CitySwitchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_in_from_bottom, 0);
			}
			// 检查是否有更新
			handler.sendEmptyMessage(257);
		}
	}

	/**
	 * cityName fills both format arguments. Confirm switches city only if DataCache knows that
	 * name, and the dialog is dismissed either way.
	 */
	private void showLocationDialog(final String cityName) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(this.getString(R.string.msg_location_city, cityName,
				cityName));
		dialog.setConfirmButton(this.getString(R.string.dialog_btn_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						City city = DataCache
								.getCityByName(cityName);
						if (city != null) {
							CityManager.getInstance().setCurrentCity(
									city);
							RemoteConfigHelper.getInstance()
									.fetchKftConfig(DevicePrefs.getSettingSwitch());
							CitySwitchLocalBroadcastManager.getInstance()
									.sendCitySwitch(city);
						}
						dialog.dismissSafely();
					}
				});
		dialog.setCancelButton(this.getString(R.string.btn_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissSafely();
					}
				}
				);
		// The message can arrive while the activity is finishing; the dialog is not shown then.
		if (!this.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Message codes are 256 to refresh login state (timer, network change, return from
	 * background), 257 to check for upgrades and 258 to show the city mismatch dialog.
	 */
	private class InnerHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 256:
				// 刷新登录状态
				QQLoginHelper.getInstance().refreshLoginState();
				break;
			case 257:
				// 检查更新
				UpgradeChecker.getInstance().checkUpgrade(MainActivity.this);
				break;
			case 258:
				// 提示定位城市与当前城市不同
				showLocationDialog(LocationManageUtil.getInstance()
						.getCityName());
				break;
			default:
				break;
			}
			return true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it. Push clicks reaching a running
		// instance are handled here immediately.
		setIntent(intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				xgPushResult = (XGPushClickedResult) bundle
						.getSerializable("xg_push_result");
				if (xgPushResult != null) {
					// 将数据交给PushNotificationManager处理
					PushNotificationManager.getInstance().handleNotificationClick(
							this, xgPushResult);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before onResume clears inBackground, so this refresh fires only on return
		// from background.
		if (inBackground) {
			handler.sendEmptyMessage(256);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DebugLogUtils.onPageEnd(this);
		BossSDKManager.onResume(this);
		BossSDKManager.getInstance().refreshOmgIdListener();
		
		// Only the home tab fragment is told about foreground and background changes.
		if(inBackground){
			LogUtils.logWarn("========后台切换到前台========");
			inBackground = false;
			// 如果现在显示的是第一个Tab，则更新数据
            if (tabHost.getCurrentTab() == 0) {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                        String.valueOf(0));
                if (fragment != null) {
                    fragment.onShow();
                    LogUtils.logWarn("MainActivity", "onResume --> HomeFragment.backToForeground ...");
                }
            }
			
			City city = DataCache.getCurrentCity();
			if (city != null) {
				Properties properties = BossSDKManager
						.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
				properties.setProperty("cityid",
						city.getCityid());
				BossSDKManager
						.trackCustomEvent(this, "home_clicknum",
								properties);
			}

			GuideViewWrapper.getInstance().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BossSDKManager.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 判断APP是否在前台运行
		if (!DeviceInfoUtils.hasActiveSession()) {
			BossSDKManager.setCallType(BossSDKManager.CallType.self);
			inBackground = true;
			if (tabHost != null && tabHost.getCurrentTab() == 0) {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(
                        String.valueOf(0));
                if (fragment != null) {
                    fragment.onHide();
                    LogUtils.logDebug("MainActivity", "onResume --> HomeFragment.foregroundToBack ...");
                }
            }
			
			GuideViewWrapper.getInstance().onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// 停止消息数统计
		UnreadManager.getInstance().stop();
		LocationManageUtil.getInstance().stopLocation();
		// 取消城市切换广播接收器
		CitySwitchLocalBroadcastManager.getInstance().unregisterReceiver(
				cityBroadcastReceiver);
		DebugLogUtils.logError(getClass().getSimpleName());
		DebugLogUtils.onPageResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Only the first down event of a back press is handled here; repeats and other keys go to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// The first press shows the toast. A second press within 2000 ms of the previous one
			// exits, and a slower press shows the toast again.
			if (toast == null) {
				toast = Toast.makeText(this,
						getString(R.string.keycode_back_alert_message),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					toast.show();
				} else {
					toast.cancel();
					toast = null;
					exitApp();
				}
			}
			// Updated on every press, so the 2-second window is measured from the most recent
			// press.
			lastBackPressTime = System.currentTimeMillis();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/** 退出应用，退出前需要清楚缓存信息等 */
	private void exitApp() {
		try {
			// 清除当前城市的信息，即清除本地的定位城市信息
			LocationManageUtil.getInstance().clearCity();
			UpgradeChecker.getInstance().releaseActivity();
			GuideViewWrapper.getInstance().onStop();
			GroupCacheManager.getInstance().reset();
			SplashAdManager.getInstance().reset();
			UserInfoCache.getInstance().release();
			AppManager.getInstance().stopIMService();
			// System.exit ends the process, so all cleanup must come before it. An exception in
			// any step skips the remaining steps, including the exit.
			finish();
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络改变广播的处理
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.isAvailable()) {
						handler.sendEmptyMessage(256);
					}
				}
			}
		}
	}

	@Override
	public void onLocationResult(LocationManageUtil.LocResultType locType, BDLocation bdLocation,
			String error) {
		// Failed locating shows no prompt.
		if (locType == LocationManageUtil.LocResultType.LOC_SUCCESS) {
			// 判断 LocationManageUtil 定位下来的结果是不是这个地方，是的话则不做任何事情
			// 如果不是这个地方，则弹出确认框,是否加载啊所在城市
			/**
			 * 此处的逻辑是：当客户端启动时，会进行LBS定位当前城市与本地缓存城市进行对比， 如不同会弹出something，告知用户对比结果。
			 * 并且当用户点击“是”时才会更新默认城市
			 */
			City currentCity = DataCache.getCurrentCity();
			if (currentCity != null && LocationManageUtil
					.getInstance().getCity() != null && !currentCity
					.getCityid().equals(
							LocationManageUtil.getInstance().getCity()
									.getCityid())) {
				handler.sendEmptyMessage(258);
			}
		}
	}

    /**
     * Delivered on the main thread because updateRedDot changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMBottomRedDotChangedEvent(UiModelHolder event) {
        if (event != null && event.getUiItem() != null) {
            imRedDotModel = event.getUiItem();
            updateRedDot();
        }
    }

    /**
     * Tab 2 is the message tab. A positive time value is shown as the number; otherwise -1 is set
     * when the item is silent, black or top, and 0 when none of these applies.
     */
    private void updateRedDot() {
        if (imRedDotModel.getTime() > 0) {
            navButtons.get(2).setNaviRedDotNum(imRedDotModel.getTime());
        } else {
            if (imRedDotModel.isSilent() || imRedDotModel.isBlack() || imRedDotModel.isTop()) {
                navButtons.get(2).setNaviRedDotNum(-1L);
            } else {
                navButtons.get(2).setNaviRedDotNum(0L);
            }
        }
    }
}
