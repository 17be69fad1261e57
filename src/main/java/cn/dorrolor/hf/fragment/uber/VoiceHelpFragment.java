/*
 * Shows a voice-input help screen whose single button starts speech recognition in the host
 * activity and records in shared preferences that the help was shown. onAttach takes the activity
 * and its preferences before any view exists, and the button is bound once the watch stub inflates
 * its layout.
 */
package cn.dorrolor.hf.fragment.uber;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;

/**
 * 语音帮助界面
 */
public class VoiceHelpFragment extends BaseFragment implements View.OnClickListener {

    private Button btnKnown;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private UberActivity uberActivity;

    private int locationMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle b) {
        // 绑定布局
        WatchViewStub root = (WatchViewStub) inflater.inflate(R.layout.fragment_uber_voice_help, vg, false);
        // The button lookup and margin change wait for this callback because the stub inflates its
        // shape-specific layout later, not during inflate.
        root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                //初始化控件
                btnKnown = (Button) stub.findViewById(R.id.uber_known);
                //事件监听
                btnKnown.setOnClickListener(VoiceHelpFragment.this);

                locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);
                // On this model only, a 320-pixel-wide window gets twice the margin (10 px becomes
                // 20 px), a 360-pixel one gets it once, and any other width is left unchanged.
                if (Build.MODEL.equals("Moto 360")) {
                    int wAreaWidth = PhoneUtils.getWindowWidth(uberActivity);
                    if (wAreaWidth == 320) {//长圆形表盘
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnKnown.getLayoutParams(); 
                        rlp.bottomMargin = locationMargin * 2;
                    } else if (wAreaWidth == 360) {//圆形表盘
                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnKnown.getLayoutParams(); 
                        rlp.bottomMargin = locationMargin;
                    }
                }
            }
        });
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        uberActivity = (UberActivity) activity;
        // The activity's own preferences object is reused, so the flag written in onClick goes to
        // the activity's store.
        sharedPreferenceUtils = uberActivity.sharedPreferenceUtils;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 已阅读该提示，设置shared已阅读帮助
            case R.id.uber_known:
                // Recognition is started before the shown flag is saved.
                uberActivity.startRecognition();
                sharedPreferenceUtils.put("key_uber_is_voice_help_shown", true);
                break;
        }
    }

}
