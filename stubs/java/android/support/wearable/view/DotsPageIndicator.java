// Stand-in for the Wearable Support Library's DotsPageIndicator: one dot per page of the
// GridViewPager's current row, the current page's dot drawn white, the others grey.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotsPageIndicator extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GridViewPager pager;

	public DotsPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPager(GridViewPager pager) {
		this.pager = pager;
		pager.indicator = this;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (pager == null || pager.getAdapter() == null || pager.getAdapter().getRowCount() == 0) {
			return;
		}
		int count = pager.getAdapter().getColumnCount(pager.getCurrentRow());
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == pager.getCurrentColumn() ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
