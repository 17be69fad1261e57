// Stand-in for zzhoujay's ColorPalette (zhou.colorpalette): a dialog of colour swatches; tapping
// one reports its colour and closes the dialog.
package zhou.colorpalette;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class ColorSelectDialog extends Dialog {
	private static final int COLUMNS = 4;
	private static final int[] COLORS = {
			Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
			0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF8BC34A,
			0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5,
			0xFF9C27B0, 0xFFE91E63, 0xFF795548, 0xFF607D8B };

	private OnColorSelectListener onColorSelectListener;

	public interface OnColorSelectListener {
		void onSelectFinish(int color);
	}

	public ColorSelectDialog(Context context) {
		super(context);
	}

	public void setOnColorSelectListener(OnColorSelectListener onColorSelectListener) {
		this.onColorSelectListener = onColorSelectListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		int margin = size / 8;
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(margin, margin, margin, margin);
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			final int color = COLORS[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onColorSelectListener != null) onColorSelectListener.onSelectFinish(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			row.addView(swatch, params);
		}
		setContentView(grid);
	}
}
