/*
 * A list item that changes its look with its place in a WearableListView. When the list reports
 * the item at the center, the title, description and icon are fully opaque and the icon uses its
 * active background. Otherwise they are faded and the icon uses its disabled background. Child
 * views are looked up in onFinishInflate, so both callbacks rely on the item being inflated from
 * XML containing those ids.
 */
package cn.dorrolor.hf.view;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.R;

public class PlaceListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    private float mFadedTextAlpha;

    private ImageView ivLoc;
    private TextView tvTitle;
    private TextView tvDes;

    public PlaceListItemLayout(Context context) {
        super(context);
    }

    public PlaceListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlaceListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Opacity applied to the title, description and icon when the item is not centered.
        mFadedTextAlpha = 0.4f;
    }

    @Override
    protected void onFinishInflate()  {
        super.onFinishInflate();

        // Runs after the XML children have been added, which is why the ids are resolved here
        // rather than in the constructors.
        ivLoc = (ImageView) findViewById(R.id.item_place_loc);
        tvTitle = (TextView) findViewById(R.id.item_place_title);
        tvDes = (TextView) findViewById(R.id.item_place_des);
    }

    @Override
    public void onCenterPosition(boolean animate) {
        // Each callback sets all three alphas and the background, so the item fully switches state
        // in either direction; the animate flag is not used.
        tvTitle.setAlpha(1f);
        tvDes.setAlpha(1f);
        ivLoc.setAlpha(1f);
        ivLoc.setBackground(getResources().getDrawable(R.drawable.uber_place_icon_bg));
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        tvTitle.setAlpha(mFadedTextAlpha);
        tvDes.setAlpha(mFadedTextAlpha);
        ivLoc.setAlpha(mFadedTextAlpha);
        ivLoc.setBackground(getResources().getDrawable(R.drawable.uber_place_icon_bg_disable));
    }
}
