/*
 * Horizontal pager that measures every child to the layout's own size, places child i at i times
 * the width, and pages by moving its scroll offset rather than the children. A drag is taken away
 * from the children once it passes the touch slop. On release a page is picked, and a Scroller
 * animates the offset while computeScroll applies each step. currentPage is the only page state,
 * and changePage tells the listener only of real changes.
 */
package com.renlara.sdk.a;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each page its own full size, and pages by a horizontal swipe:
 * it snaps to the nearest page, or to the next one on a fling. The listener hears of every change
 * of page when it is decided, by a swipe's touch up or by setToScreen.
 */
public class PagedLayout extends ViewGroup {
	/**
	 * Fling speed in px per second; beyond it, a release moves exactly one page, however short the
	 * drag was.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float lastX;
	private boolean dragging;
	private int currentPage;
	private OnViewChangeListener listener;

	public PagedLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	/** Jumps straight to the page, without a scroll. */
	public void setToScreen(int page) {
		// Clamped, so an index past either end lands on the first or last page; with no children
		// at all it becomes 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		scroller.forceFinished(true);
		scrollTo(page * getWidth(), 0);
		changePage(page);
	}

	private void snapToScreen(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration equals the distance in px, so a 300 px snap lasts 300 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		changePage(page);
	}

	private void changePage(int page) {
		if (page != currentPage) {
			currentPage = page;
			if (listener != null) {
				listener.onViewChanged(page);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// During a snap the offset is left to the Scroller; otherwise it is reset, so that a new
		// width, as after a rotation, keeps the current page aligned.
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while a snap runs, and postInvalidate asks for the next
		// frame, which calls this again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			// A touch that lands during a snap is taken at once, so the user can catch the moving
			// page.
			dragging = !scroller.isFinished();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - lastX) > touchSlop) {
			dragging = true;
		}
		if (dragging) {
			track(event);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - x), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page. Otherwise the
			// nearest page wins: with width 400 and scroll 620, (620 + 200) / 400 = 2. The
			// Math.max guards against a zero width.
			int page = velocity > SNAP_VELOCITY ? currentPage - 1
					: velocity < -SNAP_VELOCITY ? currentPage + 1
					: (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			snapToScreen(page);
			break;
		default:
			break;
		}
		lastX = x;
		return true;
	}

	private void track(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}
}
