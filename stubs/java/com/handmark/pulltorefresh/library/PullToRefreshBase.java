/*
 * Stand-in for handmark's pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: a small working replacement. The refreshable view sits in a vertical
 * LinearLayout; a refresh from the start or the end is asked for by dragging past the start or
 * the end of the view (or by tapping the indicator there), reported through OnRefreshListener2,
 * and ended by onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (px) a drag must go past the start or end to ask for a refresh. */
	private static final int PULL_DISTANCE = 48;

	protected final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private boolean scrollingWhileRefreshing = true;
	private float downY = Float.NaN;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onRefreshableViewTouch(event);
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** The view at its start can't scroll further back. */
	protected abstract boolean isReadyForPullStart();

	/** The view at its end can't scroll further on. */
	protected abstract boolean isReadyForPullEnd();

	/** Shows the refresh state in the start (or end) indicator. */
	protected abstract void showRefreshing(boolean atStart, boolean refreshing);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public abstract ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd);

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		onModeChanged(mode);
	}

	protected void onModeChanged(Mode mode) {
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		this.scrollingWhileRefreshing = enabled;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh from the start (pull down) or the end (pull up), if the mode allows it. */
	protected void startRefresh(boolean atStart) {
		if (refreshing || !(atStart ? mode.allowsStart() : mode.allowsEnd())) {
			return;
		}
		refreshing = true;
		showRefreshing(atStart, true);
		if (listener != null) {
			if (atStart) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			showRefreshing(true, false);
			showRefreshing(false, false);
		}
	}

	private boolean onRefreshableViewTouch(MotionEvent event) {
		if (refreshing && !scrollingWhileRefreshing) {
			return true; // swallow the scroll while refreshing
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(downY)) {
				downY = event.getY();
			}
			float dy = event.getY() - downY;
			// The refresh starts once the drag passes 48 px, finger still down; the library starts
			// it on release.
			if (dy > PULL_DISTANCE && isReadyForPullStart()) {
				downY = Float.NaN;
				startRefresh(true);
			} else if (-dy > PULL_DISTANCE && isReadyForPullEnd()) {
				downY = Float.NaN;
				startRefresh(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = Float.NaN;
			break;
		default:
			break;
		}
		return false;
	}
}
