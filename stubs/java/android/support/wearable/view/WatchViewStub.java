// Stand-in for the Wearable Support Library's WatchViewStub: when attached, it inflates its
// app:roundLayout on a round screen and its app:rectLayout otherwise, then calls its
// OnLayoutInflatedListener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.dorrolor.hf.R;

public class WatchViewStub extends FrameLayout {

	public interface OnLayoutInflatedListener {
		void onLayoutInflated(WatchViewStub stub);
	}

	private final int rectLayout;
	private final int roundLayout;
	private boolean inflated;
	private OnLayoutInflatedListener listener;

	public WatchViewStub(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
		rectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
		roundLayout = a.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
		a.recycle();
	}

	public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (inflated) {
			return;
		}
		inflated = true;
		// This stub reads roundness from the configuration. The library's WatchViewStub takes it
		// from the window insets it is given.
		boolean round = getResources().getConfiguration().isScreenRound();
		LayoutInflater.from(getContext()).inflate(round && roundLayout != 0 ? roundLayout : rectLayout, this, true);
		if (listener != null) {
			listener.onLayoutInflated(this);
		}
	}
}
