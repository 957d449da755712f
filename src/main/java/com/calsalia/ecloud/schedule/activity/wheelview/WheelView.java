/*
 * Rebuilds a private LinearLayout of item views from the adapter on each measure and draw, then
 * paints it shifted so the current item sits between two lines in the middle. A drag moves the
 * items through doScroll, while a fling starts the Scroller, whose steps computeScroll feeds back
 * into doScroll. When a turn stops, justify animates the leftover offset to zero and then
 * finishScrolling tells the scrolling listeners. currentItem and scrollingOffset are the shared
 * state: each time the offset passes half an item, currentItem moves by one and the changing
 * listeners hear it.
 */
package com.calsalia.ecloud.schedule.activity.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel over a WheelViewAdapter. The item between the two lines in the middle is
 * the current one; dragging or flinging turns the wheel, which then settles on an item. Changing
 * listeners hear every change of the current item, scrolling listeners the start and end of a
 * turn. A cyclic wheel runs on past its last item to the first.
 */
public class WheelView extends View {

	/**
	 * The view is five rows tall; buildItems adds a row above and below these so part-rows show
	 * while the offset is nonzero.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds the settling animation takes.
	 */
	private static final int JUSTIFY_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	/**
	 * 0 means not yet measured; getItemHeight measures lazily, and setViewAdapter resets it.
	 */
	private int itemHeight;
	/** How far the items are drawn below their place, while turning. */
	private int scrollingOffset;
	/**
	 * Makes the started and finished callbacks fire once per turn, however many scroll events
	 * arrive.
	 */
	private boolean isScrollingPerformed;

	/**
	 * Never attached to the view tree; onDraw lays it out and draws it by hand.
	 */
	private final LinearLayout itemsLayout;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/**
	 * The Scroller's previous y, so computeScroll passes on only the change.
	 */
	private int lastScrollY;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling or settling so the finger takes over.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is previous minus current y, so negating it makes a downward drag
				// positive: a finger moving down 10 px gives doScroll(10).
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling starts from y 0 with near-unbounded limits, so only friction ends it,
				// and lastScrollY must restart at 0 to match.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.viewAdapter = adapter;
		int count = getItemsCount();
		// Keeps the index valid for the new adapter: count 10 with currentItem 15 gives 9, and an
		// empty adapter gives 0. No listener is told.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// Forces the new adapter's first item to be measured.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// A cyclic wheel wraps, so with 12 items -1 becomes 11 and 13 becomes 1; otherwise the
		// index is clamped to 0..count-1.
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			// Drops any partial turn so the new item is drawn centred.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates a copy so a listener can add listeners during the callback without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		// Redraws even when no turn was running.
		invalidate();
	}

	/** Moves the items by delta pixels; the item nearest the middle becomes the current one. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		int height = getItemHeight();
		if (count == 0 || height == 0) {
			return;
		}
		scrollingOffset += delta;
		// Whole rows passed, rounded: with height 40 and offset 25, steps is 1, so the row above
		// becomes current and the offset drops to -15.
		int steps = Math.round((float) scrollingOffset / height);
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			pos = Math.max(0, Math.min(pos, count - 1));
			// At an end only the rows actually moved count: current 0 with offset 25 clamps pos to
			// 0 and steps to 0.
			steps = currentItem - pos;
		}
		scrollingOffset -= steps * height;
		// Stops the wheel being pulled past its first or last item by discarding offset in that
		// direction.
		if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/** Turns the wheel the rest of the way onto the current item, or ends the turn if it is there. */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Scrolls from 0 to -scrollingOffset; computeScroll feeds each step to doScroll until
			// the offset is 0. An offset of -15 scrolls +15.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		// No animation running, so nothing to apply.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		// The turn settles once the animation ends: after a fling the leftover offset starts a
		// justify animation, and a second pass finds it 0 and finishes.
		if (scroller.isFinished()) {
			justify();
		} else {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when disabled or empty, so they do not reach views below.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a parent such as a scroll view from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A release the detector did not consume starts settling. A fling is consumed, and
		// computeScroll settles when the Scroller ends.
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			// Row 0 measured unconstrained stands for every row, so all rows are drawn at this
			// height.
			View item = viewAdapter.getItem(0, null, itemsLayout);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = item.getMeasuredHeight();
		}
		return itemHeight;
	}

	/** Fills itemsLayout with the current item and the ones above and below it. */
	private void buildItems(int widthSpec) {
		int count = getItemsCount();
		// 3 rows each side of the current one: 7 slots in all.
		int half = VISIBLE_ITEMS / 2 + 1;
		// The old children are kept so each slot can hand its view back to the adapter for reuse.
		View[] old = new View[itemsLayout.getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = itemsLayout.getChildAt(i);
		}
		itemsLayout.removeAllViews();
		for (int i = -half; i <= half; i++) {
			int slot = i + half;
			View convertView = slot < old.length ? old[slot] : null;
			// A non-cyclic wheel may ask past its ends, e.g. indexes -3..-1 at item 0; the
			// adapter's null then leaves those slots blank.
			int index = isCyclic ? (((currentItem + i) % count) + count) % count : currentItem + i;
			View item = viewAdapter.getItem(index, convertView, itemsLayout);
			if (item == null) {
				item = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (item == null) {
				item = new View(getContext());
			}
			itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					getItemHeight()));
		}
		itemsLayout.measure(widthSpec, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (getItemsCount() > 0) {
			// Width comes from the items' natural width.
			buildItems(MeasureSpec.UNSPECIFIED);
			width = itemsLayout.getMeasuredWidth();
		}
		// Five rows tall plus padding; resolveSize honours the parent's spec.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getItemHeight();
		if (getItemsCount() == 0 || height == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Rebuilt at the view's exact width so each row fills it.
		buildItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// Top of the middle slot: view height 200 and row 40 give 80.
		int centerTop = (getHeight() - height) / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// The current row is slot 3 of the layout, so the layout moves up three rows to put it at
		// centerTop, then down by scrollingOffset: with centerTop 80 and row 40 that is -40 plus
		// the offset.
		canvas.translate(getPaddingLeft(), centerTop - (VISIBLE_ITEMS / 2 + 1) * height + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// Drawn after restore, so the lines span the full width outside the padding clip.
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
	}
}
