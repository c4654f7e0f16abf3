/*
 * Feeds scan results to a ListView from a List of ResultItem held by reference. ScanActivity
 * passes in its own list and calls reloadData after each change, which notifies the list view to
 * query again. getView inflates a row only when no recycled view is given, and keeps the row's
 * child views in a ResultItemViewHolder stored as the view's tag. Later calls then only rebind the
 * name and path text.
 */
package com.ixralio.crushofapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ScanResultsAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * The caller's list itself, so any change to it shows after the next notifyDataSetChanged.
	 */
	private List<ResultItem> mAllResults = null;

	public ScanResultsAdapter(Context context, List<ResultItem> allRecords) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mAllResults = allRecords;
	}

	/**
	 * After this call the adapter must not be used; getCount and getView would dereference the
	 * null list.
	 */
	public void destroy() {
		mAllResults = null;
		mLayoutInflater = null;
		mContext = null;
	}

	public void reloadData(List<ResultItem> allRecords) {
		mAllResults = allRecords;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list view asks for this count after each notify to decide how many rows to request.
		return mAllResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list is cleared or reordered.
		return position;
	}

	public static class ResultItemViewHolder {
		public ImageView mIcon;
		public TextView mFileName;
		public TextView mFilePath;
		public ImageView mMoreDetail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(R.layout.scan_result_item_normal, null);
			ResultItemViewHolder holder = new ResultItemViewHolder();
			
			holder.mFileName = (TextView) convertView.findViewById(R.id.audio_file_name);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.mMoreDetail = (ImageView) convertView.findViewById(R.id.more_detail);
			holder.mFilePath = (TextView) convertView.findViewById(R.id.audio_file_path);
			// The tag keeps the holder, so recycled rows skip the four findViewById lookups.
			convertView.setTag(holder);
		}
		
		ResultItemViewHolder holder = (ResultItemViewHolder)convertView.getTag();
		// A position past the list end shows the literal text "null" instead of throwing; mIcon
		// and mMoreDetail are never rebound and keep their layout state.
		if (position < mAllResults.size()) {
			ResultItem item = mAllResults.get(position);

			holder.mFileName.setText(item.getAudioFileName());
			holder.mFilePath.setText(item.getAudioFilePath());
		}
		else {
			holder.mFileName.setText("null");
			holder.mFilePath.setText("null");
		}

		return convertView;
	}
}
