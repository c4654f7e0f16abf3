/*
 * Launches the home activity, prints its title, then walks the decor view depth-first and prints
 * each visible non-empty text.
 */
package com.ixralio.crushofapps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app the way the launcher does, with Robolectric as the host, and prints its home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		GuideActivity home = Robolectric.buildActivity(GuideActivity.class).setup().get();
		System.out.println("== " + home.getTitle() + " ==");
		print(home.getWindow().getDecorView());
	}

	/**
	 * Any view that is not VISIBLE ends the walk for its whole subtree, so a GONE or INVISIBLE
	 * group hides children that are visible themselves.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and TextView subclasses such as buttons are printed too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
