/*
 * Launches the app through Launch under Robolectric and checks what a user sees and what the app
 * reports. Each test advances the main looper with idle to reach timed steps, then reads views,
 * window attributes, the camera flash mode through Launch.torch, the SoundPool shadow, and log
 * lines found by Launch.logged. Ad and analytics calls are checked only through their Plugins and
 * Analytics log tags. CameraInUse makes Camera.open fail so the no-camera path can be reached.
 */
package com.jaltezo.flashlight;

import static com.jaltezo.flashlight.Launch.idle;
import static com.jaltezo.flashlight.Launch.logged;
import static com.jaltezo.flashlight.Launch.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LightTest {

	@Test
	public void launchKeepsTheScreenOnAndTurnsTheTorchOnAfter200ms() throws Exception {
		// setup() runs create, start and resume, so the open event, Fabric and Facebook start-up
		// and the window flags are all expected to be in place by the time it returns.
		Activity activity = Launch.launch().get();
		assertTrue(logged("Analytics", "InApp/Openapp"));
		assertTrue(logged("Fabric", "with"));
		assertTrue(FacebookSdk.isInitialized());
		WindowManager.LayoutParams window = activity.getWindow().getAttributes();
		assertNotEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, window.screenBrightness, 0f);
		assertTrue(activity.findViewById(R.id.on_off).isSelected());
		assertTrue(activity.findViewById(R.id.sound).isSelected());
		View light = activity.findViewById(R.id.light_img);
		// Hidden at 150 ms and lit at 250 ms, so the torch is expected to come on between the two.
		idle(150);
		assertEquals(View.GONE, light.getVisibility());
		idle(100);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(activity));
		assertEquals(View.VISIBLE, light.getVisibility());
	}

	@Test
	public void adsAreOffOnlyOnAndroid51WithAListedBrandOrDevice() throws Exception {
		// onCreate runs again by hand so that each changed Build value is read afresh; SDK_INT is
		// static final, hence the reflection.
		FlashLightApp app = (FlashLightApp) RuntimeEnvironment.getApplication();
		try {
			// At the default SDK level the brand alone leaves ads on; at level 22 the device
			// hammerhead keeps them on and MAKO turns them off.
			ShadowBuild.setBrand("Xiaomi");
			app.onCreate();
			assertTrue(FlashLightApp.isAdEnable);
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
			ShadowBuild.setBrand("google");
			ShadowBuild.setDevice("hammerhead");
			app.onCreate();
			assertTrue(FlashLightApp.isAdEnable);
			ShadowBuild.setDevice("MAKO");
			app.onCreate();
			assertFalse(FlashLightApp.isAdEnable);
			// Launching at another level without a new onCreate keeps isAdEnable false, so no
			// Plugins call may be logged.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
			Launch.launch();
			assertFalse(logged("Plugins", "onCreate"));
			assertFalse(logged("Plugins", "adRequestBanner"));
			assertFalse(logged("Plugins", "onResume"));
		} finally {
			// isAdEnable is static, so it is restored here even when an assertion fails.
			FlashLightApp.isAdEnable = true;
		}
	}

	@Test
	public void switchClickTurnsTheTorchOffAndOnWithAClickSoundAndGameAds() throws Exception {
		Activity activity = Launch.launch().get();
		// The wait lets the torch come on first; clearing the played list keeps earlier sounds out
		// of the click check.
		idle(250);
		SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
		shadowOf(sounds).clearPlayed();
		View button = activity.findViewById(R.id.on_off);
		View light = activity.findViewById(R.id.light_img);
		button.performClick();
		assertFalse(button.isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(activity));
		assertEquals(View.GONE, light.getVisibility());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.btnclick));
		// One switch-off click sends game ad types 0 and 1. logged matches substrings, and the
		// activity's toString ties each line to this activity.
		assertTrue(logged("Plugins", "showGameAd " + activity + " 0"));
		assertTrue(logged("Plugins", "showGameAd " + activity + " 1"));
		button.performClick();
		assertTrue(button.isSelected());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(activity));
		assertEquals(View.VISIBLE, light.getVisibility());
	}

	@Test
	public void soundButtonTurnsTheClickSoundOffAndOn() throws Exception {
		Activity activity = Launch.launch().get();
		SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
		View sound = activity.findViewById(R.id.sound);
		sound.performClick();
		assertFalse(sound.isSelected());
		// Cleared after sound is off, so the next check sees only the switch click; the later
		// btnclick can then come only from turning sound back on.
		shadowOf(sounds).clearPlayed();
		activity.findViewById(R.id.on_off).performClick();
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.btnclick));
		sound.performClick();
		assertTrue(sound.isSelected());
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.btnclick));
	}

	/** A camera that another app holds: opening it fails, as Android's does. */
	@Implements(Camera.class)
	public static class CameraInUse {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = CameraInUse.class)
	public void withoutTheCameraADialogShowsAndTheScreenLightsUp() throws Exception {
		Activity activity = Launch.launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.camera_useing), shadowOf(dialog).getMessage().toString());
		assertTrue(logged("Analytics", "InApp/CameraAction/Camera not found!"));
		View screen = activity.findViewById(R.id.screen_flash);
		// After 250 ms the screen_flash view is shown in place of the torch, and the switch hides
		// it again.
		idle(250);
		assertEquals(View.VISIBLE, screen.getVisibility());
		activity.findViewById(R.id.on_off).performClick();
		assertEquals(View.GONE, screen.getVisibility());
	}

	@Test
	public void adPluginGetsTheBannerGameAdsAndTheLifecycle() throws Exception {
		ActivityController<? extends Activity> controller = Launch.launch();
		Activity activity = controller.get();
		assertTrue(logged("Plugins", "onCreate " + activity));
		assertTrue(logged("Plugins", "adRequestBanner " + activity + " CENTER_BOTTOM"));
		assertTrue(logged("Plugins", "onResume " + activity + " MainActivity"));
		assertFalse(logged("Plugins", "setBannerPosition"));
		assertFalse(logged("Plugins", "showGameAd"));
		idle(1000);
		// The banner's bottom margin must equal the gap between the display and window heights;
		// the trailing space keeps, say, a gap of 5 from matching a logged 50.
		int gap = Math.abs(activity.getWindowManager().getDefaultDisplay().getHeight()
				- activity.getWindow().getDecorView().getHeight());
		assertTrue(logged("Plugins", "margins=0,0,0," + gap + " "));
		idle(4000);
		assertTrue(logged("Plugins", "showGameAd " + activity + " 0"));
		assertTrue(logged("Plugins", "showGameAd " + activity + " 1"));
		controller.pause();
		assertTrue(logged("Plugins", "onPause " + activity + " MainActivity"));
		controller.stop().destroy();
		assertTrue(logged("Plugins", "onDestroy " + activity));
	}
}
