/*
 * Shows a price-multiplier confirmation screen and lets the user accept or refuse it through the
 * hosting ride activity. onAttach stores the activity first. onCreateView then waits for the watch
 * stub to inflate its layout, binds the views, adjusts the button row margin on one device model
 * and calls initView. initView reads the surge quote saved as JSON in the activity's shared
 * preferences and either fills the multiplier and estimate texts or shows the activity's error
 * view. Accepting reissues the ride request with the quote's ids; refusing cancels the ride.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.riders.uber.dto.UberSurgeDTO;

import com.alibaba.fastjson.JSON;

/**
 * 加价接受界面
 */
public class SurgeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvDes, tvSurge, tvEstimate;
    private View vErrorButtons;
    private ImageButton ibRefuse, ibAccept;

    private SharedPreferenceUtils sharedPreferenceUtils;
    private UberActivity uberActivity;
    /**
     * Parsed surge quote; it stays null until initView parses one, and onClick checks for null
     * before using it.
     */
    private UberSurgeDTO uberSurgeDTO;
    private int locationMargin;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle b) {
        // 绑定布局
        WatchViewStub root = (WatchViewStub) inflater.inflate(R.layout.fragment_uber_surge, vg, false);
        // The views exist only after the stub has inflated its shape-specific layout, so all
        // lookups, listeners and the initView call run inside this callback rather than right
        // after inflate.
        root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                tvDes = (TextView) stub.findViewById(R.id.uber_surge_des);
                tvSurge = (TextView) stub.findViewById(R.id.uber_surge_multiplier);
                tvEstimate = (TextView) stub.findViewById(R.id.uber_surge_fee_estimate);
                vErrorButtons = stub.findViewById(R.id.uber_error_btns);
                ibRefuse = (ImageButton) stub.findViewById(R.id.uber_surge_refuse);
                ibAccept = (ImageButton) stub.findViewById(R.id.uber_surge_accept);
                ibRefuse.setOnClickListener(SurgeFragment.this);
                ibAccept.setOnClickListener(SurgeFragment.this);

                locationMargin = getResources().getDimensionPixelSize(R.dimen.uber_location_margin);
                // Only on this device model, and only for window widths of exactly 320 or 360
                // pixels, is the button row's bottom margin replaced; any other width keeps the
                // layout's own margin.
                if (Build.MODEL.equals("Moto 360")) {
                    int wAreaWidth = PhoneUtils.getWindowWidth(uberActivity);
                    if (wAreaWidth == 320) {//长圆形表盘
                        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) vErrorButtons.getLayoutParams(); 
                        rlp.bottomMargin = locationMargin;
                    } else if (wAreaWidth == 360) {//圆形表盘
                        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) vErrorButtons.getLayoutParams(); 
                        rlp.bottomMargin = locationMargin;
                    }
                }
                // uberActivity is already set here because onAttach runs before onCreateView, and
                // the preferences must be assigned before initView reads from them.
                sharedPreferenceUtils = uberActivity.sharedPreferenceUtils;

                initView();
            }
        });
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        uberActivity = (UberActivity) activity;
    }

    /**
     * Must run after the stub callback has assigned the text views and sharedPreferenceUtils,
     * otherwise it throws NullPointerException.
     */
    public void initView() {
        String sSurge = sharedPreferenceUtils.getString("key_surge_json", "");
        // With no saved quote, the error view's first action restarts the ride request and its
        // second cancels the ride.
        if (StringUtils.isEmpty(sSurge)) {
            uberActivity.showErrorView(R.string.uber_err_no_surge_info_found,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uberActivity.startRideRequestAgain();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uberActivity.cancelRide();
                }
            });
        } else {
            uberSurgeDTO = JSON.parseObject(sSurge, UberSurgeDTO.class);

            // A null parse result is routed to the same error view and actions as a missing
            // string.
            if (uberSurgeDTO == null) {
                uberActivity.showErrorView(R.string.uber_err_no_surge_info_found,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uberActivity.startRideRequestAgain();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uberActivity.cancelRide();
                    }
                });
            } else {
                // For example, a multiplier of 1.5 becomes the text "1.5" through String.valueOf
                // and is placed into the formatted multiplier string, while display is inserted as
                // stored.
                tvSurge.setText(getString(R.string.uber_surge_multiplier, String.valueOf(uberSurgeDTO.surgeMultiplier)));
                tvEstimate.setText(getString(R.string.uber_surge_estimate, uberSurgeDTO.display));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uber_surge_refuse:
                uberActivity.cancelRide();
                break;
            case R.id.uber_surge_accept:
                // Accepting without a parsed quote shows the error view, but here its second
                // action returns to the destination view instead of cancelling, and the break
                // skips the request.
                if (uberSurgeDTO == null) {
                    uberActivity.showErrorView(R.string.uber_err_no_surge_info_found,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uberActivity.startRideRequestAgain();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uberActivity.toDestinationView();
                        }
                    });
                    break;
                }
                // Sends the quote's product id and surge confirmation id, with an empty string
                // passed between them.
                uberActivity.startRideRequest(uberSurgeDTO.productId, "", uberSurgeDTO.surgeConfirmationId);
                break;
            default:
                break;
        }
    }
}
