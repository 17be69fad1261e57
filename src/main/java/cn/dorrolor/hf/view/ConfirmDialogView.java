/*
 * Inflates a two-button confirmation layout into this LinearLayout and exposes its title text,
 * content text and the click listeners of its negative and positive image buttons. Callers supply
 * text through init(String, String) after construction, and the listener setters return this so
 * calls can be chained.
 */
package cn.dorrolor.hf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.R;

public class ConfirmDialogView extends LinearLayout{
    private String title;
    private String content;

    private TextView tvTitle;
    private TextView tvContent;

    private ImageButton ibNegative;
    private ImageButton ibPositive;

    public ConfirmDialogView(Context context) {
        super(context);
        init(context);
    }

    public ConfirmDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConfirmDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout's views as children, so the findViewById
        // calls below resolve against them.
        inflate(context, R.layout.fragment_confirm_dialog, this);

        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvContent = (TextView) findViewById(R.id.dialog_content);

        ibNegative = (ImageButton) findViewById(R.id.dialog_negative_button);
        ibPositive = (ImageButton) findViewById(R.id.dialog_positive_button);

        // During construction the title and content fields still hold their defaults, so the
        // layout's own text stays unless init(String, String) later supplies some.
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!StringUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
    }

    /**
     * Both listener setters rely on the buttons found in init and return this, so the negative and
     * positive listeners can be set in one chained call.
     */
    public ConfirmDialogView setOnNegativeButtonListener(View.OnClickListener onClickListener) {
        ibNegative.setOnClickListener(onClickListener);
        return this;
    }

    public ConfirmDialogView setOnPositiveButtonListener(View.OnClickListener onClickListener) {
        ibPositive.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Text for which StringUtils.isEmpty returns true is skipped, so the TextView keeps whatever
     * it showed before rather than being cleared.
     */
    public void init(String title, String content) {
        this.title = title;
        this.content = content;
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        if (!StringUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
    }
}
