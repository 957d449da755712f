/*
 * The header's top padding does the pulling. It rests at minus the header's height, which hides
 * it, and grows as the finger moves. A small state machine chooses the texts and decides whether
 * lifting the finger fires a refresh. onScroll records the first visible position so that a pull
 * only starts when the list is at its top. Refresh handling runs only when a listener is set and
 * refreshing is enabled, and the list's own touch handling always runs after it.
 */
package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsalia.ecloud.R;

/**
 * A ListView with a pull-down header (list position 0): pulled far enough and released at the top
 * of the list, it calls onRefresh and shows the loading state until onRefreshComplete. The
 * listener also gets the list's touches and scroll events.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/** The header moves one pixel for every RATIO pixels the finger moves. */
	private static final int RATIO = 3;

	/**
	 * REFRESHING lasts until onRefreshComplete or setRefreshable(false). Moves are ignored while
	 * it holds.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private TextView tipsTextView;
	private TextView updatedTextView;
	private ProgressBar progressBar;
	private int headContentHeight;

	private int state = DONE;
	private boolean isRefreshable = true;
	/**
	 * When isRecorded is true, startY holds the y at which the current pull began.
	 */
	private boolean isRecorded;
	private int startY;
	private int firstItemIndex;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pullrefresh_head, null);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		updatedTextView = (TextView) headView.findViewById(R.id.head_updatedTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		// The header is measured before it is attached, so its height is known for the padding
		// that hides it.
		headView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is not selectable. It becomes list position 0, which is what firstItemIndex
		// == 0 tests.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setListViewAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public void setHeadUpdatedText(String text) {
		updatedTextView.setText(text);
		updatedTextView.setVisibility(View.VISIBLE);
		// Showing the time line changes the header's height, so the header is measured again and
		// its padding applied again.
		headView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headContentHeight = headView.getMeasuredHeight();
		changeHeaderViewByState();
	}

	/** false turns pulling off and hides the header. */
	public void setRefreshable(boolean refreshable) {
		this.isRefreshable = refreshable;
		if (!refreshable) {
			state = DONE;
			changeHeaderViewByState();
		}
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		if (refreshListener != null) {
			refreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (refreshListener != null) {
			refreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && refreshListener != null) {
			refreshListener.onListViewTouch();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null && isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A gesture that began lower in the list starts the pull here, once scrolling has
				// brought position 0 into view.
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded) {
					// With a 60 px header, a 90 px drag gives 30: PULL_TO_REFRESH, padding -30,
					// half the header shown. A 180 px drag gives 60: RELEASE_TO_REFRESH, padding
					// 0, the whole header shown.
					int pulled = (tempY - startY) / RATIO;
					if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
					} else if (pulled > 0) {
						state = PULL_TO_REFRESH;
					} else {
						state = DONE;
					}
					if (state != DONE) {
						// Holds the list at its top while the header is being stretched.
						setSelection(0);
						tipsTextView.setText(state == RELEASE_TO_REFRESH ? R.string.release_to_refresh
								: R.string.pull_to_refresh);
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
					} else {
						changeHeaderViewByState();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real lift in the release state refreshes. A cancel or a shorter pull
				// snaps the header back to hidden, and a refresh already running keeps showing.
				if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					state = DONE;
					changeHeaderViewByState();
				}
				// The next gesture must record its own starting point.
				isRecorded = false;
				break;
			}
		}
		// Always passed on, so the list still scrolls and clicks as usual.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.loading);
		} else {
			// A negative padding equal to the header's height hides it above the list.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();

		void onListViewTouch();

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(AbsListView view, int scrollState);
	}
}
