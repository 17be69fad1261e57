// Stand-in for the Wearable Support Library's GridViewPager: shows one page of its adapter at a
// time; a horizontal fling moves along the row, a vertical fling to the next or previous row.
// Needs an id (its pages are fragments put into it by id).
package android.support.wearable.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GridViewPager extends FrameLayout {

	private GridPagerAdapter adapter;
	private int row;
	private int column;
	DotsPageIndicator indicator;
	private final GestureDetector gestures;

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (adapter == null) {
					return false;
				}
				if (Math.abs(vx) > Math.abs(vy)) {
					int c = column + (vx < 0 ? 1 : -1);
					if (c >= 0 && c < adapter.getColumnCount(row)) {
						setCurrentItem(row, c);
					}
				} else {
					int r = row + (vy < 0 ? 1 : -1);
					if (r >= 0 && r < adapter.getRowCount()) {
						setCurrentItem(r, 0);
					}
				}
				return true;
			}
		});
	}

	public void setAdapter(GridPagerAdapter adapter) {
		this.adapter = adapter;
		adapter.pager = this;
		setCurrentItem(0, 0);
	}

	public void setCurrentItem(int row, int column) {
		this.row = row;
		this.column = column;
		if (adapter.getRowCount() > 0) {
			adapter.showPage(this, row, column);
		}
		updateBackground();
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	GridPagerAdapter getAdapter() {
		return adapter;
	}

	int getCurrentRow() {
		return row;
	}

	int getCurrentColumn() {
		return column;
	}

	void updateBackground() {
		if (adapter.getRowCount() == 0) {
			return;
		}
		Drawable page = adapter.getBackgroundForPage(row, column);
		setBackground(page != GridPagerAdapter.BACKGROUND_NONE ? page : adapter.getBackgroundForRow(row));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestures.onTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
