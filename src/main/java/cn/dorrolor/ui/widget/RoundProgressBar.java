/*
 * Draws a grey ring and, over it, an orange arc that starts at twelve o'clock and sweeps clockwise
 * by progress/max of a full turn. It then centres a text on the ring: the listener's string if a
 * listener is set, else the whole percentage. Each setter stores its value and calls
 * postInvalidate, so the next onDraw uses it.
 */
package cn.dorrolor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress and shows a text in its middle: the percentage,
 * or what the OnProgressUpdateListener builds.
 */
public class RoundProgressBar extends View {

	public interface OnProgressUpdateListener {
		String buildProgress(long progress, long max);
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private long max = 100;
	private long progress;
	private float textSize;
	private OnProgressUpdateListener onProgressUpdateListener;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setMax(long max) {
		this.max = max;
		postInvalidate();
	}

	/**
	 * May be called from any thread.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		postInvalidate();
	}

	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		this.onProgressUpdateListener = listener;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Ring width is a tenth of the shorter side, and the radius runs to the stroke's centre.
		// On a 200x100 view that gives width 10 and radius 40, centred at (100, 50).
		float ringWidth = Math.min(getWidth(), getHeight()) / 10f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFFF6F00);
		// A max of zero or less draws no arc instead of dividing by zero. For example, progress 25
		// of 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);

		String text = onProgressUpdateListener != null
				? onProgressUpdateListener.buildProgress(progress, max)
				: (max > 0 ? progress * 100 / max : 0) + "%";
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.DKGRAY);
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
		// cy.
		canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
