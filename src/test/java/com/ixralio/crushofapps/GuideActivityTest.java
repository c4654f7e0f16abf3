/*
 * Drives the home screen under Robolectric. Its tiles start their screens, Back shows an exit
 * dialog, a rate prompt appears on the eighth entry, and a native ad held in a static field
 * survives recreation. The test reads started intents back in order from the activity shadow.
 * Preferences stored by earlier setups within the same test are what make the entry count climb.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.ads.NativeAd;
import com.torridex.commonlib.ui.AppWallListActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void tilesOpenTheirScreens() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		int[] tiles = { R.id.ringtone_layout, R.id.more_layout, R.id.apps_layout };
		Class<?>[] targets = { RingtoneSelectActivity.class, MoreActivity.class, AppWallListActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			activity.findViewById(tiles[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// before the next one.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
		}
		activity.findViewById(R.id.contact_layout).performClick();
		Intent contact = shadowOf(activity).getNextStartedActivity();
		assertEquals(ManageContactRingtoneActivity.class.getName(), contact.getComponent().getClassName());
	}

	@Test
	public void backShowsExitDialogWhoseButtonFinishes() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The key event goes straight to onKeyDown, and the activity must not finish until the
		// dialog's button is pressed.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.app_wall_dialog_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptShowsOnEighthEntryUntilNever() {
		// Seven full create-to-destroy cycles must raise the stored entry count to 7 without
		// showing any dialog.
		for (int i = 0; i < 7; i++) {
			Robolectric.buildActivity(GuideActivity.class).setup().destroy();
		}
		assertNull(ShadowDialog.getLatestDialog());
		Robolectric.buildActivity(GuideActivity.class).setup();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(8, PreferenceUtil.getEnterCount(prompt.getContext()));
		// The negative button must leave the stored rate flag false.
		prompt.findViewById(R.id.negativeButton).performClick();
		assertFalse(PreferenceUtil.getPromptRate(prompt.getContext()));
	}

	@Test
	public void recreatedScreenKeepsItsAdPastTheOldTimeout() {
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
		// Three seconds of main-looper time pass before recreation and five after, eight in all.
		// The static ad must then be the very same object, not merely a non-null one.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		controller.recreate();
		NativeAd ad = GuideActivity.mNativeAdFull;
		assertNotNull(ad);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertSame(ad, GuideActivity.mNativeAdFull);
	}
}
