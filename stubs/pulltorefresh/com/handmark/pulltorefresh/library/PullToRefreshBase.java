/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), written for this
 * project: the served releases lack the no-argument onRefresh() and setRefreshingTextColor that the
 * app calls. It holds only what the app calls. A view pulled down while it is at its top shows a
 * refreshing label and calls onRefresh(), until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which slides in a header that follows the finger and starts refreshing only
 * when released past its threshold, this stub starts refreshing mid-move once the pull passes 60
 * dp and shows only a fixed label.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float PULL_DISTANCE_DP = 60;

	private final TextView refreshingLabel;
	private final T refreshableView;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshingLabel = new TextView(context);
		refreshingLabel.setText("Refreshing...");
		refreshingLabel.setGravity(Gravity.CENTER);
		refreshingLabel.setVisibility(GONE);
		addView(refreshingLabel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setRefreshingTextColor(int color) {
		refreshingLabel.setTextColor(color);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshingLabel.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
				&& !refreshableView.canScrollVertically(-1)
				&& event.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
			refreshing = true;
			refreshingLabel.setVisibility(VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
