/*
 * Checks the settings screen. It shows the save folder under external storage, and sharing goes
 * through a chooser whose text carries the store link. The rate and feedback items each show a
 * dialog whose negative button starts an intent.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	@Test
	public void showsSavePathSharesAndRates() {
		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/MRingtoneMaker/",
				((TextView)activity.findViewById(R.id.save_path)).getText().toString());

		activity.findViewById(R.id.settings_item_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("market://details?id=com.ixralio.crushofapps"));

		activity.findViewById(R.id.settings_item_rate).performClick();
		// In the rate dialog, the negative button is the one that opens the store page.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("market://details?id=com.ixralio.crushofapps", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.settings_item_feedback).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// The feedback dialog's negative button starts a SENDTO intent.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
