// Stand-in for the maker's shared library com.torridex.commonlib, which no registry serves:
// the exit dialog that lists three apps and whose button calls the listener.
package com.torridex.commonlib.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixralio.crushofapps.R;

public class AppWallDialog {

	public interface AppWallDialogButtonListener {
		void onAppWallDialogButtonClicked();
	}

	private Context mContext;
	private AppWallDialogButtonListener mListener;

	public AppWallDialog(Context context, AppWallDialogButtonListener listener) {
		mContext = context;
		mListener = listener;
	}

	public Dialog createAppWallDialog(String pkg1, String pkg2, String pkg3, String buttonText) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.common_app_wall_dialog_list);
		AppWallListActivity.bindApps(mContext, (ListView) dialog.findViewById(R.id.app_wall_dialog_list_apps), pkg1, pkg2, pkg3);
		Button button = (Button) dialog.findViewById(R.id.app_wall_dialog_button);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mListener.onAppWallDialogButtonClicked();
			}
		});
		return dialog;
	}
}
