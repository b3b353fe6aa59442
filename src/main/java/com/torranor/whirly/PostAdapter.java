/*
 * Feeds a list of posts to a list view, one row per post, reusing row views through a holder so
 * each row's text views are looked up once. Each row shows the poster's name, the body rendered
 * from HTML with tappable links, and the posting time. An edited note and an OP label appear only
 * when the post says so, and rows alternate between two background colors by position.
 */
package com.torranor.whirly;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter {

	/**
	 * Backgrounds alternate by position: row 0 gets the first color, row 1 the second, row 2 the
	 * first again.
	 */
	private int[] row_colors = new int[] {
			0xffe5dfd8,
			0xffd9cec1 };

	/**
	 * Each adapter keeps its own list, so a thread view on the back stack keeps its posts when
	 * another one opens.
	 */
	private ArrayList<Post> postsArrayList;

	private LayoutInflater mInflater;

	public PostAdapter(Context context, ArrayList<Post> results) {
		postsArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return postsArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return postsArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, not anything taken from the post.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are found once, then the holder rides on the view's
		// tag so a recycled row skips the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.post_list_view, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.username);
			holder.txtId = (TextView) convertView.findViewById(R.id.id);
			holder.txtPost = (TextView) convertView.findViewById(R.id.postbody);
			holder.txtUserId = (TextView) convertView.findViewById(R.id.userid);
			holder.txtPosted = (TextView) convertView.findViewById(R.id.posted);
			holder.txtOP = (TextView) convertView.findViewById(R.id.op);
			holder.txtEdited = (TextView) convertView.findViewById(R.id.edited);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		holder.txtName.setText(postsArrayList.get(position).getUserName());
		holder.txtPost.setText(Html.fromHtml(postsArrayList.get(position).getBody()));
        holder.txtPost.setMovementMethod(LinkMovementMethod.getInstance());
		holder.txtPosted.setText(postsArrayList.get(position).getPosted());
		if (postsArrayList.get(position).getEdited()) 
		{
			holder.txtEdited.setText(Html.fromHtml("this post was <b>edited</b>"));
			holder.txtEdited.setVisibility(View.VISIBLE);			
		}
		else
		{
			// A recycled row keeps the previous post's visibility, so both states must be set;
			// GONE also frees the note's space.
			holder.txtEdited.setVisibility(View.GONE);			
		}

		if (postsArrayList.get(position).isOP())
		{
			holder.txtOP.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.txtOP.setVisibility(View.GONE);
		}
		
		
		int colorPos = position % row_colors.length;
		convertView.setBackgroundColor(row_colors[colorPos]);


		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtId;
		TextView txtPost;
		TextView txtUserId;
		TextView txtPosted;
		TextView txtOP;
		TextView txtEdited;
	}
}
