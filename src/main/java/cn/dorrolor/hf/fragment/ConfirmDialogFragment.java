/*
 * Inflates a confirm dialog layout and fills its title, its content text and the click handlers of
 * its two image buttons from fields the fragment holds. Those fields are read only in
 * onCreateView, so they must be set before the view is created.
 */
package cn.dorrolor.hf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.base.BaseSupportFragment;

public class ConfirmDialogFragment extends BaseSupportFragment {

    private TextView tvTitle;
    private TextView tvContent;
    private ImageButton ibNegative;
    private ImageButton ibPositive;

    private String title;
    private String content;

    private View.OnClickListener nagativeOnClickListener;
    private View.OnClickListener positiveOnClickListener;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_confirm_dialog, null);
        tvTitle = (TextView) root.findViewById(R.id.dialog_title);
        tvContent = (TextView) root.findViewById(R.id.dialog_content);
        ibNegative = (ImageButton) root.findViewById(R.id.dialog_negative_button);
        ibPositive = (ImageButton) root.findViewById(R.id.dialog_positive_button);

        // Each listener is read once here; a null one leaves that button with no click handler.
        ibNegative.setOnClickListener(nagativeOnClickListener);
        ibPositive.setOnClickListener(positiveOnClickListener);

        // An empty title or content keeps the layout's own text instead of blanking it.
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!StringUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        return root;
    }
}
