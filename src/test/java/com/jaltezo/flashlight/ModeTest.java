/*
 * Checks the mode changes made by dragging the gear view sideways and the light patterns each mode
 * gives. drag sends one touch gesture to topGear and then waits out the slide, level reads the
 * sosLevel field the activity keeps, and phases times the light image's visibility changes in 50
 * ms steps. Every test begins 250 ms after launch, when the torch is on and the light image is
 * shown.
 */
package com.jaltezo.flashlight;

import static com.jaltezo.flashlight.Launch.idle;
import static com.jaltezo.flashlight.Launch.logged;
import static com.jaltezo.flashlight.Launch.torch;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {

	/** A finger on the gear, from one x to the others, then off; then the 300 ms slide. */
	private static void drag(Activity activity, float fromX, float... toX) {
		View gear = activity.findViewById(R.id.topGear);
		long time = SystemClock.uptimeMillis();
		// Down, moves and up share one timestamp and y = 10, so gestures differ only in their x
		// positions.
		gear.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		for (float x : toX) {
			gear.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		gear.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX[toX.length - 1], 10, 0));
		// 350 ms covers the 300 ms slide, so the next drag does not start while a slide runs.
		idle(350);
	}

	/** The level that MainActivity got last. */
	private static int level(Activity activity) {
		return ReflectionHelpers.getField(activity, "sosLevel");
	}

	/** The lengths in ms of the next lit and dark phases, from the end of the current one. */
	private static List<Integer> phases(Activity activity, int count) {
		View light = activity.findViewById(R.id.light_img);
		List<Integer> changes = new ArrayList<>();
		int shown = light.getVisibility();
		// Stops at count + 1 changes or after 30 s of looper time. Phases are the gaps between
		// changes, so each is a multiple of 50 ms and the time up to the first change is dropped;
		// with count 0 it only waits for one change.
		for (int time = 0; changes.size() <= count && time < 30000; time += 50) {
			idle(50);
			if (light.getVisibility() != shown) {
				shown = light.getVisibility();
				changes.add(time);
			}
		}
		List<Integer> phases = new ArrayList<>();
		for (int i = 1; i < changes.size(); i++) {
			phases.add(changes.get(i) - changes.get(i - 1));
		}
		return phases;
	}

	private static Activity start() throws Exception {
		Activity activity = Launch.launch().get();
		idle(250);
		return activity;
	}

	@Test
	public void dragRightCyclesLightStrobeSosAndLeftGoesBack() throws Exception {
		Activity activity = start();
		// Each step right goes from 1 to 8 to 11 and back to 1; a step left reverses that order.
		drag(activity, 100, 140);
		assertEquals(8, level(activity));
		drag(activity, 140, 180);
		assertEquals(11, level(activity));
		drag(activity, 180, 220);
		assertEquals(1, level(activity));
		drag(activity, 220, 180);
		assertEquals(11, level(activity));
		drag(activity, 180, 140);
		assertEquals(8, level(activity));
	}

	@Test
	public void aStepNeedsOver20dpOfDragAndOfFingerSinceTheLastStepAndNoSlideRunning() throws Exception {
		Activity activity = start();
		// Traced: a drag of 20 is not enough; 100 to 140 to 180 makes one step, since the first
		// step's slide is still running; 120 to 145 drags 25 but is only 5 past 140, where the
		// last step happened; 145 to 170 is 30 past it and steps.
		drag(activity, 100, 120);
		assertEquals(1, level(activity));
		drag(activity, 100, 140, 180);
		assertEquals(8, level(activity));
		drag(activity, 120, 145);
		assertEquals(8, level(activity));
		drag(activity, 145, 170);
		assertEquals(11, level(activity));
	}

	@Test
	public void gearClicksNearAStepBoundaryOnlyWithSoundOn() throws Exception {
		Activity activity = start();
		SoundPool sounds = ReflectionHelpers.getField(activity.findViewById(R.id.topGear), "mSoundPool");
		// A drag of 80 makes no gear click while one of 155 does; with sound turned off, the same
		// 155 drag stays silent.
		drag(activity, 100, 180);
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.gear));
		drag(activity, 100, 255);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.gear));
		activity.findViewById(R.id.sound).performClick();
		shadowOf(sounds).clearPlayed();
		drag(activity, 100, 255);
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.gear));
	}

	@Test
	public void strobeBlinks400msOn400msOff() throws Exception {
		Activity activity = start();
		drag(activity, 100, 140);
		assertEquals(asList(400, 400, 400, 400), phases(activity, 4));
	}

	@Test
	public void sosBlinksEachEntryOnceLitAndOnceDark() throws Exception {
		Activity activity = start();
		// Dragging left from level 1 gives level 11, as the first test shows.
		drag(activity, 100, 60);
		// The first lit entry runs into the light that was already on; the dark one follows.
		assertEquals(asList(500, 500, 500, 500, 500, 1000, 1000, 1000, 1000, 1000, 1000,
				500, 500, 500, 500, 500, 500, 500), phases(activity, 18));
	}

	@Test
	public void backToLightStopsBlinkingAndTheTorchFollowsTheSwitch() throws Exception {
		Activity activity = start();
		drag(activity, 100, 140);
		// Waits for the first change, which switches the light off because it was lit.
		phases(activity, 0);
		View light = activity.findViewById(R.id.light_img);
		assertEquals(View.GONE, light.getVisibility());
		drag(activity, 140, 100);
		assertEquals(1, level(activity));
		assertEquals(View.VISIBLE, light.getVisibility());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(activity));
		assertEquals(asList(), phases(activity, 0));
	}

	@Test
	public void pauseDropsTicksResumeAndRestartRestoreTheLightDestroyReleases() throws Exception {
		ActivityController<? extends Activity> controller = Launch.launch();
		Activity activity = controller.get();
		idle(250);
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		View light = activity.findViewById(R.id.light_img);

		// The flash is turned off by hand while stopped; after restart and resume it is still off
		// at 300 ms and back to torch by 550 ms.
		controller.pause().stop();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		controller.restart().resume();
		idle(300);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch(activity));
		idle(250);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, torch(activity));

		drag(activity, 100, 140);
		phases(activity, 0);
		// Paused in strobe, the light stays hidden however long the looper runs; after resume it
		// is lit within 250 ms and the next phase lasts 400 ms.
		controller.pause();
		idle(2000);
		assertEquals(View.GONE, light.getVisibility());
		controller.resume();
		idle(250);
		assertEquals(View.VISIBLE, light.getVisibility());
		assertEquals(asList(400), phases(activity, 1));

		// Destroy drops the SoundPool, releases the camera, reports onKillProcess and kills the
		// app's own process.
		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(activity, "mSoundPool"));
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(logged("UMGameAgent", "onKillProcess"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
