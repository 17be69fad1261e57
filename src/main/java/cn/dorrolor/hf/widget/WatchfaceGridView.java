/*
 * Draws the child at selectedIndex last so it sits on top, by swapping its place in the drawing
 * order with the final slot; a negative index keeps the default order.
 */
package cn.dorrolor.hf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 设置像个子视图的绘制顺序以实现选中效果（选中的在最上面）
 */
public class WatchfaceGridView extends GridView {


	public int selectedIndex = 0;

	public WatchfaceGridView(Context context) {
		super(context);
		init();
	}

	public WatchfaceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WatchfaceGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int iter) {
		// With 5 children and index 2, call 2 returns 4 and call 4 returns 2; an index past the
		// end is clamped to the last child.
		if(selectedIndex >= 0) {
			if(iter == childCount - 1) {
				if(selectedIndex > iter) {
					selectedIndex = iter;
				}
				iter = selectedIndex;
			} else if(iter == selectedIndex) {
				iter = childCount - 1;
			}
		}
		return iter;
	}

}
