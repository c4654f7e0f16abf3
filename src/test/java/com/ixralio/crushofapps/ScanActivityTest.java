/*
 * Builds a small tree on external storage, starts a scan, and waits on the main looper until it
 * ends. It then expects only the MP3 and WAV files in the list, a media-scanner broadcast, and a
 * tap that opens the editor on a file's absolute path.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

	@Test
	public void scanFindsSupportedFilesAndOpensOne() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "deep/er").mkdirs();
		new File(root, "top.mp3").createNewFile();
		// An upper-case extension two folders down must still be found, while the .txt file must
		// not.
		new File(root, "deep/er/low.WAV").createNewFile();
		new File(root, "deep/notes.txt").createNewFile();

		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		activity.findViewById(R.id.btn_start_scan).performClick();
		TextView progress = (TextView)activity.findViewById(R.id.text_scan_progress);
		// Idles the looper every 10 ms, for at most 500 tries, until the progress text becomes two
		// spaces, which the test takes as the end of the scan.
		for (int i = 0; i < 500 && !"  ".equals(progress.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView)activity.findViewById(R.id.list_records);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

		// Position 1 holds the deeper file, after top.mp3.
		list.performItemClick(null, 1, 1);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(new File(root, "deep/er/low.WAV").getAbsolutePath(), edit.getDataString());
		assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
	}
}
