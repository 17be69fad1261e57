/*
 * Shows a watch screen for choosing a trip destination: a voice button plus four location tiles
 * (home, company and two extra slots). WatchViewStub inflates its layout later, so all view
 * binding happens in its callback. That callback wires the click handlers, adjusts tile margins
 * for two device models, and then calls flushView to label the extra slots from JSON stored in
 * shared preferences. The callback depends on uberActivity and sharedPreferenceUtils, which
 * onAttach sets. Each click is handed to the activity: the voice button either starts recognition
 * or shows help, and each tile calls queryProducts with its own code.
 */
package cn.dorrolor.hf.fragment.uber;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.watchface.TransportUtils;
import cn.dorrolor.riders.uber.dto.UberDestinationDTO;

import com.alibaba.fastjson.JSON;

public class DestinationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; the cast means the host must be an UberActivity or a ClassCastException is
     * thrown.
     */
    private UberActivity uberActivity;
    /**
     * Taken from the host activity in onAttach rather than created here.
     */
    private SharedPreferenceUtils sharedPreferenceUtils;

    private ImageButton ibVoice;
    private View vHome;
    private View vCompany;
    private View vExtend1;
    private TextView tvExtend1;
    private View vExtend2;
    private TextView tvExtend2;

    /**
     * Pixel size of the uber_location_margin dimension; it is used as a unit that the
     * device-specific branches multiply by 1, 2 or 3.
     */
    private int locationMargin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // WatchViewStub inflates its real layout later, so every view field stays null until
        // onLayoutInflated runs.
        WatchViewStub root = (WatchViewStub) inflater.inflate(R.layout.fragment_uber_destination, container, false);
        root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                ibVoice = (ImageButton) stub.findViewById(R.id.uber_loc_voice);
                vHome = stub.findViewById(R.id.uber_loc_home);
                vCompany = stub.findViewById(R.id.uber_loc_company);
                vExtend1 = stub.findViewById(R.id.uber_loc_extend1);
                tvExtend1 = (TextView) stub.findViewById(R.id.uber_loc_extend1_text);
                vExtend2 = stub.findViewById(R.id.uber_loc_extend2);
                tvExtend2 = (TextView) stub.findViewById(R.id.uber_loc_extend2_text);

                ibVoice.setOnClickListener(DestinationFragment.this);
                vHome.setClickable(true);
                vHome.setOnClickListener(DestinationFragment.this);
                vCompany.setClickable(true);
                vCompany.setOnClickListener(DestinationFragment.this);
                vExtend1.setClickable(true);
                vExtend1.setOnClickListener(DestinationFragment.this);
                vExtend2.setClickable(true);
                vExtend2.setOnClickListener(DestinationFragment.this);

                // getResources needs the fragment to be attached, which holds once the stub
                // callback fires.
                locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);

                // Only these two exact, case-sensitive model strings get margin changes; every
                // other device keeps the layout's margins.
                if (Build.MODEL.equals("Moto 360")) {
                    int winWidth = PhoneUtils.getWindowWidth(uberActivity);
                    // A 320-wide window sets top 1x, left 2x, bottom 3x and right 2x; a 360-wide
                    // window skips the top and uses 2x for the bottom. Any other width is left as
                    // is. With a 10 px margin, a 320-wide window gives vExtend2 a 30 px bottom
                    // margin.
                    if (winWidth == 320) {
                        ((RelativeLayout.LayoutParams) vExtend1.getLayoutParams()).topMargin = locationMargin;
                        ((RelativeLayout.LayoutParams) vHome.getLayoutParams()).leftMargin = locationMargin * 2;
                        ((RelativeLayout.LayoutParams) vExtend2.getLayoutParams()).bottomMargin = locationMargin * 3;
                        ((RelativeLayout.LayoutParams) vCompany.getLayoutParams()).rightMargin = locationMargin * 2;
                    } else if (winWidth == 360) {
                        ((RelativeLayout.LayoutParams) vHome.getLayoutParams()).leftMargin = locationMargin * 2;
                        ((RelativeLayout.LayoutParams) vExtend2.getLayoutParams()).bottomMargin = locationMargin * 2;
                        ((RelativeLayout.LayoutParams) vCompany.getLayoutParams()).rightMargin = locationMargin * 2;
                    }
                } else if (Build.MODEL.equals("Ticwatch")) {
                    ((RelativeLayout.LayoutParams) vExtend1.getLayoutParams()).topMargin = locationMargin * 2;
                    ((RelativeLayout.LayoutParams) vHome.getLayoutParams()).leftMargin = locationMargin * 2;
                    ((RelativeLayout.LayoutParams) vExtend2.getLayoutParams()).bottomMargin = locationMargin * 2;
                    ((RelativeLayout.LayoutParams) vCompany.getLayoutParams()).rightMargin = locationMargin * 2;
                }
                // Runs only after the views are bound, because flushView writes to tvExtend1 and
                // tvExtend2.
                flushView();
            }
        });
        // Runs at creation time, before the stub has inflated.
        FLog.d("FoxClock", "modal: " + Build.MODEL + ", device: " + Build.DEVICE + ", manufacturer: " + Build.MANUFACTURER);
        return root;
    }

    /**
     * Labels the two extra slots from the stored destination JSON. If nothing is stored, or it
     * parses to null, the labels are left untouched. Each empty display name falls back to its
     * default string resource. TransportUtils.hideUberView runs in every case. This must not run
     * before the stub inflates.
     */
    public void flushView() {
        String json = sharedPreferenceUtils.getString("key_uber_destination_json", "");
        if (!StringUtils.isEmpty(json)) {
            UberDestinationDTO dto = JSON.parseObject(json, UberDestinationDTO.class);
            if (dto != null) {
                if (!StringUtils.isEmpty(dto.extend1Display)) {
                    tvExtend1.setText(dto.extend1Display);
                } else {
                    tvExtend1.setText(R.string.uber_extend1);
                }
                if (!StringUtils.isEmpty(dto.extend2Display)) {
                    tvExtend2.setText(dto.extend2Display);
                } else {
                    tvExtend2.setText(R.string.uber_extend2);
                }
            }
        }
        TransportUtils.hideUberView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        uberActivity = (UberActivity) activity;
        sharedPreferenceUtils = uberActivity.sharedPreferenceUtils;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uber_loc_voice:
                // The flag defaults to false, so until it is stored as true a press opens the help
                // view instead of recognition.
                boolean isVoiceHelpShown = sharedPreferenceUtils.getBoolean("key_uber_is_voice_help_shown", false);

                if (isVoiceHelpShown) {
                    uberActivity.startRecognition();
                } else {
                    uberActivity.toVoiceHelpView();
                }
                break;
            case R.id.uber_loc_home:
                // Each tile passes a fixed code: home 1, company 2, extend1 3, extend2 4.
                uberActivity.queryProducts(1);
                break;

            case R.id.uber_loc_company:
                uberActivity.queryProducts(2);
                break;

            case R.id.uber_loc_extend1:
                uberActivity.queryProducts(3);
                break;

            case R.id.uber_loc_extend2:
                uberActivity.queryProducts(4);
                break;
            default:
                break;
        }
    }
}
