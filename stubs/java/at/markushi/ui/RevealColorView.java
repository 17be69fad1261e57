// Stand-in for markushi's android-ui RevealColorView (at.markushi.ui): a layout whose colour
// spreads from or shrinks to a point as a circular reveal.
package at.markushi.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

public class RevealColorView extends FrameLayout {

	public RevealColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Fills the view with color, growing a circle from (x, y) with radius startRadius to the far corner. */
	public void reveal(int x, int y, int color, int startRadius, long duration, Animator.AnimatorListener listener) {
		setBackgroundColor(color);
		animate(ViewAnimationUtils.createCircularReveal(this, x, y, startRadius, farthestCorner(x, y)), duration, listener);
	}

	/** Shrinks the current colour to a circle of endRadius around (x, y), leaving color behind. */
	public void hide(int x, int y, final int color, int endRadius, long duration, Animator.AnimatorListener listener) {
		Animator animator = ViewAnimationUtils.createCircularReveal(this, x, y, farthestCorner(x, y), endRadius);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setBackgroundColor(color);
			}
		});
		animate(animator, duration, listener);
	}

	private void animate(Animator animator, long duration, Animator.AnimatorListener listener) {
		animator.setDuration(duration);
		if (listener != null) animator.addListener(listener);
		animator.start();
	}

	private float farthestCorner(int x, int y) {
		float dx = Math.max(x, getWidth() - x);
		float dy = Math.max(y, getHeight() - y);
		return (float) Math.hypot(dx, dy);
	}
}
