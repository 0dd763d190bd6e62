/*
 * Checks the rating dialog on the first back press, whose choices log clicks, open the store page
 * or close the app, and the direct close on a later back press. The app closes through
 * System.exit, so each test runs under a SecurityManager that turns exit into a SecurityException.
 * The first-start flag in ShardUtils picks the back-press path and stays stored between launches
 * in one test.
 */
package com.jaltezo.flashlight;

import static com.jaltezo.flashlight.Launch.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

	/** Closing the app calls System.exit: here it throws instead of ending the test JVM. */
	@Before
	public void trapExit() {
		// checkPermission is overridden empty so that only exit is refused and every other check
		// passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
	}

	@After
	public void releaseExit() {
		System.setSecurityManager(null);
	}

	private static void back(Activity activity) {
		// A full key press, down then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void firstBackPressShowsTheRatingDialog() throws Exception {
		Activity activity = Launch.launch().get();
		back(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Showing the dialog clears the first-start flag, so the next back press takes the closing
		// path.
		assertFalse(ShardUtils.isFirst(activity));

		View head = dialog.findViewById(R.id.head);
		assertNotNull(head.getAnimation());
		head.performClick();
		assertTrue(logged("Analytics", "InApp/AppPlayAction/head click!"));

		dialog.findViewById(R.id.rating).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.jaltezo.flashlight",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(logged("Analytics", "InApp/AppPlayAction/rating click!"));

		// The dislike click logs and finishes the activity before the trapped exit throws.
		assertThrows(SecurityException.class, dialog.findViewById(R.id.dislike)::performClick);
		assertTrue(logged("Analytics", "InApp/AppPlayAction/dislike click!"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingWithoutAnAppStoreShowsAToast() throws Exception {
		// With checkActivities on, starting an activity that nothing resolves fails, as on a phone
		// with no app store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity activity = Launch.launch().get();
		back(activity);
		ShadowDialog.getLatestDialog().findViewById(R.id.rating).performClick();
		assertEquals(activity.getString(R.string.not_found_play), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterBackPressAlsoAfterARestartReleasesTheCameraAndCloses() throws Exception {
		// The first launch's back press clears the first-start flag; the second launch plays the
		// part of a restart.
		back(Launch.launch().get());
		Activity activity = Launch.launch().get();
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Dialog rating = ShadowDialog.getLatestDialog();
		assertThrows(SecurityException.class, () -> back(activity));
		// No new dialog appears: the latest is still the one captured before this press.
		assertEquals(rating, ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}
}
