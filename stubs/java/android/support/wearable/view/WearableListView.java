// Stand-in for the Wearable Support Library's WearableListView: a vertical RecyclerView that tells
// its rows (OnCenterProximityListener) which one is nearest its centre and reports row taps to its
// ClickListener.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableListView extends RecyclerView {

	public interface ClickListener {
		void onClick(ViewHolder viewHolder);

		/**
		 * This stub never calls onTopEmptyRegionClick. The library's list calls it for a tap above
		 * its first row.
		 */
		void onTopEmptyRegionClick();
	}

	public interface OnCenterProximityListener {
		void onCenterPosition(boolean animate);

		void onNonCenterPosition(boolean animate);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
	}

	private ClickListener clickListener;

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
		addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// Clicks are wired only for rows attached after setClickListener, so rows already
				// on screen get none.
				if (clickListener != null) {
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							clickListener.onClick((ViewHolder) getChildViewHolder(v));
						}
					});
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
			}
		});
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		markCenter();
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		markCenter();
	}

	private void markCenter() {
		int center = getHeight() / 2;
		View nearest = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (nearest == null || Math.abs((child.getTop() + child.getBottom()) / 2 - center)
					< Math.abs((nearest.getTop() + nearest.getBottom()) / 2 - center)) {
				nearest = child;
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof OnCenterProximityListener) {
				if (child == nearest) {
					((OnCenterProximityListener) child).onCenterPosition(false);
				} else {
					((OnCenterProximityListener) child).onNonCenterPosition(false);
				}
			}
		}
	}
}
