/*
 * Feeds a list view from the caller's list of Forums, one row per entry showing only the forum
 * name. Positions double as item ids, and getItem returns the Forums object itself.
 */
package com.torranor.whirly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the forum list, one forum name each.
 */
public class ForumsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Forums> forumsArrayList;

	public ForumsAdapter(Context context, ArrayList<Forums> forumArrayList) {
		// The caller's list is stored, not copied, so count and rows always read its current
		// contents.
		forumsArrayList = forumArrayList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return forumsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return forumsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has none to recycle. Its TextView is cached in a
		// ViewHolder tag so that reused rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.forum_list_view, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.forumlistname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(forumsArrayList.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
	}
}
