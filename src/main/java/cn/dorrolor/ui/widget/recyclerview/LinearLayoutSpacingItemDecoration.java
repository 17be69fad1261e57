package cn.dorrolor.ui.widget.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the items of a vertical list; with includeEdge also above the first and below
 * the last item.
 */
public class LinearLayoutSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int spacing;
	private boolean includeEdge;

	public LinearLayoutSpacingItemDecoration(int spacing, boolean includeEdge) {
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (includeEdge && position == 0) {
			outRect.top = spacing;
		}
		// Without the edge, the last item gets no bottom spacing; with 3 items, only items 0 and 1
		// get it. The count is the RecyclerView's, so it includes any footer.
		if (includeEdge || position < state.getItemCount() - 1) {
			outRect.bottom = spacing;
		}
	}
}
