/*
 * QR code scanning screen. onCreate sets up the camera manager and the inactivity timer. The
 * camera opens when a preview surface exists, and a ScanCodeActivityHandler is then created for
 * it. onPause stops that handler and closes the camera driver, and onDestroy shuts down the timer
 * and releases the beep player. handleDecode takes a decoded Result: a non-empty text opens
 * CodeScanResultActivity, and this screen finishes either way.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.zxing.camera.CameraManager;
import com.tencent.qqhouse.zxing.decoding.InactivityTimer;
import com.tencent.qqhouse.zxing.decoding.ScanCodeActivityHandler;
import com.tencent.qqhouse.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描
 * 
 */
public class CodeScanActivity extends BaseActivity implements SurfaceHolder.Callback {

	private ViewfinderView viewfinderView;

	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;

	/**
	 * Reset to null on each resume, together with characterSet, and passed as is to the scan
	 * handler.
	 */
	private Vector<BarcodeFormat> decodeFormats;

	private String characterSet;

	private InactivityTimer inactivityTimer;

	private MediaPlayer beepPlayer;

	/**
	 * Set again on every resume; false when the ringer mode is not normal.
	 */
	private boolean playBeep;

	private boolean vibrate;

	/**
	 * Created only after the camera driver opens, and cleared in onPause so that the next open
	 * builds a new one.
	 */
	private ScanCodeActivityHandler scanHandler;

	private Button backButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_scan_code);
	    findViews();
	    setupListeners();
	    initManager();
    }

    private void initManager() {
		CameraManager.init(getApplicationContext());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	private void setupListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CodeScanActivity.this.finish();
			}
		});
	}

	private void findViews() {
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		backButton = (Button) findViewById(R.id.btn_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that outlived the pause won't trigger surfaceCreated again, so the camera is
		// opened here directly.
		if (hasSurface) {
			openCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// The push-buffer type is needed for camera preview on older Android versions and is
			// ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(CodeScanActivity.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the driver closes; openCamera creates a new
		// one on the next open.
		if (scanHandler != null) {
			scanHandler.quitSynchronously();
			scanHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Gives the inactivity timer activity and beeps or vibrates first. An empty text shows a
	 * toast; any other text goes to CodeScanResultActivity as the extra named result.
	 */
	public void handleDecode(Result obj) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = obj.getText();
		if (resultString.equals("")) {
			Toast.makeText(CodeScanActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			resultIntent.setClass(CodeScanActivity.this, CodeScanResultActivity.class);
			startActivity(resultIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		}
		finish();
	}

	/**
	 * Any IO or runtime failure while opening is swallowed and no handler is created, so scanning
	 * does not start.
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (scanHandler == null) {
			scanHandler = new ScanCodeActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation, so an extra callback can't open it twice.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return scanHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built once and only while beeping is on; if loading fails it is released
		// and left null, so playBeepAndVibrate then skips the sound.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = null;
			try {
				file = getResources().openRawResourceFd(R.raw.beep);
				// Offset and length are required because the raw resource descriptor points into
				// the packaged file, not at a separate file.
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer.release();
				beepPlayer = null;
			} finally {
				// The descriptor is closed whether or not prepare succeeded.
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200);
		}
	}

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
		}
	};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitWithSlide();
    }

	/**
	 * Finishes with the scale-in and slide-out transition.
	 */
	final void exitWithSlide() {
		finish();
		overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
	}

}
