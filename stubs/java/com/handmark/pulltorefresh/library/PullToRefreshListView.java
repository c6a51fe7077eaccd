/*
 * Stand-in for handmark's pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: a ListView with a loading indicator as its header and one as its footer, so
 * the adapter's items sit at list positions 1.. (item clicks report the position in the list,
 * header included).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private LoadingLayout header;
	private LoadingLayout footer;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LoadingLayout(context, "下拉刷新");
		footer = new LoadingLayout(context, "上拉加载");
		refreshableView.addHeaderView(header.view, null, false);
		refreshableView.addFooterView(footer.view, null, false);
		// A tap on the header or footer starts a refresh in this stub; the handmark library starts
		// one only from a pull.
		header.view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh(true);
			}
		});
		footer.view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh(false);
			}
		});
		onModeChanged(getMode());
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		// The list gets no id here, whereas the handmark library gives its ListView the id
		// android.R.id.list.
		list.setId(View.NO_ID);
		return list;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected void onModeChanged(Mode mode) {
		if (header != null) {
			header.setShown(mode.allowsStart());
			footer.setShown(mode.allowsEnd());
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return refreshableView.getFirstVisiblePosition() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1;
	}

	@Override
	protected void showRefreshing(boolean atStart, boolean refreshing) {
		(atStart ? header : footer).setRefreshing(refreshing);
	}

	@Override
	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.pullLabel = label;
				if (includeEnd) footer.pullLabel = label;
				header.update();
				footer.update();
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.refreshingLabel = label;
				if (includeEnd) footer.refreshingLabel = label;
				header.update();
				footer.update();
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) header.lastUpdated = label;
				if (includeEnd) footer.lastUpdated = label;
				header.update();
				footer.update();
			}
		};
	}

	/** An indicator: one line of text, its pull label, or its refreshing label while refreshing. */
	static final class LoadingLayout {
		final TextView view;
		CharSequence pullLabel;
		CharSequence refreshingLabel = "加载中...";
		CharSequence lastUpdated;
		boolean refreshing;

		LoadingLayout(Context context, CharSequence pullLabel) {
			this.pullLabel = pullLabel;
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			update();
		}

		void setShown(boolean shown) {
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}

		void setRefreshing(boolean refreshing) {
			this.refreshing = refreshing;
			update();
		}

		void update() {
			CharSequence text = refreshing ? refreshingLabel : pullLabel;
			view.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
		}
	}
}
