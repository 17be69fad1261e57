// Stand-in for the Wearable Support Library's CardFragment, on support-library fragments: its view
// is a white card holding what onCreateContentView returns.
package android.support.wearable.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CardFragment extends Fragment {

	private FrameLayout card;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		card = new FrameLayout(inflater.getContext());
		card.setBackgroundColor(Color.WHITE);
		View content = onCreateContentView(inflater, card, savedInstanceState);
		if (content != null) {
			card.addView(content);
		}
		return card;
	}

	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		card.setPadding(left, top, right, bottom);
	}
}
