/*
 * A settings row with a title, a description and a trailing image button whose icon reflects the
 * row's type: type 0 is an on/off switch, and any other type shows a more icon. Styled attributes
 * can set the text, the type and the initial checked state. For type 0 the row installs its own
 * click handler, which toggles the switch or, in single-choice mode, only checks it, then notifies
 * the OnCheckedChangeListener. The checkbox is made non-clickable so that taps reach the row.
 */
package cn.dorrolor.hf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WearApplication;
import cn.dorrolor.ui.widget.CheckableImageButton;

public class SettingsItem extends LinearLayout {
    private TextView tvTitle;
    private TextView tvDes;
    private CheckableImageButton checkbox;
    private View vDisplay;

    private OnCheckedChangeListener onCheckedChangeListener;

    private int settingType;
    private boolean isSingleChoice = false;

    public SettingsItem(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.item_settings, this);
        vDisplay = findViewById(R.id.settings_display);
        tvTitle = (TextView) findViewById(R.id.settings_title);
        tvDes = (TextView) findViewById(R.id.settings_des);
        checkbox = (CheckableImageButton) findViewById(R.id.settings_checkbox);

        // Both margins are changed in place on the existing layout params, using the shared
        // WearApplication.horizontalMargin value, before the first layout pass.
        LayoutParams layoutParams = (LayoutParams) vDisplay.getLayoutParams();
        layoutParams.leftMargin = WearApplication.horizontalMargin;

        LinearLayout.LayoutParams paramsCb = (LinearLayout.LayoutParams) checkbox.getLayoutParams();
        paramsCb.rightMargin = WearApplication.horizontalMargin;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
            int attrCount = typedArray.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = typedArray.getIndex(i);
                // Cases match positions in R.styleable.SettingsItem, so reordering that
                // styleable's attributes changes which branch handles each one.
                switch (attr) {
                    case 0: // title
                        CharSequence title = typedArray.getText(attr);
                        if (title != null) {
                            tvTitle.setText(title);
                        }
                        break;
                    case 1: // description
                        CharSequence des = typedArray.getText(attr);
                        if (des != null) {
                            tvDes.setText(des);
                        }
                        break;
                    case 2: // setting type
                        settingType = typedArray.getInt(attr, 0);
                        break;
                    case 3: // initial checked state
                        boolean isChecked = typedArray.getBoolean(attr, false);
                        checkbox.setChecked(isChecked);
                        break;
                }
            }
            // Returns the TypedArray to the system for reuse; it must not be read after this.
            typedArray.recycle();
        }
        // Checked once, right after attributes are read, so only a type set from XML decides
        // whether the switch click handler is installed; the handler calls
        // super.setOnClickListener to avoid the check in the override below.
        if (settingType == 0) {
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tapping a single-choice row that is already checked leaves it
                    // checked, and the listener is still called with true.
                    if (!isSingleChoice) {
                        toggle();
                    } else {
                        setChecked(true);
                    }

                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged(checkbox.isChecked());
                    }
                }
            });
        }
        refreshIconAndDes();
        // Keeps the button from taking taps itself, so a tap falls through to the row's click
        // handler.
        checkbox.setClickable(false);
    }

    /**
     * For type 0 this replaces any description text, including text from attributes, with the on
     * or off string.
     */
    private void refreshIconAndDes() {
        if (settingType == 0 && checkbox.isChecked()) {
            checkbox.setImageResource(R.drawable.widget_switch_on);
            tvDes.setText(R.string.settings_switch_on);
        } else if (settingType == 0) {
            checkbox.setImageResource(R.drawable.widget_switch_off);
            tvDes.setText(R.string.settings_switch_off);
        } else {
            checkbox.setImageResource(R.drawable.widget_more);
        }
    }

    public SettingsItem setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }
    public SettingsItem setDes(String des) {
        tvDes.setText(des);
        return this;
    }

    public SettingsItem hideDes() {
        tvDes.setVisibility(GONE);
        return this;
    }

    public SettingsItem setChecked(boolean checked) {
        checkbox.setChecked(checked);
        refreshIconAndDes();
        return this;
    }

    public SettingsItem toggle() {
        checkbox.toggle();
        refreshIconAndDes();
        return this;
    }

    /**
     * Only stores the type; the icon is not refreshed until the next setChecked or toggle.
     */
    public SettingsItem setType(int settingType) {
        this.settingType = settingType;
        return this;
    }

    /**
     * Forces type 0, so the switch icons are used and taps from the row handler can only check the
     * item.
     */
    public void singleChoice() {
        isSingleChoice = true;
        this.settingType = 0;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Type 0 rows reject outside click listeners, as the exception message states, except in
        // the layout editor preview, where isInEditMode is true.
        if (settingType == 0 && !isInEditMode()) {
            throw new IllegalArgumentException("当前是功能开关类型，不能设置OnClickListener");
        }
        super.setOnClickListener(onClickListener);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
