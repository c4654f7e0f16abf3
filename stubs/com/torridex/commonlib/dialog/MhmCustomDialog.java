// Stand-in for the maker's shared library com.torridex.commonlib, which no registry serves:
// a message dialog with up to three buttons, written from the app's calls.
package com.torridex.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixralio.crushofapps.R;

public class MhmCustomDialog extends Dialog {

	public MhmCustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context mContext;
		private String mMessage;
		/** 0 emphasizes the positive button, 1 the neutral one, 2 the negative one. */
		private int mEmphasizeType = 0;
		private int[] mTextIds = new int[3];
		private DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getString(messageId));
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setEmphasizeType(int type) {
			mEmphasizeType = type;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(0, textId, listener);
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(1, textId, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(2, textId, listener);
		}

		private Builder setButton(int index, int textId, DialogInterface.OnClickListener listener) {
			mTextIds[index] = textId;
			mListeners[index] = listener;
			return this;
		}

		public MhmCustomDialog create() {
			final MhmCustomDialog dialog = new MhmCustomDialog(mContext);
			dialog.setContentView(R.layout.custom_dialog);
			((TextView) dialog.findViewById(R.id.dlg_msg)).setText(mMessage);
			int[] buttonIds = {R.id.positiveButton, R.id.neutralButton, R.id.negativeButton};
			final int[] whiches = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
			for (int i = 0; i < 3; i++) {
				if (mTextIds[i] == 0) {
					continue;
				}
				Button button = (Button) dialog.findViewById(buttonIds[i]);
				button.setVisibility(View.VISIBLE);
				button.setText(mTextIds[i]);
				button.setBackgroundColor(mContext.getResources().getColor(i == mEmphasizeType
						? R.color.custom_dialog_green_button_color : R.color.custom_dialog_white_button_color, null));
				final DialogInterface.OnClickListener listener = mListeners[i];
				final int which = whiches[i];
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(dialog, which);
						}
					}
				});
			}
			return dialog;
		}
	}
}
