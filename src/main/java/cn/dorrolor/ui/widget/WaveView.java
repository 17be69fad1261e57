/*
 * Once startWave runs, a repeating two-second ValueAnimator moves phase from 0 to 1 and redraws
 * each frame. onDraw paints three filled circles a third of a cycle apart, each growing from the
 * centre to half the shorter side while it fades. Detaching cancels and drops the animator, so a
 * later startWave starts a new one.
 */
package cn.dorrolor.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread from the centre and fade, over and over, once startWave is called.
 */
public class WaveView extends View {
	private static final int WAVES = 3;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float phase;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF1E88E5);
	}

	public void startWave() {
		if (animator != null) {
			return;
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < WAVES; i++) {
			// For phase 0.5 the fractions are 0.5, 0.83 and 0.17. Alpha falls from 127 at radius
			// zero to 0 at the full radius.
			float fraction = (phase + (float) i / WAVES) % 1f;
			paint.setAlpha((int) (255 * (1 - fraction) / 2));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
		}
	}
}
