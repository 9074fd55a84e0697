/*
 * Scans a QR code from the camera or from an image picked in DecodeImageActivity and acts on its
 * text. The camera opens in initCamera once a surface exists, reached from onResume or
 * surfaceCreated, and CaptureActivityHandler then decodes and calls handleDecode. Both paths end
 * in onDecodeSuccess, which either returns the text to the caller or sends it to the server as
 * request 1050. onTaskResult then branches on the returned type: show a dialog, bind a device
 * (request 1027), return content, open a URI, or request partnership (request 1146).
 */
package com.solverex.activity.qrscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.BecomePartnerBean;
import com.solverex.task.bean.ScanQrCodeBean;
import com.solverex.util.LogUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 扫描主页面
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public final class CaptureActivityPortrait extends BaseTaskActivity implements
		SurfaceHolder.Callback, OnClickListener {

	private static final String TAG = CaptureActivityPortrait.class
			.getSimpleName();
	public static String fromtag;

	private static final long VIBRATE_DURATION = 200L;

	private static final float BEEP_VOLUME = 0.10f;
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<>(
			5);

	static {
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES
				.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES
				.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}

	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera at
	 * once or wait for the callback.
	 */
	private boolean hasSurface;
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep = true;
	/**
	 * Read from launch extras and 0 without them; 1 makes onDecodeSuccess return the text instead
	 * of querying the server.
	 */
	private int tag;

	private Button mButtonChangeLaser;
	/**
	 * Set by handleDecode and cleared by resetStatusView; back uses it to choose between
	 * restarting the scan and finishing.
	 */
	private Result lastResult;
	private Source source;
	private String returnUrlTemplate;

	private CommonTextDialog mDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_button:
			back();
			break;
		case R.id.common_title_operat_text:
			// Request code 4 routes the picked image's decoded text to onActivityResult.
			Intent intent = new Intent(this, DecodeImageActivity.class);
			startActivityForResult(intent, 4);
			break;

		default:
			break;
		}
	}

	/**
	 * The middle test groups as (source neither NONE nor ZXING_LINK) or lastResult null. With
	 * source NONE, as onResume sets it, a stored result is cleared and message 2227 goes to the
	 * handler; with no stored result the activity finishes. A decode from a picked image never
	 * sets lastResult, so that path finishes.
	 */
	private void back() {
		if (source == Source.NATIVE_APP_INTENT) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (source != Source.NONE && source != Source.ZXING_LINK
				|| lastResult == null) {
			finish();
		} else {
			// 已有扫描结果时恢复界面并重新开始扫描
			resetStatusView();
			if (handler != null) {
				// handler is null between onPause and the next initCamera, so the message is
				// skipped then.
				handler.sendEmptyMessage(2227);
			}
		}
	}

	/**
	 * Sources for the camera intent.
	 */
	private enum Source {
		/**
		 * Launched from the native app.
		 */
		NATIVE_APP_INTENT,
		/**
		 * Searching for a product. Took a picture and started a search job not
		 * yet finished.
		 */
		PRODUCT_SEARCH_LINK,
		/**
		 * Launched from a bar code link into a web page.
		 */
		ZXING_LINK,
		/**
		 * Searching or displaying a result from within the app.
		 */
		NONE
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * OnCreate中初始化一些辅助类，如InactivityTimer（休眠）
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_qr_scan);


		findViewById(R.id.titlebar_left_button).setOnClickListener(this);
		findViewById(R.id.common_title_operat_text).setOnClickListener(this);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		// This single CameraManager is shared by the viewfinder and the CaptureActivityHandler
		// built in initCamera.
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);

		handler = null;
		lastResult = null;
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// A missing key yields 0, leaving server mode on.
		if (getIntent().getExtras() != null) {
			tag = getIntent().getExtras().getInt(
					CaptureActivityPortrait.fromtag);
		}
	}

	/**
	 * OnResume中Camera的打开和SurfaceView的初始化工作；
	 * 同时初始化提示音，并设置默认状态。
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 保证重新进入的时候，有控件显示状态
		resetStatusView();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent or vibrate ringer mode turns the beep off; vibration still happens on each scan.
		if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Reset on every resume, so back always treats the screen as in-app scanning.
		source = Source.NONE;
		decodeFormats = null;
		characterSet = null;

		initBeepSound();

		inactivityTimer.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before closeDriver releases the camera; nulling it lets
		// initCamera build a fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				// Any exception from dismissing is printed and ignored so pausing continues.
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 扫描成功，处理反馈信息
	 * 
	 * @param rawResult
	 * @param barcode
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Keeps the inactivity timer alive and hides the viewfinder until resetStatusView shows it
		// again.
		inactivityTimer.onActivity();
		lastResult = rawResult;
		viewfinderView.setVisibility(View.GONE);
		String content = rawResult.getText();
		playBeepSoundAndVibrate();
		onDecodeSuccess(content);
	}

	/** 初始化声音。 如果资源不存在则将引起JAVA异常。 */
	private void initBeepSound() {
		// At most one player per instance, none when beeping is off; if the raw beep fails to load
		// the player is dropped and scans stay silent.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the same prepared player can start again on the next
			// scan.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Both onResume and surfaceCreated can reach here; this check stops a second open.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// onPause clears the handler, so a new one is made only after a pause or on first
			// open.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
			}
		} catch (IOException ioe) {
			// Any failure opening the camera shows a dialog whose button or cancel finishes the
			// activity.
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 程序选择的图片进行解析
		if (requestCode == 4) {
			// A null intent is ignored silently; an empty result string shows a decode-failed
			// toast.
			if (data != null) {
				String url = data.getStringExtra("result");
				if (!TextUtils.isEmpty(url)) {
					playBeepSoundAndVibrate();
					onDecodeSuccess(url);
				} else {
					showToast(R.string.qr_decode_failed);
				}
			}
		}
	}

	/**
	 * 解析成功，提交扫描内容
	 */
	private void onDecodeSuccess(String content) {
		LogUtils.logInfo("qr onDecodeSuccess = " + content);
		// Caller mode: result code 3 carries the text under content and no server request is made.
		if (tag == 1) {
			Intent intent = new Intent();
			intent.putExtra("content", content);
			setResult(3, intent);
			finish();
			return;
		}
		showProgressDialog();
		// Sends the scanned text with the current care id; the reply arrives in onTaskResult as
		// action 1050.
		requestAsync(1050, "HomePage/QRCode", ScanQrCodeBean.class,
				"qrcode", content,
				"careid", AccountSession.getInstance().getCareId());
	}

	/**
	 * 死亡弹框
	 */
	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	/** 按键事件监听。 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and routed to back(), so it restarts scanning when a camera result is
		// stored.
		case KeyEvent.KEYCODE_BACK:
			back();
			return true;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Handle these events so they don't launch the Camera app
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理完毕后应该对控件状态进行恢复
	 */
	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	@Override
	public void onTaskResult(int actionId, Object param, BaseBean result) {
		super.onTaskResult(actionId, param, result);
		switch (actionId) {
		case 1050:
			dismissProgressDialog();
			if (result.isStatusSuccess()) {
				ScanQrCodeBean retBean = (ScanQrCodeBean) result;
				ScanQrCodeBean.Data data = retBean.getData();
				// A type with no case below leaves the activity open with the progress dialog
				// already dismissed.
				switch (data.getType()) {
				case 0: // 显示结果
					// The dialog is rebuilt for each result and cannot be cancelled, so only its
					// button closes it, which then calls back(). onPause also dismisses it.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					if (mDialog == null) {
						mDialog = CommonDialogUtils.showCommonDialogText(this,
								null, data.getContent(), getString(R.string.ok),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										mDialog.dismiss();
										back();
									}
								});
						mDialog.setCancelable(false);
					}
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
					break;
				case 1: // 保存设备
					// 请求绑定设备接口，如果返回成功，则回到首页主界面
					requestAsync(1027,
							"BindedDeviceOperate/BindedDevice",
							BaseBean.class,
							"careid",
							AccountSession.getInstance().getCareId(),
							"deviceid",
							data.getContent());
					showProgressDialog();
					return;
				case 2:
					// Returns the server's content with RESULT_FIRST_USER and closes the scanner.
					Intent intent = new Intent();
					intent.putExtra("content", data.getContent());
					setResult(Activity.RESULT_FIRST_USER, intent);
					finish();
					return;
				case 3: // 页面跳转
					// Opens the content with any activity that views that URI; the scanner stays
					// open behind it.
					Uri uri = Uri.parse(data.getContent());
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					break;
				// The content is sent as valtoken and the answer arrives as action 1146.
				case 4: // 成为合伙人
					requestAsync(1146,
							"Fx/BecomePartner", BecomePartnerBean.class,
							"valtoken", data.getContent());
					showProgressDialog();
					return;
				}
			} else {
				// A failed 1050 reply shows the server message and closes the scanner.
				showToast(result.getMsg());
				finish();
			}
			break;
		case 1027:
			dismissProgressDialog();
			// The message is shown on both outcomes; only success broadcasts the refresh and sets
			// result code 2, and the scanner closes either way.
			showToast(result.getMsg());
			if (result.isStatusSuccess()) {
				// 发送广播，通知首页刷新数据
				Intent intent = new Intent("ACTION_REFRESH_HOME_DATA");
				sendBroadcast(intent);
				// 并在扫描返回的时候，返回结果码，首页的刷新动态注册过滤
				setResult(2);
			}
			finish();
			break;
		case 1146:
			dismissProgressDialog();
			// The scanner closes on every outcome; status 1 opens the returned content as a page
			// URL in HtmlActivity, any other status shows the returned message.
			finish();
			if (result.isStatusSuccess()) {
				BecomePartnerBean bean = (BecomePartnerBean) result;
				if (bean.getData().getStatus() == 1) {
					Intent intent = new Intent(mContext, HtmlActivity.class);
					intent.putExtra("WEBVIEW_URL", bean.getData()
							.getContent());
					startActivity(intent);
				} else {
					showToast(bean.getData().getMsg());
				}
			} else {
				showToast(result.getMsg());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Get the camera manager used to access the Android camera.
	 * 
	 * @return the CameraManager that can be used to access the camera
	 */
	public CameraManager getCameraManager() {
		return cameraManager;
	}

}
