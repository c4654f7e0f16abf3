// Stand-in for the maker's shared library com.torridex.commonlib, which no registry serves:
// lists the maker's other apps and opens a tapped one's store page.
package com.torridex.commonlib.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixralio.crushofapps.R;

public class AppWallListActivity extends Activity {

	/** Package, name, description and logo of each app the wall knows. */
	static final String[] PACKAGES = {"com.torridex.qrbarcodescanner", "com.torridex.callrecorder", "com.torridex.eyeprotection"};
	static final int[][] RESOURCES = {
		{R.string.common_appwall_qr_barcode_scanner, R.string.common_appwall_qr_barcode_scanner_description, R.drawable.common_logo_qrbarcode_scanner},
		{R.string.common_appwall_call_recorder, R.string.common_appwall_call_recorder_description, R.drawable.common_logo_callrecorder},
		{R.string.common_appwall_eye_protection, R.string.common_appwall_eye_protection_description, R.drawable.common_logo_eyeprotection},
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_app_wall_list);
		bindApps(this, (ListView) findViewById(R.id.list_apps), PACKAGES);
	}

	/** Fills the list with the known apps among the given packages; a tap opens the store page. */
	static void bindApps(final Context context, ListView list, String... packages) {
		final java.util.List<Integer> apps = new java.util.ArrayList<Integer>();
		for (String pkg : packages) {
			int index = java.util.Arrays.asList(PACKAGES).indexOf(pkg);
			if (index >= 0) {
				apps.add(index);
			}
		}
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return apps.size();
			}

			public Object getItem(int position) {
				return PACKAGES[apps.get(position)];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.common_app_wall_list_item, parent, false);
				}
				int[] res = RESOURCES[apps.get(position)];
				((TextView) convertView.findViewById(R.id.app_name_text)).setText(res[0]);
				((TextView) convertView.findViewById(R.id.app_description)).setText(res[1]);
				((ImageView) convertView.findViewById(R.id.app_icon)).setImageResource(res[2]);
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + parent.getItemAtPosition(position))));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
}
