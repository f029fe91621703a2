/*
 * Runs a camera preview and decodes codes in it with a native decoder. When the surface is
 * created, the camera is opened and bound to it. When the surface changes, preview size, format,
 * focus and decoder are set up, the preview starts, and two timers begin: one posts focus requests
 * to the handler, the other hands the latest frame to the single decode thread whenever no decode
 * is running. Decoder results come back as handler messages: a miss asks the camera for one more
 * frame, and a hit opens the result screen and closes this one.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qbar.CameraDecoder;
import com.tencent.qbar.CameraHelper;
import com.tencent.qbar.QbarNative;
import com.tencent.qbar.ScanFrameView;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own focus, preview-frame and surface callback. isDecoding is set on the decode
 * timer's thread and cleared in the handler, while previewStopped makes the handler drop messages
 * once the surface is gone.
 */
@SuppressWarnings({ "deprecation", "ResultOfMethodCallIgnored" })
public class QrScanActivity extends Activity implements Camera.AutoFocusCallback,
        Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera camera;
	private Camera.Parameters cameraParams;
	private SurfaceView surfaceView;
	private ImageView scanImage;
	private RelativeLayout cameraRoot;
	private SurfaceHolder surfaceHolder;
	private ScanFrameView scanFrameView;
	private int screenWidth, viewHeight;
	// 的屏幕预览值
	private int previewWidth, previewHeight;
	// 用于控制重复自动对焦
	private TimerTask autoFocusTask;
	private Timer autoFocusTimer;
	private TextView hintText;
	private int cameraFacing;
	private int displayOrientation;
	private boolean cameraAvailable;
	private TimerTask decodeTask;
	private Timer decodeTimer;
	private ExecutorService decodeExecutor;
	private boolean isDecoding = false;
	private boolean previewStopped = false;

	// previewData holds the last frame delivered by onPreviewFrame, and the decode timer passes it
	// on; frameBuffer and snapshotData are only set to null in initViews.
	public byte[] frameBuffer, previewData, snapshotData;
	public QbarNative qbarDecoder = new QbarNative();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_qr_scan);
		// The camera is probed first, so the native libraries, views, surface callback and
		// executor are set up only when a camera opens; otherwise onResume shows a hint and
		// finishes.
		cameraAvailable = isCameraAvailable();
		if (cameraAvailable) {
			System.loadLibrary("stlport_shared");
			System.loadLibrary("QrMod");
			initViews();
			setupSurfaceCallback();
			// 创建一个单线程执行器
			decodeExecutor = Executors.newFixedThreadPool(1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!cameraAvailable) {
			TipsToast.getInstance().showSmileAlways("请打开摄像头权限");
			finish();
		}
	}

	// Any exception while opening the camera or writing back its own parameters means unavailable.
	// The probe camera is released in either case, so surfaceCreated can open it again.
	private boolean isCameraAvailable() {
		boolean available = true;
		Camera camera = null;
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			camera.setParameters(parameters);
		} catch (Exception e) {
			available = false;
		}
		if (camera != null) {
			camera.release();
		}
		return available;
	}

	public void initViews() {
		HouseTitleBar title = (HouseTitleBar) findViewById(R.id.activity_qr_scan_title_bar);
		title.setTitleText(getString(R.string.home_scan_scan));
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		surfaceView = (SurfaceView) findViewById(R.id.surfaceview_preview);
		cameraRoot = (RelativeLayout) findViewById(R.id.camera_root);
		scanImage = (ImageView) findViewById(R.id.scan_iv);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		float titleBarHeight = getResources().getDimension(R.dimen.title_bar_height);
		// Height left for the scan area, e.g. 1920 - 144 (title bar) - 72 (status bar) = 1704 px.
		viewHeight = displayMetrics.heightPixels
				- (int)titleBarHeight
				- DeviceInfoUtils.getStatusBarHeight(QrScanActivity.this);
		scanFrameView = new ScanFrameView(this, screenWidth, viewHeight);
		scanFrameView.invalidate();
		// The scan image takes the frame's size and custom top and is centred horizontally, so it
		// lines up with the frame view added at child index 1.
		Rect rect = scanFrameView.getFrameRect();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		params.topMargin = scanFrameView.getCustomTop();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scanImage.setLayoutParams(params);
		cameraRoot.addView(scanFrameView, 1);

		hintText = (TextView) findViewById(R.id.textview_hint);
		cameraFacing = CameraHelper.getCameraId(2);
		displayOrientation = 0;
		frameBuffer = null;
		snapshotData = null;
	}

	private void setupSurfaceCallback() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void onAutoFocus(boolean arg0, Camera arg1) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera arg1) {
		previewData = data;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int format, int width, int height) {
		Log.i("TAG", "surfaceChanged");
		if (camera != null) {
			displayOrientation = CameraHelper.getDisplayOrientation(QrScanActivity.this, cameraFacing, camera);
			camera.setDisplayOrientation(displayOrientation);
			cameraParams = camera.getParameters();
			// 获得比最接近屏幕尺寸的数值作为相机预览的尺寸
			List<Camera.Size> previewSizes = cameraParams.getSupportedPreviewSizes();
			previewWidth = previewSizes.get(0).width;
			previewHeight = previewSizes.get(0).height;
			// Walks the sizes after the first and takes the first one whose width/height is at
			// least as close to viewHeight/screenWidth as the first size's, then stops; if none
			// qualifies, the first size stays. Example with 1704/1080 ≈ 1.578: 1920x1080 (gap
			// 0.200) starts, 1280x960 (gap 0.245) is skipped, and 1280x720 (gap 0.200) ties and is
			// taken.
			for (int n = 1; n < previewSizes.size(); n++) {
				boolean larger = Math.abs((double)previewWidth / previewHeight - (double)viewHeight / screenWidth) >= Math.abs((double)previewSizes.get(n).width / previewSizes.get(n).height - (double)viewHeight / screenWidth);
				if (larger) {
					previewWidth = previewSizes.get(n).width;
					previewHeight = previewSizes.get(n).height;
					Log.v("TAG", "preWidth:"+previewWidth+"preHeight:"+previewHeight);
					break;
				}
			}
			cameraParams.setPreviewSize(previewWidth, previewHeight);
			cameraParams.setPreviewFormat(ImageFormat.NV21);
			if (CameraHelper.isAutoFocusSupported(cameraParams)) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			// 设置二维码解码参数
			qbarDecoder.init(2, 0, 0, "ANY", "UTF-8");
			// 设置二维码识别类型
			int[] symbolType = { 0, 2 };
			qbarDecoder.setReaders(symbolType, symbolType.length);
			camera.setParameters(cameraParams);
			// Delivers only the next frame; the handler re-arms it after each miss, so previewData
			// changes once per decode attempt.
			camera.setOneShotPreviewCallback(QrScanActivity.this);
			// If binding or starting the preview throws, neither timer starts, so no focus or
			// decode requests follow.
			try {
				camera.setPreviewDisplay(arg0);
				camera.startPreview();
				startAutoFocus();
				startDecodeTimer();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If opening fails the activity finishes, and setPreviewDisplay below then throws on the
		// null camera and lands in its catch. Resetting previewStopped lets the handler work again
		// after an earlier surfaceDestroyed.
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
			previewStopped = false;
		}
		try {
			// 绑定一个surfaceHolder实例
			camera.setPreviewDisplay(holder);
		} catch (Exception e) {
			camera = null;
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("TAG", "surfaceDestroyed");
		// Set first so focus or decoder messages still queued are dropped, as the camera is
		// released below.
		previewStopped = true;
		if (autoFocusTimer != null) {
			autoFocusTimer.cancel();
			autoFocusTimer = null;
		}

		if (autoFocusTask != null) {
			autoFocusTask.cancel();
			autoFocusTask = null;
		}

		if (decodeTimer != null) {
			decodeTimer.cancel();
			decodeTimer = null;
		}

		if (decodeTask != null) {
			decodeTask.cancel();
			decodeTask = null;
		}

		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (cameraAvailable) {
			// Released on the decode thread, after any decode still queued or running there.
			decodeExecutor.execute(new Runnable() {
				@Override
				public void run() {
					qbarDecoder.release();
				}
			});
			decodeExecutor.shutdown();
		}
		// Pending focus and decoder messages are removed so none run after destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	// 控制图像的自动调焦
	public void startAutoFocus() {
		// Non-daemon timer: first focus request after 100 ms, then every 1500 ms, until
		// surfaceDestroyed cancels it.
		autoFocusTimer = new Timer(false);
		autoFocusTask = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2;
				// 通过handler发送消息到主线程进行聚焦
				handler.sendMessage(msg);
			}
		};
		autoFocusTimer.schedule(autoFocusTask, 100, 1500);
	}

	public void startDecodeTimer() {
		// First tick after 800 ms, then every 200 ms. The isDecoding check keeps at most one
		// CameraDecoder queued or running on the decode thread.
		decodeTimer = new Timer(false);
		decodeTask = new TimerTask() {
			@Override
			public void run() {
				if (!isDecoding) {
					isDecoding = true;
					decodeExecutor.execute(new CameraDecoder(handler, previewData, previewWidth, previewHeight, qbarDecoder));
				}
			}
		};
		decodeTimer.schedule(decodeTask, 800, 200);
	}

	// =================================================================================
	// 扫码结果及提示信息
	public WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what 1 carries a decode result in arg1 (1 found, 0 not found); what 2 comes from the
			// focus timer.
			if (!isFinishing() && !previewStopped) {
				switch (msg.what) {
					case 1:
						switch (msg.arg1) {
							case 1:
								hintText.setText(R.string.text_detect);
								scanFrameView.invalidate();
								handleScanResult(msg.getData());
								break;
							case 0:
								hintText.setText(R.string.scan_text);
								isDecoding = false;
								scanFrameView.invalidate();
								// Clearing isDecoding and asking for one new frame lets the next
								// decode tick run on fresh data.
								camera.setOneShotPreviewCallback(QrScanActivity.this);
						}
						break;
					case 2:
						try {
							camera.autoFocus(QrScanActivity.this);
						} catch (RuntimeException e) {
							e.printStackTrace();
							finish();
						}
				}
			}
			return true;
		}
	});

	// The decoded text is read from dataInfo. If it is empty, a failure toast is shown; otherwise
	// the result screen receives it under result, together with every bundle entry. Either way
	// this activity finishes.
	public void handleScanResult(Bundle bundle) {
		isDecoding = false;
		String result = bundle.getString("dataInfo");
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", result);
			resultIntent.putExtras(bundle);
			resultIntent.setClass(this, CodeScanResultActivity.class);
			startActivity(resultIntent);
		}
		finish();
	}
}
