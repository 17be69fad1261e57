// Stand-in for the Wearable Support Library's GridPagerAdapter: rows of pages for a GridViewPager,
// with a background per row or per page.
package android.support.wearable.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class GridPagerAdapter {

	/** Returned by getBackgroundForPage when the page shows its row's background. */
	public static final Drawable BACKGROUND_NONE = new ColorDrawable(0);

	GridViewPager pager;

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	/** Shows the page in the pager, in place of the page shown before. */
	abstract void showPage(GridViewPager pager, int row, int column);

	public Drawable getBackgroundForRow(int row) {
		return BACKGROUND_NONE;
	}

	public Drawable getBackgroundForPage(int row, int column) {
		return BACKGROUND_NONE;
	}

	public void notifyRowBackgroundChanged(int row) {
		if (pager != null && pager.getCurrentRow() == row) {
			pager.updateBackground();
		}
	}
}
