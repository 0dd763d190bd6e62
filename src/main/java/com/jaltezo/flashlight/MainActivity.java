/*
 * Runs a flashlight screen that lights the camera flash in torch mode or, when the device reports
 * a flash but the camera could not be opened, a full-screen view as a fallback. The on/off
 * button's selected state is the master switch: fLToggle lights or darkens, and the Handler-posted
 * mRunnable re-toggles it for strobe or SOS levels picked on LevelView, with GearView's selected
 * state holding the current blink phase. Pause cancels the pending tick, and resume or restart
 * restore light and timer after a short delay. Destroy releases the SoundPool and camera and kills
 * the process, and a back press can first show a rating dialog.
 */
package com.jaltezo.flashlight;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaltezo.flashlight.view.GearView;
import com.jaltezo.flashlight.view.LevelView;
import com.smartads.Plugins;
import com.smartads.ads.AdBannerType;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
	private Handler mHandler = new Handler();
	/**
	 * 1 means steady light, 2 to 10 a strobe whose phase lasts 1200 - level*100 ms, and 11 the SOS
	 * pattern; isSos maps level 0 to 11.
	 */
	private int sosLevel = 1;
	/**
	 * Stays 0 if the setting is missing, because init swallows that exception.
	 */
	private int backlight; // 用以保存手机原始背光值
	private GearView gearView;
	/**
	 * True while the blink timer runs for a strobe or SOS level; set by isSos and read by
	 * mRunnable.
	 */
	private boolean sosing = false;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.Parameters parameters;
	private Button flSwitch;
	private View soundBtn;
	private SoundPool mSoundPool;
	private int soundId;
	private boolean isSound;
	private boolean mIsAdshow = false;
	private AlertDialog.Builder builder;
	/**
	 * Set by open and cleared by close, so fLToggle(true) neither reopens nor reschedules while
	 * the light is already on.
	 */
	private boolean mIsOpen = false;
	private LevelView mLevel_view = null;
	private ImageView mLight_img;
	private View mScreenFlash;
	private final String CATEGORY = "InApp";
	private final String PLAY_ACTION = "AppPlayAction";
	private final String CAMERA = "CameraAction";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make the screen is always on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 将手机屏幕亮度调到100%
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The override applies only to this window; the system brightness setting is left as it
		// was.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);

		setContentView(R.layout.activity_main);
		// 初始化广告
		if (FlashLightApp.isAdEnable) {
			Plugins.onCreate(this);
			// 添加底部的Banner
			Plugins.adRequestBanner(MainActivity.this,AdBannerType.CENTER_BOTTOM);
			// The banner is moved one second later, once the decor view has been laid out and has
			// a real height.
			getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					/** 将原来在xml中的布局，设置为还在底部 */
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					Display displayCompat = getWindowManager().getDefaultDisplay();
					int height = displayCompat.getHeight();
					int height2 = getWindow().getDecorView().getHeight();
					lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// The margin is the gap between display and decor heights, e.g. 1920 and 1794
					// give 126 pixels, lifting the banner by that amount.
					lp.bottomMargin = Math.abs(height - height2);
					Plugins.setBannerPosition(MainActivity.this, lp);

				}
			}, 1000);
		}
		// findViews must run before init, which uses every view it looks up.
		findViews();
		init();
	}

	private void findViews() {
		gearView = (GearView) this.findViewById(R.id.topGear);
		flSwitch = (Button) this.findViewById(R.id.on_off);
		soundBtn = this.findViewById(R.id.sound);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview);
		mHolder = mSurfaceView.getHolder();
		mLight_img = (ImageView) findViewById(R.id.light_img);
		mLevel_view = (LevelView) findViewById(R.id.level_view);
		mScreenFlash = findViewById(R.id.screen_flash);

	}

	private void init() {

		try {
			backlight = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		// A failed open leaves mCamera null, so later open and close calls use the screen view
		// instead.
		prepareCamera();

		// Add click listener
		flSwitch.setOnClickListener(this);

		mLevel_view.setmLevelListener(new LevelView.LevelListener() {
			@Override
			public void LevelAction(final int level) {

				playSound();
				isSos(level);

			}
		}, gearView);
		gearView.setmScrollListestener(new GearView.onScrollListener() {

			@Override
			public void onScroll(int action, float distance,
					float currentX) {

				mLevel_view.upDateView(action, distance, currentX);
			}
		});

		soundBtn.setOnClickListener(this);

		// At most one stream plays at a time.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

		soundId = mSoundPool.load(this, R.raw.btnclick, 1);

		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Sound starts unselected, so this turns it on and plays the click.
		soundToggle();
		// Only the switch state is set here; the light itself comes on when onResume's delayed
		// task calls fLToggle.
		flSwitch.setSelected(true);
		playSound();
		flSwitch.postDelayed(new Runnable() {

			@Override
			public void run() {
				Plugins.showGameAd(MainActivity.this, 0);
				Plugins.showGameAd(MainActivity.this, 1);
			}
		}, (new Random().nextInt(5) + 1) * 1000);
	}
	
	/* on / off 闪光灯按钮 */
	public void fLToggle(boolean offon) {
		// Without the flash feature nothing changes, so the screen fallback only appears when the
		// feature exists but the camera failed to open.
		if (!deviceHasFlashlight())
			return;
		if (offon == false) {
			mLight_img.setVisibility(View.GONE);
			close();
			// Turning off also drops the pending tick; mRunnable reposts it with sos() right after
			// this call.
			mHandler.removeCallbacks(mRunnable);
		} else {
			mLight_img.setVisibility(View.VISIBLE);
			if (!mIsOpen) {
				open();
				// Schedules the next tick only on the off-to-on transition.
				sos();
			}
		}
	}
	private void close() {
		if (mCamera != null) {
			try {
				parameters = mCamera.getParameters();
				// Only a camera in torch mode is switched off; errors are printed and mIsOpen is
				// still cleared.
				if (parameters.getFlashMode().equals(
						Camera.Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			
			mScreenFlash.setVisibility(View.GONE);
		}
		mIsOpen = false;
	}
	public void prepareCamera() {
		// Opens the camera once; on failure cameraUseing shows the in-use dialog.
		if (deviceHasFlashlight() && mCamera == null) {
			try {
				mCamera = Camera.open();

				Log.v("ObjectCode", "LedCamera:whyCamera=" + mCamera.hashCode());

			} catch (Exception e) {
				e.printStackTrace();
				cameraUseing();
			}

		}
	}

	private void open() {
		if (mCamera != null) {
			mScreenFlash.setVisibility(View.GONE);
			if (mHandler == null)
				mHolder = mSurfaceView.getHolder();
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			try {
				// The preview is started on the surface before torch mode is set, and preview
				// errors are ignored so torch mode is still tried.
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception ex) {
			}

			try {
				parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			mScreenFlash.setVisibility(View.VISIBLE);
		}
		mIsOpen = true;
	}
	public void releaseCamera() {
		Log.d("Function", "releaseCamera");
		if (mCamera != null) {
			mCamera.release();
			// Clearing the field lets prepareCamera open it again and sends open and close to the
			// screen fallback meanwhile.
			mCamera = null;
		}
	}

	public void isSos(int level) {
		// E.g. level 0 becomes 11 (SOS) and level 1 means steady light.
		sosLevel = (level == 0 ? 11 : level);

		if (sosLevel == 1) {
			// release sos
			sosing = false;
			mHandler.removeCallbacks(mRunnable);

			// Stops blinking and reapplies the switch's steady state.
			fLToggle(flSwitch.isSelected());
			
		} else {
			// Only the first non-steady level starts the timer; later level changes just update
			// sosLevel, which the next sos() call reads for its delay.
			if (!sosing) {

				// open sos
				sosing = true;
				sos();
			}
		}
	}
	/**
	 * SOS Flash sequence
	 */
	private int[] mSosSequence = new int[] { 500, 500, 500, 1000, 1000, 1000,
			500, 500, 500 };
	/**
	 * Advances only after an off phase, so each entry times an on phase and the off phase after
	 * it: 500 on, 500 off, 500 on, and so on.
	 */
	private int mSosIndex = 0;

	public void sos() {
		mHandler.removeCallbacks(mRunnable);

		if (sosLevel == 11) {
			mHandler.postDelayed(mRunnable, mSosSequence[mSosIndex]);

		} else {

			// E.g. level 2 waits 1000 ms per phase and level 10 waits 200 ms.
			mHandler.postDelayed(mRunnable, 1200 - sosLevel * 100);
		}
	}

	// SOS 定时任务
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// 是否开定时
			if (flSwitch.isSelected()) {
				// 是否sos状态
				if (sosing) {
					// GearView's selected flag is the blink phase, flipped on every tick.
					gearView.setSelected(!gearView.isSelected());
					// 是打开还是关闭
					fLToggle(gearView.isSelected());
					// Must follow fLToggle, because turning off removes the pending callback and
					// this reposts it.
					sos();
					if (!gearView.isSelected() && sosLevel == 11) {
						mSosIndex = (mSosIndex + 1) % mSosSequence.length;
					}
				} else {
					// Outside SOS it just reapplies the switch state and does not reschedule.
					fLToggle(flSwitch.isSelected());
				}
			}
		}
	};

	public void soundToggle() {
		if (soundBtn.isSelected()) {
			soundBtn.setSelected(false);
			isSound = false;

		} else {
			soundBtn.setSelected(true);
			isSound = true;
			// The click plays only when sound is switched on.
			mSoundPool.play(soundId, 1, 1, 1, 0, 1f);
		}
		gearView.setIsSound(isSound);
	}

	public void playSound() {

		if (isSound) {
			if (mSoundPool != null && soundId != 0)
				mSoundPool.play(soundId, 1, 1, 1, 0, 1f);

		}
	}

	public void cameraUseing() {
		// mIsShowDialog is never cleared here, so each activity instance shows this dialog at most
		// once, while the analytics event is sent on every call.
		if (builder == null && !mIsShowDialog) {
			mIsShowDialog = true;
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			builder.setMessage(R.string.camera_useing);
			builder.setTitle(R.string.dialog_title);
			builder.setCancelable(false);
			builder.setNegativeButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder = null;
						}

					});
			builder.show();

		}
		Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY,
				CAMERA, "Camera not found!");
	}

	@SuppressWarnings("unused")
	private void setBrightness(int brightness) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Maps 0 to 100 onto window brightness 0.0 to 1.0, e.g. 50 gives 0.5.
		layoutParams.screenBrightness = brightness / 100.0f;
		getWindow().setAttributes(layoutParams);
	}

	public Boolean deviceHasFlashlight() {

		// Reports the flash feature only, not whether the camera can be opened.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		/* 当按钮开关点击时 */
		case R.id.on_off:
			setLightOffOn();
			
			// Both game ads are requested on every switch click.
			Plugins.showGameAd(MainActivity.this, 0);
			Plugins.showGameAd(MainActivity.this, 1);
			break;
		case R.id.sound:
			soundToggle();
			break;

		case R.id.head:
			Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY,
					PLAY_ACTION, "head click!");
			break;
		case R.id.dislike:
			Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY,
					PLAY_ACTION, "dislike click!");
			finish();
			// Finishing alone leaves the process alive, so it is ended here as well.
			System.exit(0);
			break;
		case R.id.rating:
			// The tag holds the dialog that showGooglePlay attached to this button.
			Dialog dialog = (Dialog) view.getTag();
			dialog.dismiss();
			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				// Reached when no app can open the market: URI.
				Toast.makeText(getApplicationContext(),
						getString(R.string.not_found_play), Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
			Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY,
					PLAY_ACTION, "rating click!");
			break;

		}

	}

	private void setLightOffOn() {
		flSwitch.setSelected(!flSwitch.isSelected());
		playSound();
		fLToggle(flSwitch.isSelected());
		// The next SOS run starts from the first entry of the sequence.
		mSosIndex = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Releases the camera before exiting the process, without a null check on the handler's
		// pending tick.
		if (mCamera != null)
			mCamera.release();
		mCamera = null;
		finish();
		System.exit(0);

	}

	private boolean mIsShowDialog = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While ShardUtils.isFirst reports true, back opens the rating dialog and consumes the
		// key, so onBackPressed is not reached.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && ShardUtils.isFirst(this)) {

			showGooglePlay();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showGooglePlay() {
		ShardUtils.setFirst(this);
		Dialog dialog = new Dialog(this, R.style.dialog);
		View contentview = LayoutInflater.from(this).inflate(
				R.layout.play_dialog_layout, null);
		contentview.findViewById(R.id.dislike).setOnClickListener(this);
		contentview.findViewById(R.id.rating).setOnClickListener(this);
		contentview.findViewById(R.id.rating).setTag(dialog);
		View head = contentview.findViewById(R.id.head);
		head.setOnClickListener(this);
		// Pulses from 0.8 to 1.2 scale around the view's top-left corner, one second each way,
		// reversing forever.
		final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.2f, 0.8f,
				1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0,
				ScaleAnimation.RELATIVE_TO_SELF, 0);
		animation.setDuration(1000);
		animation.setRepeatCount(ScaleAnimation.INFINITE);
		animation.setRepeatMode(ScaleAnimation.REVERSE);
		head.startAnimation(animation);

		dialog.setContentView(contentview);
		// Not cancelable, so the dialog closes only through its dislike or rating buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogs) {
				animation.cancel();
			}
		});
		Window window = dialog.getWindow();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Sizes the dialog window to the full display.
		window.setLayout(width, height);
		window.setWindowAnimations(R.style.dialog_anim);
		dialog.show();
	}
	

	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDestroy() {
		if (FlashLightApp.isAdEnable)
			Plugins.onDestroy(this);
		super.onDestroy();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		mHandler.removeCallbacks(mRunnable);
		UMGameAgent.onKillProcess(this);
		// Camera, sound and timer are released before the process is killed.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (flSwitch.isSelected()) {
			// Half a second after a restart with the switch on, the light is reopened and the tick
			// scheduled again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					open();
					sos();
				}
			}, 500);
		}

	}

	@Override
	protected void onResume() {
		if (FlashLightApp.isAdEnable)
			Plugins.onResume(this, "MainActivity");

		super.onResume();
		// 延迟恢复闪光灯状态
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The light is restored 200 ms after resume, the tick that onPause dropped is
				// scheduled again, and the SOS pattern restarts from its first entry.
				if (flSwitch.isSelected()) {
					fLToggle(flSwitch.isSelected());
					sos();
					mSosIndex = 0;
				}
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (FlashLightApp.isAdEnable)
			Plugins.onPause(this, "MainActivity");
		// Only the timer stops here; a lit torch stays on while paused.
		mHandler.removeCallbacks(mRunnable);
		if (!mIsAdshow) {

		}
	}

}
