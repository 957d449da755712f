/*
 * A ListView with a tap-to-load-more footer inflated from pullrefresh_footer. Tapping the footer
 * shows its spinner, switches the tip text to the loading string and calls the listener's
 * onLoadMore. The owner then calls onRefreshComplete when data arrives, which hides the spinner
 * and restores the "more" text. removeFootView and showFootView only toggle the inner loading
 * layout, so the footer row itself stays attached to the list.
 */
package com.calsalia.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalia.ecloud.R;

public class BottomRefreshListView extends ListView
{
	private Context mContext;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;
	private LayoutInflater mInflater;

	private LinearLayout footView;
	private TextView mFootTipsTextview;
	private TextView mFootLastUpdatedTextView;
	private ProgressBar mFootProgressBar;
	private RelativeLayout loadingLayout;

	public BottomRefreshListView(Context context)
	{
		super(context);
		mContext = context;
		initView();
	}

	public BottomRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Runs from both constructors, so the footer is already added before any adapter is set.
	 */
	private void initView()
	{
		mInflater = LayoutInflater.from(mContext);
		initFootView();
		initAnimation();

	}

	private OnRefreshListener refreshListener;

	private void initFootView()
	{
		footView = (LinearLayout) mInflater.inflate(R.layout.pullrefresh_footer, null);
		mFootTipsTextview = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		mFootLastUpdatedTextView = (TextView) footView.findViewById(R.id.foot_updatedTextView);
		mFootProgressBar = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		loadingLayout = (RelativeLayout)footView.findViewById(R.id.loadingLayout);

		// Passing false for isSelectable keeps the footer out of item selection; no data object is
		// attached to it.
		addFooterView(footView, null, false);

		footView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFootProgressBar.setVisibility(View.VISIBLE);
				mFootTipsTextview.setText(mContext.getResources().getString(R.string.loading));
				// setonRefreshListener must have been called before the footer is tapped, because
				// the click reaches the listener without a null check.
				refreshListener.onLoadMore();
			}
		});
	}

	/**
	 * Both rotations turn about the view's centre. fillAfter keeps the end angle, so the forward
	 * turn rests at -180 degrees until the 200 ms reverse turn brings it back to 0.
	 */
	private void initAnimation()
	{
		mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);

		mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
	}

	public void onRefreshComplete()
	{
		mFootProgressBar.setVisibility(View.GONE);
		mFootTipsTextview.setText(mContext.getResources().getString(R.string.more));
	}

	public void setonRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public void setFootUpdatedText(String text)
	{
		mFootLastUpdatedTextView.setText(text);
	}

	public void removeFootView()
	{
		loadingLayout.setVisibility(View.GONE);
	}
	
	public void showFootView()
	{
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the adapter through ListView directly; the footer added at construction stays in place.
	 */
	public void setListViewAdapter(BaseAdapter adapter)
	{
		super.setAdapter(adapter);
	}
	
	public interface OnRefreshListener
	{
		public void onLoadMore();
	}
}
