/*
 * Shows a designer's introduction cards as a vertical list of title-and-content items. The caller
 * must pass a DesignerResult through setDesignerResult before the view is created, because
 * onViewCreated reads it once to build the list. The inflated root is kept in mView so a recreated
 * view reuses it.
 */
package cn.dorrolor.hf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.entity.Card;
import cn.dorrolor.hf.net.response.DesignerResult;

import roboguice.inject.InjectView;

public class FragmentDesignerIntroduce extends BaseFragment {

    @InjectView(R.id.designer_introduce_content)
    private LinearLayout llIntroduceContent;

    private DesignerResult designerResult;

    private int cardDistance;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_designer_introduce, null);
        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before being returned; otherwise adding it again would fail.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardDistance = getResources().getDimensionPixelSize(R.dimen.activity_separate_size);

        // Hidden by default, so a missing result, missing data or empty card list shows nothing.
        llIntroduceContent.setVisibility(View.GONE);
        if (designerResult != null && designerResult.data != null && !CollectionUtils.isEmpty(designerResult.data.introductionCards)) {
            // The reused view may still hold items from an earlier call; clearing prevents
            // duplicated cards.
            llIntroduceContent.removeAllViews();
            llIntroduceContent.setVisibility(View.VISIBLE);

            for (int i = 0; i < designerResult.data.introductionCards.size(); i++) {
                Card card = designerResult.data.introductionCards.get(i);
                View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_legend, null);
                TextView legendTitle = (TextView) item.findViewById(R.id.legend_title);
                TextView legendContent = (TextView) item.findViewById(R.id.legend_content);

                legendTitle.setText(card.getTitle());
                legendContent.setText(card.getContent());

                // Every card but the first gets a top margin of cardDistance, so three cards
                // produce two gaps.
                if (i > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
                    // Items inflated with a null parent carry no layout params, so new full-width
                    // ones are created.
                    if (layoutParams == null) {
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    layoutParams.topMargin = cardDistance;
                    item.setLayoutParams(layoutParams);
                }
                llIntroduceContent.addView(item);
            }
        }
    }

    public void setDesignerResult(DesignerResult designerResult) {
        this.designerResult = designerResult;
    }


    @Override
    public String getPageName() {
        return "设计师主页——简介";
    }
}
