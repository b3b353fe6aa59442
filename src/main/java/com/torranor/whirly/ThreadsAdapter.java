/*
 * Feeds a list of Threads into rows of the thread_list_view layout, showing each thread's name, id
 * and page count. Row views are reused through a ViewHolder stored as the view's tag.
 */
package com.torranor.whirly;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ThreadsAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Static, so it is shared by every instance: each new adapter replaces the list that all of
	 * them read.
	 */
	private static ArrayList<Threads> threadsArrayList;

	public ThreadsAdapter (Context context, ArrayList<Threads> threadArrayList) {
		threadsArrayList = threadArrayList;
    	mInflater = LayoutInflater.from(context); 
	}
	
	@Override
	public int getCount()
	{
		return threadsArrayList.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return threadsArrayList.get(position);
	}
	
	@Override 
	public long getItemId(int position)
	{
		// The position doubles as the row id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the row's views only for a new row. Recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.thread_list_view , null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.threadlistname);
			holder.txtId = (TextView) convertView.findViewById(R.id.threadlistid);
			holder.txtPageCount = (TextView) convertView.findViewById(R.id.threadlistpages);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(threadsArrayList.get(position).getName());
	    // Rendered as HTML so that &gt; appears as an enlarged ">"; a page count of 12 shows as
	    // "12>".
	    String pageCountString = Integer.toString(threadsArrayList.get(position).getPageCount()) + "<big>&gt;</big>";
		holder.txtPageCount.setText(Html.fromHtml(pageCountString));
		holder.txtId.setText(Integer.toString(threadsArrayList.get(position).getId()));
		return convertView;
	}
	
	static class ViewHolder {
		TextView txtName;
		TextView txtId;
		TextView txtPageCount;
	}
}
