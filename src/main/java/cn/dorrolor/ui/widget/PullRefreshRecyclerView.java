/*
 * Wraps a RecyclerView it creates in a SwipeRefreshLayout and adds paging to it. A swipe or
 * refresh() calls the refresh listener. Every scroll, and every attach of the footer view, runs
 * checkLoadMore: once the last adapter position is visible, it sets loadingMore, shows the footer
 * and calls the load-more listener. The caller ends a load with setLoadMoreSuccess or
 * stopLoadMore, and no other load starts until then. The footer shows in the list only through a
 * HeaderAndFooterRecyclerViewAdapter, which setAdapter and setFooterView hand it to in either
 * order.
 */
package cn.dorrolor.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import cn.dorrolor.ui.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

/**
 * A RecyclerView with pull-to-refresh and load-more: when the last item comes into view while
 * load-more is on, the footer view shows and the load-more listener starts.
 */
public class PullRefreshRecyclerView extends SwipeRefreshLayout {

	public interface OnStartListener {
		void onStart();
	}

	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	private View footerView;
	private OnStartListener onRefreshStartListener;
	private OnStartListener onLoadMoreStartListener;
	/**
	 * stopLoadMore clears this once there is nothing more to load, and turnOnLoadMore sets it
	 * again. checkLoadMore does nothing while it is false.
	 */
	private boolean loadMoreEnable = true;
	/**
	 * True from the start of a load-more until setLoadMoreSuccess or stopLoadMore, so a burst of
	 * scroll events starts only one load.
	 */
	private boolean loadingMore;

	public PullRefreshRecyclerView(Context context) {
		this(context, null);
	}

	public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		recyclerView = new RecyclerView(context);
		addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (onRefreshStartListener != null) {
					onRefreshStartListener.onStart();
				}
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				checkLoadMore();
			}
		});
		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// the footer can come into view with no scroll (a short list laid out anew)
				if (view == footerView) {
					// Posted rather than run at once, because the child is attached while the list
					// is still laying out.
					post(new Runnable() {
						@Override
						public void run() {
							checkLoadMore();
						}
					});
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	/**
	 * No load starts while one is running, while a refresh shows, with no listener, or with an
	 * empty adapter. The cast needs a linear or grid layout manager to be set first;
	 * GridLayoutManager extends LinearLayoutManager. Example: 10 items plus the footer count 11,
	 * so the load starts once position 10, the footer, is visible.
	 */
	private void checkLoadMore() {
		if (!loadMoreEnable || loadingMore || isRefreshing() || onLoadMoreStartListener == null
				|| adapter == null || adapter.getItemCount() == 0) {
			return;
		}
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
			loadingMore = true;
			showFooter(true);
			onLoadMoreStartListener.onStart();
		}
	}

	private void showFooter(boolean show) {
		if (footerView != null) {
			footerView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		this.adapter = adapter;
		// Whichever of adapter and footer is set second hands the footer to the wrapping adapter,
		// so the order of the two calls does not matter.
		if (footerView != null && adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			((HeaderAndFooterRecyclerViewAdapter) adapter).setFooterView(footerView);
		}
		recyclerView.setAdapter(adapter);
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
		// The footer stays hidden until a load-more starts.
		showFooter(false);
		if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
			((HeaderAndFooterRecyclerViewAdapter) adapter).setFooterView(footerView);
		}
	}

	public void setLinearLayout() {
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	/**
	 * A grid of spanCount columns, spacingRes apart; with includeEdge also along the edges. The
	 * footer takes a whole row.
	 */
	public void setGridLayout(final int spanCount, int spacingRes, final boolean includeEdge) {
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The footer spans all columns so it sits on a row of its own; every other item
				// takes one column.
				return adapter instanceof HeaderAndFooterRecyclerViewAdapter
						&& ((HeaderAndFooterRecyclerViewAdapter) adapter).isFooter(position) ? spanCount : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		// spacingRes is a dimension resource, converted here to whole pixels.
		final int spacing = getResources().getDimensionPixelSize(spacingRes);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				int column = position % spanCount;
				if (includeEdge) {
					// Example with spanCount 3 and spacing 12: column 0 gets left 12 and right 4,
					// column 1 gets 8 and 8, column 2 gets 4 and 12. Both edges and every gap come
					// to 12.
					outRect.left = spacing - column * spacing / spanCount;
					outRect.right = (column + 1) * spacing / spanCount;
					// Only the first row gets top spacing; the bottom spacing of every row also
					// makes the gap between rows.
					if (position < spanCount) {
						outRect.top = spacing;
					}
					outRect.bottom = spacing;
				} else {
					// Same example without edges: column 0 gets left 0 and right 8, column 1 gets
					// 4 and 4, column 2 gets 8 and 0. Gaps stay 12, and rows get top spacing from
					// the second row on.
					outRect.left = column * spacing / spanCount;
					outRect.right = spacing - (column + 1) * spacing / spanCount;
					if (position >= spanCount) {
						outRect.top = spacing;
					}
				}
			}
		});
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		this.onRefreshStartListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		this.onLoadMoreStartListener = listener;
	}

	public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
		// Adds to the scroll listener that drives load-more rather than replacing it.
		recyclerView.addOnScrollListener(listener);
	}

	/**
	 * Shows the refresh spinner and starts the refresh listener.
	 */
	public void refresh() {
		// setRefreshing does not call the OnRefreshListener the way a swipe does, so the listener
		// is called here directly.
		setRefreshing(true);
		if (onRefreshStartListener != null) {
			onRefreshStartListener.onStart();
		}
	}

	public void setRefreshSuccess() {
		setRefreshing(false);
	}

	public void setRefreshFail() {
		setRefreshing(false);
	}

	/**
	 * The page asked for has arrived; more may be loaded.
	 */
	public void setLoadMoreSuccess() {
		loadingMore = false;
		showFooter(false);
	}

	/**
	 * There is nothing more to load.
	 */
	public void stopLoadMore() {
		// Also clears loadingMore, so after turnOnLoadMore the next scroll or footer attach can
		// start a load.
		loadMoreEnable = false;
		loadingMore = false;
		showFooter(false);
	}

	public void turnOnLoadMore() {
		loadMoreEnable = true;
	}

	public void setPullRefreshEnable(boolean enable) {
		setEnabled(enable);
	}

	public void setPushLoadMoreEnable(boolean enable) {
		if (enable) {
			turnOnLoadMore();
		} else {
			stopLoadMore();
		}
	}

	public void setSelection(int position) {
		recyclerView.scrollToPosition(position);
	}

	public void scrollToTop() {
		recyclerView.scrollToPosition(0);
	}
}
