/*
 * Lays out a list of child drawables one after another along one axis, separated by a gap, and
 * draws them as one drawable. addDrawable records the largest child width and height, which draw
 * uses to center each child across the axis. The intrinsic size is the sum of the children plus
 * the gaps along the axis, and the largest child across it. Alpha and color filter are passed on
 * to every child, and orientation starts at 0, the value of LinearLayout.HORIZONTAL.
 */
package cn.dorrolor.foxutils.tool;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 联结Drawable
 */
public class ConnectorDrawable extends Drawable {
	/**
	 * Children in drawing order; list order decides where each child is placed along the axis.
	 */
	private final ArrayList<Drawable> mDrawables = new ArrayList<Drawable>();
	private int gravity = Gravity.CENTER;
	/**
	 * Largest intrinsic size among added children, raised by addDrawable and read by draw for
	 * centering.
	 */
	private int maxWidth = 0, maxHeight = 0;
	/**
	 * Gap in pixels between neighbouring children, used both for layout in draw and for the
	 * intrinsic size.
	 */
	private float mDividePadding = 5;
	/**
	 * 水平
	 */
	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
	/**
	 * 垂直
	 */
	public static final int VERTICAL = LinearLayout.VERTICAL;
	/**
	 * 绘制的方向，联结时的延伸方向依据
	 */
	private int mOrientation;

	/**
	 * Each argument goes through addDrawable so the size maxima stay in step with the list.
	 */
	public ConnectorDrawable(Drawable... drawables) {
		this();
		for (Drawable d : drawables) {
			addDrawable(d);
		}
	}

	public ConnectorDrawable(Collection<Drawable> drawables) {
		this();
		for (Drawable d : drawables) {
			addDrawable(d);
		}
	}

	public ConnectorDrawable() {
	}

	/**
	 * 返回绘制的分隔尺寸
	 * 
	 * @return
	 */
	public float getDividePadding() {
		return mDividePadding;
	}

	/**
	 * 设置绘制的分隔尺寸
	 * 
	 * @param dividePadding
	 */
	public void setDividePadding(float dividePadding) {
		mDividePadding = dividePadding;
	}

	/**
	 * 返回绘制的顺序方向
	 * 
	 * @return
	 */
	public int getOrientation() {
		return mOrientation;
	}

	/**
	 * 设置绘制的顺序方向
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	/**
	 * 添加Drawable到列表中
	 * 
	 * @param d
	 */
	public void addDrawable(Drawable d) {
		mDrawables.add(d);
		// For example, adding a 20-wide child and then a 30-wide one leaves maxWidth at 30.
		if (d.getIntrinsicWidth() > maxWidth) {
			maxWidth = d.getIntrinsicWidth();
		}
		if (d.getIntrinsicHeight() > maxHeight) {
			maxHeight = d.getIntrinsicHeight();
		}
	}

	/**
	 * 从列表中移除Drawable
	 * 
	 * @param location
	 * @return
	 */
	public Drawable removeDrawable(int location) {
		return mDrawables.remove(location);
	}

	/**
	 * 从列表中移除Drawable
	 * 
	 * @param d
	 * @return
	 */
	public boolean removeDrawable(Drawable d) {
		return mDrawables.remove(d);
	}

	/**
	 * 绘制连接的Drawable
	 */
	@Override
	public void draw(Canvas canvas) {
		// Layout starts at the top-left of the bounds; children keep their intrinsic size and are
		// not scaled to fit the bounds.
		int left = getBounds().left, top = getBounds().top;
		for (int i = 0; i < mDrawables.size(); i++) {
			int tempLeft = left, tempTop = top;
			Drawable d = mDrawables.get(i);
			// Only gravity exactly equal to CENTER or CENTER_HORIZONTAL centers the child; any
			// other value leaves it at the left edge. With maxWidth 30 and a child 20 wide, the
			// offset is 5.
			if (mOrientation == VERTICAL && (gravity == Gravity.CENTER
					|| gravity == Gravity.CENTER_HORIZONTAL)) {
				tempLeft += (maxWidth - d.getIntrinsicWidth()) / 2;
			}
			if (mOrientation == HORIZONTAL && (gravity == Gravity.CENTER
					|| gravity == Gravity.CENTER_VERTICAL)) {
				tempTop += (maxHeight - d.getIntrinsicHeight()) / 2;
			}
			d.setBounds(tempLeft, tempTop, tempLeft + d.getIntrinsicWidth(),
					tempTop + d.getIntrinsicHeight());
			// The compound assignment truncates the float sum to int, so a width of 20 with
			// padding 5.5 moves the next child by 25.
			if (mOrientation == HORIZONTAL) {
				left += d.getIntrinsicWidth() + mDividePadding;
			} else {
				top += d.getIntrinsicHeight() + mDividePadding;
			}
			d.draw(canvas);
		}
	}

	/**
	 * set alpha level
	 */
	@Override
	public void setAlpha(int alpha) {
		for (Drawable drawable : mDrawables) {
			drawable.setAlpha(alpha);
		}
	}

	/**
	 * set color filter
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
		for (Drawable drawable : mDrawables) {
			drawable.setColorFilter(cf);
		}
	}

	/**
	 * return opacity
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public int getIntrinsicHeight() {
		// With no drawables the height is 0.
		if (mDrawables.isEmpty()) {
			return 0;
		}
		// For example, heights 10 and 20 with padding 5 give 20 when horizontal and 10 + 20 + 5 =
		// 35 when vertical.
		ArrayList<Integer> heads = new ArrayList<Integer>(mDrawables.size());
		for (Drawable drawable : mDrawables) {
			heads.add(drawable.getIntrinsicHeight());
		}
		if (mOrientation == HORIZONTAL) {
			return Collections.max(heads);
		} else {
			int totalHeight = 0;
			for (Integer height : heads) {
				totalHeight += height;
			}
			return (int) (totalHeight + mDividePadding
					* (mDrawables.size() - 1));
		}
	}

	@Override
	public int getIntrinsicWidth() {
		if (mDrawables.isEmpty()) {
			return 0;
		}
		// Mirrors the height calculation: the maximum child width when vertical, and the sum of
		// widths plus one gap between each pair when horizontal.
		ArrayList<Integer> widths = new ArrayList<Integer>(mDrawables.size());
		for (Drawable drawable : mDrawables) {
			widths.add(drawable.getIntrinsicWidth());
		}
		if (mOrientation == VERTICAL) {
			return Collections.max(widths);
		} else {
			int totalWidth = 0;
			for (Integer width : widths) {
				totalWidth += width;
			}
			return (int) (totalWidth + mDividePadding
					* (mDrawables.size() - 1));
		}
	}

	/**
	 * 设置Drawable在获得扩展属性后的显示的位置
	 * 
	 * @param gravity
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * 返回Drawable列表的长度
	 * 
	 * @return
	 */
	public int getDrawablesSize() {
		return mDrawables.size();
	}
}
