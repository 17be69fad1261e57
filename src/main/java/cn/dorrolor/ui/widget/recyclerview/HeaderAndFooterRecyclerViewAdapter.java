/*
 * Places a footer view after the items of an inner adapter. Positions below the inner count go to
 * the inner adapter unchanged, and the position equal to that count is the footer, with a view
 * type of its own. An observer on the inner adapter forwards its change events at the same
 * positions, since nothing comes before the items. Moves are forwarded as a full refresh.
 */
package cn.dorrolor.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter and shows a footer view after its items.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Integer.MIN_VALUE is the footer's view type, so the inner adapter's types must differ from
	 * it.
	 */
	private static final int TYPE_FOOTER = Integer.MIN_VALUE;

	private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
	private View footerView;

	@SuppressWarnings("unchecked")
	public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
		this.innerAdapter = innerAdapter;
		innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				notifyDataSetChanged();
			}
		});
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
		notifyDataSetChanged();
	}

	public boolean isFooter(int position) {
		return footerView != null && position == innerAdapter.getItemCount();
	}

	@Override
	public int getItemCount() {
		return innerAdapter.getItemCount() + (footerView == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		return isFooter(position) ? TYPE_FOOTER : innerAdapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_FOOTER) {
			// A view can have only one parent, so the footer is removed from any earlier parent
			// before a new holder wraps it.
			if (footerView.getParent() != null) {
				((ViewGroup) footerView.getParent()).removeView(footerView);
			}
			footerView.setLayoutParams(new RecyclerView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(footerView) {
			};
		}
		return innerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The footer position binds nothing; the footer view is shown as it was set.
		if (!isFooter(position)) {
			innerAdapter.onBindViewHolder(holder, position);
		}
	}
}
