/*
 * Hosts a street panorama on a GL surface and stacks overlay widgets above it: a loading spinner,
 * a logo, an authentication-failure image, indoor entrance and linked-place tag layers, a scene
 * thumbnail gallery and a scene-name label. Any thread can reach these widgets through the static
 * postMessage methods, which feed integer-coded messages to one static Handler that updates the
 * views. Two daemon timers drain shared queues: one turns queued render requests into at most one
 * requestRender per tick, and the other turns queued load or parse failures into at most one
 * network retry per period. A layout pass with changed bounds calls onResume, which registers
 * event listeners and builds the timers; detaching calls onPause and then onDestory, which tears
 * down shared singletons and clears the static handler and context.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tencentmap.streetviewsdk.auth.Authentication;
import com.tencent.tencentmap.streetviewsdk.auth.GlobalInfo;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.data.EntranceInfo;
import com.tencent.tencentmap.streetviewsdk.data.LinkStreetPoi;
import com.tencent.tencentmap.streetviewsdk.data.Scene;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.loader.IStreetLoaderObserver;
import com.tencent.tencentmap.streetviewsdk.loader.StreetLoader;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayManager;
import com.tencent.tencentmap.streetviewsdk.statistics.UserOpDataManager;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;
import com.tencent.tencentmap.streetviewsdk.util.NetTypeUtil;
import com.tencent.tencentmap.streetviewsdk.util.StringUtil;
import com.tencent.tencentmap.streetviewsdk.util.SystemUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives touches on itself and forwards them to the World. It also listens on EventDispather for
 * ids 3, 9, 10 and 20, which are registered in onResume and removed in onPause.
 */
public class SosoStreetView extends FrameLayout implements View.OnTouchListener,
        EventDispather.IEventListener
{

	/**
	 * Sets the render timer period to 1000 / 60 = 16 ms, because integer division drops the
	 * fraction.
	 */
	private final static int FPS = 60;

	/**
	 * Drawn by mWorld in when-dirty mode, so a new frame appears only after requestRender.
	 */
	private StreetSurfaceView mStreetView;

	private View mProgressBar;

	private World mWorld;

	private FrameLayout mIndoorEntranceContainer;

	private FrameLayout mIndoorLinkPoiContainer;

	private ImageView mSosoLogo;

	private ImageView authFail;

	private StreetGallery mGallery;

	private GalleryAdapter mGalleryAdapter;

	private TextView mSceneNameTv;

	private IStreetViewObserver mStreetViewObserver;

	/**
	 * Static, so the static helpers and the adapter can build views. It is set in the constructor
	 * and nulled in onDestory.
	 */
	private static Context sContext;

	private Timer mRenderTimer;
	/**
	 * Only whether this queue is empty matters. Each timer tick clears it, so several render
	 * requests that arrive within one 16 ms tick produce a single render.
	 */
	private LinkedList<Message> mRenderMsgQueen;

	private Timer mNetRetryTimer;
	/**
	 * Holds one entry per queued failure. The retry timer runs netRetry once and then clears every
	 * entry, however many arrived in that period.
	 */
	private LinkedList<Message> mNetRetryMsgQueen;
	/**
	 * Milliseconds between checks of the retry queue.
	 */
	public final static long NET_RETRY_PERIOD = 10000;
	private final static int netRetryMax = 5;
	/**
	 * Counts queued retries for events 9 and 10 together. Event 3 and startStreet reset it; once
	 * it reaches netRetryMax, further failures go to the observer instead of being retried.
	 */
	private int netRetryCount = 0;

	/**
	 * The same list objects are passed to event 22 and event 21 listeners, and each setter refills
	 * them in place.
	 */
	private ArrayList<View> mIndoorLinkPoiViews;
	private ArrayList<View> mIndoorEntranceViews;

	public final static String SHARED_PREFRENCES_NAME = "soso_street_sp";

	/**
	 * Returns null before any instance is built and after onDestory.
	 */
	public static Context getViewContext(){
		return sContext;
	}


	/**
	 * Static so that the static postMessage methods work from any thread. It is built with the
	 * no-argument Handler constructor during construction, so it runs on the constructing thread's
	 * Looper.
	 */
	private static Handler sHandler;

	/**
	 * Views must exist before init, because buildOurWorld attaches the renderer to mStreetView.
	 */
	public SosoStreetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Context appCtx = context.getApplicationContext();
		GlobalInfo.mContext = appCtx;
		sContext = context;
		initViews(context);
		init();
	}

	/**
	 * Each message code maps to one view change. Codes 1 and 2 show and hide the spinner, 4 queues
	 * a render, 17 notifies the observer, 18 and 19 rebuild the tag layers, 20 and 21 show and
	 * hide the gallery, and 30 shows the auth-failure image.
	 */
	private void buildHandler() {
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// show progress bar
						LogUtil.logStreet("显示progressBar");
						mProgressBar.setVisibility(View.VISIBLE);
						break;
					case 2:
						// hide progress bar
						LogUtil.logStreet("关闭progressBar MSG_PROGRESSBAR_CLOSE");
						mProgressBar.setVisibility(View.GONE);
						break;
					case 4:
						// queue a render request for the render timer
						synchronized (mRenderMsgQueen) {
							mRenderMsgQueen.add(msg);
						}
						break;
					case 17:
						// street loaded
						if (mStreetViewObserver != null) {
							mStreetViewObserver.onStreetLoaded();
						}
						break;
					case 18:
						// indoor entrance titles
						ArrayList<EntranceInfo> entrances = (ArrayList<EntranceInfo>) msg.obj;
						setIndoorEntranceTitle(entrances);
						break;
					case 19:
						// indoor link pois
						ArrayList<LinkStreetPoi> links = (ArrayList<LinkStreetPoi>) msg.obj;
						setIndoorLinkPoi(links);
						break;
					case 20:
						// gallery update
						mGallery.setVisibility(VISIBLE);
						mSosoLogo.setVisibility(GONE);
						if (msg.obj != null) {
							Scenes scenes = (Scenes) msg.obj;
							if (scenes.size() >= 1) {
								mGalleryAdapter.setData((Scenes) msg.obj);
								Scene focus = scenes.getFocus();
								if (focus != null) {
									mSceneNameTv.setVisibility(VISIBLE);
									mSceneNameTv.setText(focus.name);
								} else {
									mSceneNameTv.setVisibility(INVISIBLE);
								}
							}
						}
						break;
					case 21:
						// hide gallery
						if (mGallery.isShown()) {
							mGallery.setVisibility(GONE);
							mGallery.removePhotos();
							mSceneNameTv.setVisibility(GONE);
							mSosoLogo.setVisibility(VISIBLE);
						}
						break;
					case 30:
						// authentication failed
						authFail.setVisibility(VISIBLE);
						break;
				}
			}
		};
	}

	/**
	 * Replaces any previous timer and queue. The first check runs after 100 ms and then every 10
	 * s. For example, three failures inside one period cause one netRetry but raise netRetryCount
	 * by three.
	 */
	private void buildNetRetryTimer() {
		if (mNetRetryTimer != null) {
			mNetRetryTimer.cancel();
		}
		mNetRetryMsgQueen = new LinkedList<Message>();
		mNetRetryTimer = new Timer(true);
		mNetRetryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (mNetRetryMsgQueen) {
					if (!mNetRetryMsgQueen.isEmpty()) {
						SosoStreetView.this.netRetry();
						mNetRetryMsgQueen.clear();
					}
				}
			}
		}, 100, NET_RETRY_PERIOD);
	}

	/**
	 * When-dirty mode means that nothing redraws until the render timer calls requestRender.
	 */
	private void buildOurWorld() {
		mWorld = new World();
		mStreetView.setRenderer(mWorld);
		mStreetView
				.setRenderMode(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mStreetView.setOnKeyListener(mWorld);
	}

	/**
	 * The first tick comes 500 ms after start, then one tick every 16 ms. A running timer is
	 * cancelled first, so repeated onResume calls leave only one.
	 */
	private void buildRenderTimer() {
		if (mRenderTimer != null) {
			mRenderTimer.cancel();
		}
		mRenderMsgQueen = new LinkedList<Message>();
		mRenderTimer = new Timer(true);
		mRenderTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (mRenderMsgQueen) {
					if (!mRenderMsgQueen.isEmpty()) {
						// Runs on the timer thread. GLSurfaceView accepts requestRender calls from
						// any thread.
						mStreetView.requestRender();
						mRenderMsgQueen.clear();
					}
				}
			}
		}, 500, 1000 / FPS);
	}

	/**
	 * Network type 3 disables multi-resolution and type 5 enables it. Every other type leaves it
	 * disabled, because isSupport starts false.
	 */
	private void checkNet() {
		boolean isSupport = false;
		int netType = NetTypeUtil.getNetType(getContext());
		if(netType == 3){
			isSupport = false;
		}else if(netType == 5){
			isSupport = true;
		}
		FootholdMgr.getInstance().setIsSupportMulResolution(isSupport);
	}

	/**
	 * Builds a horizontal pill of icon, entrance name and arrow on a nine-patch background. The
	 * pill is added to the entrance layer at once and has only vertical centering, so it is also
	 * returned for others to position.
	 */
	private View createEntranceView(EntranceInfo entrance) {
		LinearLayout bg = new LinearLayout(sContext);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.height = LayoutParams.WRAP_CONTENT;
		param.width = LayoutParams.WRAP_CONTENT;
		param.gravity = Gravity.CENTER_VERTICAL;
		bg.setOrientation(LinearLayout.HORIZONTAL);
		bg.setBackgroundDrawable(SystemUtil.getNinePatchDrawable(BitmapLoader
				.getInstance().getResBitmap("street_poi_tips_bg.9.png")));

		ImageView tag = new ImageView(sContext);
		tag.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
				"ic_streetscape.png"));
		LinearLayout.LayoutParams tagParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagParam.gravity = Gravity.CENTER_VERTICAL;
		tagParam.leftMargin = SystemUtil.dip2px(sContext, 2);

		TextView title = new TextView(sContext);
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParam.gravity = Gravity.CENTER_VERTICAL;
		titleParam.leftMargin = SystemUtil.dip2px(sContext, 5);
		titleParam.rightMargin = SystemUtil.dip2px(sContext, 5);
		titleParam.topMargin = SystemUtil.dip2px(sContext, 5);
		titleParam.bottomMargin = SystemUtil.dip2px(sContext, 5);
		title.setText(entrance.name);
		title.setTextColor(0xffffffff);
		title.setTextSize(10);

		ImageView arrow = new ImageView(sContext);
		arrow.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
				"street_poi_tips_arrow.png"));
		LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParam.gravity = Gravity.CENTER_VERTICAL;

		bg.addView(tag, tagParam);
		bg.addView(title, titleParam);
		bg.addView(arrow, arrowParam);
		mIndoorEntranceContainer.addView(bg, param);
		return bg;
	}

	/**
	 * Builds a vertical stack: a pill of icon, name and arrow, an 8 dp gap, then a tail image. The
	 * stack is centered horizontally, added to the link layer and returned.
	 */
	private View createIndoorLinkView(LinkStreetPoi poi) {
		LinearLayout bg = new LinearLayout(sContext);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.height = LayoutParams.WRAP_CONTENT;
		param.width = LayoutParams.WRAP_CONTENT;
		param.gravity = Gravity.CENTER_HORIZONTAL;
		bg.setOrientation(LinearLayout.VERTICAL);

		LinearLayout textContainer = new LinearLayout(sContext);
		FrameLayout.LayoutParams textparm = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textparm.height = LayoutParams.WRAP_CONTENT;
		textparm.width = LayoutParams.WRAP_CONTENT;
		textparm.gravity = Gravity.CENTER_VERTICAL;
		textparm.bottomMargin = SystemUtil.dip2px(sContext, 8);
		textContainer.setOrientation(LinearLayout.HORIZONTAL);
		textContainer.setBackgroundDrawable(SystemUtil
				.getNinePatchDrawable(BitmapLoader.getInstance()
						.getResBitmap("street_poi_tips_bg.9.png")));

		ImageView tag = new ImageView(sContext);
		tag.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
				"ic_streetscape.png"));
		LinearLayout.LayoutParams tagParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagParam.gravity = Gravity.CENTER_VERTICAL;
		tagParam.leftMargin = SystemUtil.dip2px(sContext, 2);

		TextView title = new TextView(sContext);
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParam.gravity = Gravity.CENTER_VERTICAL;
		titleParam.leftMargin = SystemUtil.dip2px(sContext, 5);
		titleParam.rightMargin = SystemUtil.dip2px(sContext, 5);
		titleParam.topMargin = SystemUtil.dip2px(sContext, 5);
		titleParam.bottomMargin = SystemUtil.dip2px(sContext, 5);
		title.setText(poi.name);
		title.setTextColor(0xffffffff);
		title.setTextSize(10);

		ImageView arrow = new ImageView(sContext);
		arrow.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
				"street_poi_tips_arrow.png"));
		LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParam.gravity = Gravity.CENTER_VERTICAL;

		textContainer.addView(tag, tagParam);
		textContainer.addView(title, titleParam);
		textContainer.addView(arrow, arrowParam);

		ImageView tail = new ImageView(sContext);
		tail.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
				"ic_arrow.png"));

		bg.addView(textContainer, textparm);
		bg.addView(tail);
		mIndoorLinkPoiContainer.addView(bg);
		return bg;
	}

	public static String getLastSvid() {
		return FootholdMgr.getInstance().getLastSvid();
	}

	/**
	 * FootholdMgr and the Camera density are set up before the World is built. The handler exists
	 * before authentication starts.
	 */
	private void init() {
		FootholdMgr.getInstance().init(sContext);
		Camera.getInstance().setDensity(getResources().getDisplayMetrics().density);
		buildOurWorld();
		buildHandler();
		UserOpDataManager.getInstance().init();
		Authentication.getInstance().applyAuthentication();
	}

	/**
	 * In a FrameLayout, later children draw on top. The surface goes first, at the bottom, and the
	 * gallery and scene label go last. The spinner and the auth-failure image share one centered
	 * params object.
	 */
	private void initLayoutPar() {
		FrameLayout.LayoutParams surfaceViewOpt = new FrameLayout.LayoutParams(
				-1, -1);
		surfaceViewOpt.height = LayoutParams.FILL_PARENT;
		surfaceViewOpt.width = LayoutParams.FILL_PARENT;
		addView(mStreetView, surfaceViewOpt);


		FrameLayout.LayoutParams layoutparm = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		layoutparm.height = LayoutParams.WRAP_CONTENT;
		layoutparm.width = LayoutParams.WRAP_CONTENT;
		layoutparm.gravity = Gravity.CENTER;
		addView(mProgressBar, layoutparm);

		addView(authFail, layoutparm);

		FrameLayout.LayoutParams logoParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.BOTTOM);

		logoParam.height = LayoutParams.WRAP_CONTENT;
		logoParam.width = LayoutParams.WRAP_CONTENT;
		logoParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
		addView(mSosoLogo, logoParam);

		FrameLayout.LayoutParams indoorContaierParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		indoorContaierParam.height = LayoutParams.WRAP_CONTENT;
		indoorContaierParam.width = LayoutParams.WRAP_CONTENT;
		addView(mIndoorEntranceContainer, indoorContaierParam);

		FrameLayout.LayoutParams entranceContainerParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		entranceContainerParam.height = LayoutParams.WRAP_CONTENT;
		entranceContainerParam.width = LayoutParams.WRAP_CONTENT;
		addView(mIndoorLinkPoiContainer, entranceContainerParam);

		// The 62 dp height matches the focused thumbnail size in createOnePhoto, so the largest
		// item fits.
		FrameLayout.LayoutParams galleryParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(sContext, 62),
				Gravity.LEFT | Gravity.BOTTOM);
		galleryParam.height = SystemUtil.dip2px(sContext, 62);
		galleryParam.width = LayoutParams.WRAP_CONTENT;
		galleryParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
		galleryParam.bottomMargin = SystemUtil.dip2px(sContext, 12);
		mGallery.setHorizontalScrollBarEnabled(false);
		mGallery.setPadding(SystemUtil.dip2px(sContext, 6), 0,
				SystemUtil.dip2px(sContext, 6), 0);
		addView(mGallery, galleryParam);

		FrameLayout.LayoutParams sceneNameParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.LEFT | Gravity.TOP);
		sceneNameParam.height = LayoutParams.WRAP_CONTENT;
		sceneNameParam.width = LayoutParams.WRAP_CONTENT;
		sceneNameParam.gravity = Gravity.LEFT | Gravity.TOP;
		sceneNameParam.leftMargin = SystemUtil.dip2px(sContext, 6);
		sceneNameParam.topMargin = SystemUtil.dip2px(sContext, 6);
		addView(mSceneNameTv, sceneNameParam);
	}

	/**
	 * Every overlay starts hidden except the logo. The views are then placed by initLayoutPar.
	 */
	private void initViews(Context context) {
		mStreetView = new StreetSurfaceView(context);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setVisibility(View.INVISIBLE);
		mSosoLogo = new ImageView(context);
		if (SystemUtil.isScreenHpdi()) {
			mSosoLogo.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
					"street_logo_hdpi.png"));
		} else {
			mSosoLogo.setImageBitmap(BitmapLoader.getInstance().getResBitmap(
					"street_logo.png"));
		}
		authFail = new ImageView(context);
		authFail.setImageBitmap(TextureUtil.getText(500, 300));
		authFail.setVisibility(INVISIBLE);
		mIndoorEntranceContainer = new FrameLayout(context);
		mIndoorEntranceContainer.setVisibility(INVISIBLE);
		mIndoorEntranceViews = new ArrayList<View>();
		mIndoorLinkPoiContainer = new FrameLayout(context);
		mIndoorLinkPoiContainer.setVisibility(INVISIBLE);
		mIndoorLinkPoiViews = new ArrayList<View>();

		mGallery = new StreetGallery(context);
		mGallery.setVisibility(INVISIBLE);
		mGalleryAdapter = new GalleryAdapter(context);
		mGallery.setAdapter(mGalleryAdapter);
		mSceneNameTv = new TextView(context);
		mSceneNameTv.setVisibility(INVISIBLE);
		mSceneNameTv.setBackgroundColor(0x88000000);
		mSceneNameTv.setTextColor(0xffffffff);
		mSceneNameTv.setTextSize(8);
		int padding = SystemUtil.dip2px(context, 2);
		mSceneNameTv.setPadding(padding, padding, padding, padding);
		mSceneNameTv.setGravity(Gravity.CENTER);
		initLayoutPar();
	}

	/**
	 * Loading is judged only by whether the spinner is shown. isShown also requires that the view
	 * and its ancestors are visible.
	 */
	private boolean isLoading() {
		return mProgressBar != null && mProgressBar.isShown();
	}

	/**
	 * Shows the spinner if FootholdMgr accepted the move to the exit scene and hides it otherwise.
	 */
	private void moveToExitSvid() {
		boolean move = FootholdMgr.getInstance().moveToExitSvid();
		if (move) {
			mProgressBar.setVisibility(VISIBLE);
		} else {
			mProgressBar.setVisibility(GONE);
		}
	}

	/**
	 * Runs on the retry timer's thread, so the spinner is shown through message 1 and not set
	 * directly. It retries the last saved svid.
	 */
	private void netRetry() {
		LogUtil.logStreet("重试网络连接");
		postMessage(1);
		String svid = getLastSvid();
		FootholdMgr.getInstance().onNetAvailible(svid);
	}

	/**
	 * The int overloads build a new Message each time. All four overloads end in
	 * postMessage(Message, long).
	 */
	public static void postMessage(int what) {
		SosoStreetView.postMessage(what, 0);
	}

	public static void postMessage(int what, long delay) {
		Message msg = new Message();
		msg.what = what;
		SosoStreetView.postMessage(msg, delay);
	}

	public static void postMessage(Message msg) {
		SosoStreetView.postMessage(msg, 0);
	}

	/**
	 * While sHandler is null, before construction or after onDestory, messages are dropped without
	 * notice.
	 */
	public static void postMessage(Message msg, long delay) {
		if (sHandler != null) {
			sHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * These four ids match the cases in onEvent. removeEventListenr removes the same four.
	 */
	private void registerEventListener() {
		EventDispather.getInstance().addListener(10, this);
		EventDispather.getInstance().addListener(20, this);
		EventDispather.getInstance().addListener(9, this);
		EventDispather.getInstance().addListener(3, this);
	}

	private void removeEventListenr() {
		EventDispather.getInstance().removeListener(10, this);
		EventDispather.getInstance().removeListener(20, this);
		EventDispather.getInstance().removeListener(9, this);
		EventDispather.getInstance().removeListener(3, this);
	}

	/**
	 * Empty ids are ignored, so the previously saved svid stays in effect.
	 */
	public static void saveLastSvid(String svid) {
		if (StringUtil.isEmpty(svid)) {
			return;
		}
		FootholdMgr.getInstance().saveLastSvid(svid);
	}

	/**
	 * At most three entrances get a view: with five entrances, only the first three are shown. The
	 * dispatch is posted to run later on the UI thread, and it reads the shared list when it runs,
	 * so listeners see the latest contents.
	 */
	private void setIndoorEntranceTitle(ArrayList<EntranceInfo> entrances) {
		mIndoorEntranceContainer.removeAllViews();
		mIndoorEntranceViews.clear();
		for (int i = 0; i < Math.min(3, entrances.size()); ++i) {
			EntranceInfo entrance = entrances.get(i);
			View view = createEntranceView(entrance);
			mIndoorEntranceViews.add(view);
		}
		mIndoorEntranceContainer.post(new Runnable() {
			public void run() {
				EventDispather.getInstance().dispathEvent(21, mIndoorEntranceViews);
			}
		});
	}

	/**
	 * Unlike entrances, every link gets a view, with no cap.
	 */
	private void setIndoorLinkPoi(ArrayList<LinkStreetPoi> links) {
		mIndoorLinkPoiContainer.removeAllViews();
		mIndoorLinkPoiViews.clear();
		for (int i = 0; i < links.size(); ++i) {
			LinkStreetPoi link = links.get(i);
			View view = createIndoorLinkView(link);
			mIndoorLinkPoiViews.add(view);
		}
		mIndoorLinkPoiContainer.post(new Runnable() {
			public void run() {
				EventDispather.getInstance().dispathEvent(22, mIndoorLinkPoiViews);
			}
		});
	}

	public World getWorld() {
		return mWorld;
	}

	/**
	 * Statistics are saved before their manager is destroyed. The singletons destroyed here are
	 * shared, and nulling sHandler makes later postMessage calls do nothing.
	 */
	public void onDestory() {
		UserOpDataManager.getInstance().save();
		if (mRenderMsgQueen != null) {
			mRenderMsgQueen.clear();
		}
		if (mNetRetryMsgQueen != null) {
			mNetRetryMsgQueen.clear();
		}
		EventDispather.getInstance().destroy();
		Camera.getInstance().destroy();
		FootholdMgr.getInstance().destroy();
		UserOpDataManager.getInstance().destory();
		BitmapLoader.getInstance().destroy();
		StreetLoader.getInstance().destroy();
		sHandler = null;
		sContext = null;
	}

	/**
	 * Pause comes first so that timers stop and listeners are removed before EventDispather and
	 * the other singletons are destroyed.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onPause();
		onDestory();
	}

	/**
	 * Events 9 and 10 share one retry budget. After five queued retries, the sixth failure posts
	 * message 2 to hide the spinner and reports to the observer. An overlay load (event 3)
	 * restores the full budget.
	 */
	@Override
	public void onEvent(int msg, Object param) {
		switch (msg) {
			case 3:
				// overlay loaded
				if (mStreetViewObserver != null) {
					mStreetViewObserver.onLoadOverlay((OverlayManager) param);
				}
				netRetryCount = 0;
				break;
			case 9:
				// network error: queue a retry or give up
				LogUtil.logStreet("streetView onEvent netError");
				if (netRetryCount < netRetryMax) {
					synchronized (mNetRetryMsgQueen) {
						Message m = new Message();
						m.obj = param;
						mNetRetryMsgQueen.add(m);
						netRetryCount++;
					}
				} else {
					postMessage(2);
					if (mStreetViewObserver != null) {
						mStreetViewObserver.onNetException();
					}
				}
				break;
			case 10:
				// parser error: queue a retry or give up
				if (netRetryCount < netRetryMax) {
					synchronized (mNetRetryMsgQueen) {
						Message m = new Message();
						m.obj = param;
						mNetRetryMsgQueen.add(m);
						netRetryCount++;
					}
				} else {
					postMessage(2);
					if (mStreetViewObserver != null) {
						mStreetViewObserver.onParserException();
					}
				}
				break;
			case 20:
				// request a render
				postMessage(4);
				break;
		}
	}

	/**
	 * Every layout pass with changed bounds calls onResume again, which rebuilds both timers after
	 * cancelling the old ones. The touch listener is attached here.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			onResume();
			setOnTouchListener(this);
		}
	}

	/**
	 * The timers are nulled after cancelling so that rebuilding starts fresh. The World is
	 * destroyed here and initialised again in onResume.
	 */
	public void onPause() {
		mStreetView.onPause();
		if (mWorld != null) {
			mWorld.destroy();
		}
		if (mRenderTimer != null) {
			mRenderTimer.cancel();
			mRenderTimer = null;
		}
		if (mNetRetryTimer != null) {
			mNetRetryTimer.cancel();
			mNetRetryTimer = null;
		}
		mProgressBar.setVisibility(GONE);
		removeEventListenr();
	}

	/**
	 * Listeners and timers are ready before the World initialises and the surface resumes
	 * rendering.
	 */
	public void onResume() {
		registerEventListener();
		buildRenderTimer();
		buildNetRetryTimer();
		if (mWorld != null) {
			mWorld.init();
		}
		mStreetView.onResume();
	}

	/**
	 * While the spinner is shown, touches are not consumed, so the panorama cannot be moved during
	 * a load.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		return isLoading() ? false : mWorld.onTouch(view, event);
	}

	public void setStreetViewObserver(IStreetViewObserver observer) {
		mStreetViewObserver = observer;
	}

	/**
	 * Multi-resolution is set before loading starts. The retry budget is reset, and loading always
	 * starts from the last saved svid.
	 */
	public void startStreet() {
		checkNet();
		postMessage(1);
		String svid = getLastSvid();
		netRetryCount = 0;
		FootholdMgr.getInstance().startStreetBySvid(svid);
	}

	/**
	 * Saves the svid first, so that this call and later retries both load it.
	 */
	public void startStreet(String svid) {
		saveLastSvid(svid);
		startStreet();
	}

	/**
	 * Position 0 is the exit tile. Positions 1 to n map to scene index position - 1, so getCount
	 * is scene count + 1, or 0 when no scenes are set.
	 */
	private class GalleryAdapter extends BaseAdapter
			implements AdapterView.OnItemClickListener {

		/**
		 * Lets getView find the photo ImageView inside a new or recycled item.
		 */
		private static final int PHOTO_PIC_ID = 33;
		/**
		 * Decoded thumbnails keyed by svid. Weak references let the collector reclaim bitmaps, and
		 * getView reloads any that were cleared.
		 */
		private HashMap<String, WeakReference<Bitmap>> mPhotos = new HashMap<String, WeakReference<Bitmap>>();

		private Scenes mScenes;


		public GalleryAdapter(Context context) {
			super();
		}

		/**
		 * Resizes and restyles the given view in place: 62 dp with the pressed frame for the
		 * focused scene, 52 dp with the normal frame for the others.
		 */
		private ImageView createOnePhoto(View parent, boolean isCurrent) {
			ImageView photo = (ImageView) parent;
			int len = 0;
			if (isCurrent) {
				len = SystemUtil.dip2px(sContext, 62);
			} else {
				len = SystemUtil.dip2px(sContext, 52);
			}
			LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams(len, len);
			photo.setLayoutParams(photoParam);
			if (isCurrent) {
				photo.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.getInstance().getResBitmap("street_pic_press.png")));
			} else {
				photo.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.getInstance().getResBitmap("street_pic_normal.png")));
			}
			return photo;
		}

		/**
		 * Wraps a tagged ImageView in a LinearLayout with 2 dp side padding. The 1.5 dp photo
		 * padding leaves the background frame visible around the image.
		 */
		private View createPhotoItem() {
			LinearLayout bg = new LinearLayout(sContext);
			bg.setPadding(SystemUtil.dip2px(sContext, 2), 0,
					SystemUtil.dip2px(sContext, 2), 0);
			ImageView photo = new ImageView(sContext);
			photo.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.getInstance().getResBitmap("street_pic_normal.png")));
			photo.setId(PHOTO_PIC_ID);
			LinearLayout.LayoutParams photoParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			photoParam.gravity = Gravity.CENTER;
			photo.setScaleType(ImageView.ScaleType.FIT_XY);
			int padding = SystemUtil.dip2px(sContext, 1.5f);
			photo.setPadding(padding, padding, padding, padding);

			bg.addView(photo, photoParam);
			return bg;
		}

		/**
		 * index is the adapter position, not the scene index, because refresh redraws that gallery
		 * item. A failed decode returns false and exceptions are ignored, so the thumbnail stays
		 * blank until a later getView asks again.
		 */
		private void loadPhoto(Scene scene, final int index) {
			final String svid = scene.svid;
			StreetLoader.getInstance().loadScenePhoto(svid, new IStreetLoaderObserver() {
				@Override
				public boolean onData(byte[] data) {
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bm != null) {
						loadPhotoImpl(svid, bm, index);
						return true;
					} else {
						return false;
					}
				}

				@Override
				public void onException(Exception exception) {

				}

				@Override
				public boolean onInputStream(InputStream in) {
					Bitmap bm = BitmapFactory.decodeStream(in);
					if (bm == null) {
						return false;
					} else {
						loadPhotoImpl(svid, bm, index);
						return true;
					}
				}
			});
		}

		/**
		 * Posting to the gallery keeps the cache update and the refresh on the UI thread,
		 * whichever thread the loader calls back on.
		 */
		private void loadPhotoImpl(final String svid, final Bitmap bm, final int index) {
			mGallery.post(new Runnable() {
				@Override
				public void run() {
					WeakReference<Bitmap> softBm = new WeakReference<Bitmap>(bm);
					mPhotos.put(svid, softBm);
					mGallery.refresh(index);
				}
			});
		}

		@Override
		public int getCount() {
			// Example: four scenes give five items, the exit tile plus four thumbnails.
			return mScenes == null ? 0 : mScenes.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * After onDestory clears sContext, a request without a recycled view returns null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				if (sContext == null) {
					return v;
				}
				v = createPhotoItem();
			} else {
				v = convertView;
			}

			if (position == 0) {
				ImageView photo = createOnePhoto(v.findViewById(PHOTO_PIC_ID), false);
				photo.setScaleType(ImageView.ScaleType.CENTER);
				photo.setImageBitmap(BitmapLoader.getInstance().getResBitmap("ic_exit.png"));
			} else {
				int index = position - 1;
				boolean isCurrent = mScenes.isFocus(index);
				ImageView photo = createOnePhoto(v.findViewById(PHOTO_PIC_ID), isCurrent);
				photo.setScaleType(ImageView.ScaleType.FIT_XY);
				// Clears the image first, so a recycled item does not show the previous scene's
				// photo while the new one loads.
				photo.setImageBitmap(null);
				Scene scene = mScenes.getScene(index);
				WeakReference<Bitmap> softBm = mPhotos.get(scene.svid);
				Bitmap bm = null;
				// bm is assigned only when a reference exists. A missing or cleared reference
				// starts an asynchronous load.
				if (softBm == null || (bm = softBm.get()) == null) {
					loadPhoto(scene, position);
				} else {
					photo.setImageBitmap(bm);
				}
			}
			return v;
		}

		/**
		 * Clicks are ignored while the spinner is shown. The exit tile leaves the current scene;
		 * any other tile moves focus to that scene, shows the spinner and loads it.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (mProgressBar.isShown()) {
				//加载过程中，不允许操作
				return;
			}
			if (position == 0) {
				moveToExitSvid();
			} else {
				int index = position - 1;
				Scene scene = mScenes.getScene(index);
				mScenes.setFocus(index);
				mGallery.setSelection(index);
				mProgressBar.setVisibility(VISIBLE);
				String svid = scene.svid;
				FootholdMgr.getInstance().startStreetBySvid(svid);
			}
		}

		/**
		 * Replaces the scene list, rebuilds the gallery items and scrolls to the focused scene.
		 */
		public void setData(Scenes allScenes) {
			mScenes = allScenes;
			mGallery.populate();
			mGallery.setSelection(allScenes.getFocusIndex());
		}

	}
}
